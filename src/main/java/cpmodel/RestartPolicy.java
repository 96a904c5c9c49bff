/*
 * Runs a Choco search with restarts. Each run stops at a node limit that grows geometrically, by
 * 1.4 unless another factor is given, and at a time limit equal to what remains of maxTime. The
 * first run generates and launches the search solver. Later runs reset that solver's existing
 * limits, clear its pending move and continue through nextSolution. Per-run and total node counts,
 * elapsed time and the restart count are kept for callers such as PrimalModel.getNode.
 */
package cpmodel;

import choco.AbstractProblem;
import choco.Solver;
import choco.search.NodeLimit;
import choco.search.TimeLimit;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RestartPolicy {

	protected AbstractProblem pb;
	protected int currentlimit;
	protected double grow = 1.4;
	protected long maxTime;
	protected int nbNodeTot, nbNodeLastIter;
	protected int tottime;
	protected int nbRestart;
	
	public RestartPolicy(AbstractProblem pb, long maxTime) {
		super();
		this.pb = pb;
		this.maxTime = maxTime;
		// The default first node limit equals the number of integer variables.
		currentlimit = pb.getNbIntVars();
	}
	
	public RestartPolicy(AbstractProblem pb, long maxTime, int climit) {
		super();
		this.pb = pb;
		this.maxTime = maxTime;
		currentlimit = climit;
	}	
	
	public RestartPolicy(AbstractProblem pb, long maxTime, int climit, double grow) {
		super();
		this.pb = pb;
		this.maxTime = maxTime;
		currentlimit = climit;
		this.grow = grow;
	}
	
	public int getNbNodeTot() {
		return nbNodeTot;
	}
	
	public int getNbNodeLastIter() {
		return nbNodeLastIter;
	}
	
	public int getTottime() {
		return tottime;
	}

	public int getNbRestart() {
		return nbRestart;
	}
	
	public void reinitSolver() {
		pb.getSolver().getSearchSolver().nextMove = -1;
	}
	
	public void setNodeLimitOnTheFly(int clim) {
        // Index 1 of the limit list is the node limit installed by the first run; reset clears its
        // count before the new maximum applies.
        NodeLimit nodelimit = (NodeLimit) pb.getSolver().getSearchSolver().limits.get(1);
        nodelimit.reset(true);
		nodelimit.setNbMax(clim);
	}

	public void setTimeLimitOnTheFly(final long clim) {
        // Index 0 of the limit list holds the time limit installed by the first run.
        TimeLimit timelimit = (TimeLimit) pb.getSolver().getSearchSolver().limits.get(0);
        timelimit.reset(true);
		timelimit.setNbMax((int)clim);
	}
	
	public void setTime(final long clim) {
        TimeLimit timelimit = (TimeLimit) pb.getSolver().getSearchSolver().limits.get(0);
        timelimit.reset(true);
		timelimit.setNbMax((int)clim);
	}

	public Boolean restartSolve() {
		// mute choco loggers
		Logger.getLogger("choco").setLevel(Level.OFF);
		Logger.getLogger("choco.search").setLevel(Level.OFF);
		
		nbNodeTot = 0; nbNodeLastIter = 0;
		tottime = 0;
		nbRestart = 0;
		long startTime = System.currentTimeMillis(), currentTime=0;
		boolean limitReached = true;
		boolean first=true;
		// Continues only while the last run stopped on a limit and time still remains.
		while(limitReached && currentTime<maxTime) {
            if (first) {
                pb.getSolver().setNodeLimit(currentlimit);
                pb.getSolver().setTimeLimit((int) (maxTime-currentTime));
                Solver s = pb.getSolver();
                s.generateSearchSolver(pb);
                s.launch();
                first = false;
            } else {
                ++nbRestart;
                setNodeLimitOnTheFly(currentlimit);
                setTimeLimitOnTheFly(maxTime-currentTime);
                reinitSolver();
                pb.nextSolution();
            }
			nbNodeLastIter = pb.getSolver().getSearchSolver().getNodeCount();
			nbNodeTot += nbNodeLastIter;
			limitReached = pb.getSolver().getSearchSolver().isEncounteredLimit();
			// Backtracks to the search's base world, so the next run starts again from the root
			// state.
			if (limitReached)
				pb.worldPopUntil(pb.getSolver().getSearchSolver().baseWorld);
			currentTime = System.currentTimeMillis()-startTime;
			// An int multiplied by a double is truncated: 100 grows to 140, then 196, 274 and 383.
			currentlimit *= grow;
		}
		tottime = (int) (System.currentTimeMillis()-startTime);
		// null means the last run still hit a limit when time ran out; otherwise the node limit is
		// lifted and the result tells whether any solution was found.
		if (limitReached)
			return null;
		else {		
			setNodeLimitOnTheFly(Integer.MAX_VALUE);
			return (pb.getSolver().getNbSolutions() > 0);
		}
	}
	 	 	
}
