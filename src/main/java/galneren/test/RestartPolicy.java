package galneren.test;

import choco.AbstractProblem;
import choco.Solver;
import choco.search.NodeLimit;
import choco.search.TimeLimit;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class defines a restart using a geometric policy. 
 * When the limit is reached we restart solving from the root node.
 * The limit on the number of nodes is increased each time.
 *
 */
public class RestartPolicy {

	// Problem
    protected AbstractProblem pb;
    
    // Current limit of nodes
    protected int currentlimit;
    
    // Geometric increase
    protected double grow = 1.4;
    
    protected long maxTime;

    protected int nbNodeTot;
    
    protected int nbNodeLastIter;
    
    protected int tottime;
    
    // the number of restart 
    protected int nbRestart;
    

	/**
	 * The initial node limit equals the number of integer variables.
	 */
	public RestartPolicy(AbstractProblem p, long maxT){
		this.pb=p;
		this.maxTime=maxT;
		this.currentlimit=pb.getNbIntVars();
	}
	
    public RestartPolicy(AbstractProblem p, long maxT, int limit){
        this.pb=p;
        this.maxTime=maxT;
        this.currentlimit=limit;
    }

    public RestartPolicy(AbstractProblem p, long maxT, int limit, double grow){
        this.pb=p;
        this.maxTime=maxT;
        this.currentlimit=limit;
        this.grow=grow;
    }

    public int getNbNodeTot(){
    	return nbNodeTot;
    }
    
    public int getNbNodeLastIter(){
    	return nbNodeLastIter;
    }
    
    public int getTottime(){
    	return tottime;
    }
    
    public int getNbRestart(){
    	return nbRestart;
    }
    
    /**
     * Setting nextMove to -1 makes the next nextSolution restart from the current world instead of
     * continuing the last branch.
     */
    public void reinitSolver(){
    	pb.getSolver().getSearchSolver().nextMove = -1;
    }
    
    public void setNodeLimitOnTheFly(int limit){
    	// This relies on the limit list order, with the time limit at index 0 and the node limit
    	// at index 1, as set by generateSearchSolver.
    	NodeLimit nl = (NodeLimit) pb.getSolver().getSearchSolver().limits.get(1);
    	nl.reset(true);
    	nl.setNbMax(limit);
    }
    
    public void setTimeLimitOnTheFly(long timelimit){
    	TimeLimit tl = (TimeLimit) pb.getSolver().getSearchSolver().limits.get(0);
    	tl.reset(true);
    	tl.setNbMax((int) timelimit);
    }
    
    public void setTime(long timelimit){
    	TimeLimit tl = (TimeLimit) pb.getSolver().getSearchSolver().limits.get(0);
    	tl.reset(true);
    	tl.setNbMax((int) timelimit);
    }
    
    public Boolean restartSolve(){
    	Logger.getLogger("choco").setLevel(Level.OFF);
    	Logger.getLogger("choco.search").setLevel(Level.OFF);
    	nbNodeTot=0;
    	nbNodeLastIter=0;
    	tottime=0;
    	nbRestart=0;
    	long initime = System.currentTimeMillis();
    	long time=0;
    	boolean restart=true;
    	boolean first=true;
    	// The first pass builds and launches the search. Later passes reuse that search solver
    	// with new limits.
    	while(restart && time<maxTime){
    		if(first){
    			pb.getSolver().setNodeLimit(currentlimit);
    			pb.getSolver().setTimeLimit((int) (maxTime-time));
    			Solver s = pb.getSolver();
    			s.generateSearchSolver(pb);
    			s.launch();
    			first=false;
    		}
    		else{
    			nbRestart++;
    			setNodeLimitOnTheFly(currentlimit);
    			// Each iteration gets only the time remaining in the overall budget.
    			setTimeLimitOnTheFly(maxTime-time);
    			reinitSolver();
    			pb.nextSolution();
    		}
    		nbNodeLastIter=pb.getSolver().getSearchSolver().getNodeCount();
    		nbNodeTot+=nbNodeLastIter;
    		// Hitting a limit triggers a restart, and backtracking to baseWorld undoes the partial
    		// search first.
    		restart = pb.getSolver().getSearchSolver().isEncounteredLimit();
    		if(restart)
    			pb.worldPopUntil(pb.getSolver().getSearchSolver().baseWorld);
    		time = System.currentTimeMillis()-initime;
    		// The node limit grows geometrically. For example, with 10 variables and grow 1.4 the
    		// limits are 10, 14, 19, 26 and so on, with truncation at each step; it grows by at
    		// least one node, so small limits such as 1 or 2 do not stay put.
    		currentlimit = Math.max(currentlimit+1, (int)(grow*currentlimit));
    	}
    	tottime = (int)(System.currentTimeMillis()-initime);
    	// A null result means the time budget ran out while the search was still limited, so the
    	// result is unknown.
    	if(restart) return null;
    	else{
    		return pb.getSolver().getNbSolutions()>0;
    	}
    }
    
}
