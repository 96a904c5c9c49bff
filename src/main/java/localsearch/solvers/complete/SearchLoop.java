/*
 * Alternates the hard solver until it finds a zero-cost solution, then runs a soft solver built
 * from the hard solver's `hs`. It repeats while time before the intensification phase remains and
 * the soft best cost is not zero. If feasibility was reached and time remains, a final LNS
 * intensification runs up to the full limit. `setParamSolver` must run before `solveLoop`.
 */
package localsearch.solvers.complete;

import localsearch.Benchmark;
import localsearch.solvers.coloring.TwoStepHardSolver;

public class SearchLoop {
	
	public static boolean searchLoopTrace=false;
	
	protected  int tlimit;
	protected int faketlimit;
    public TwoStepHardSolver hardS;
    public SoftSolver softS;
    protected double ratioIntens=0.0;
    protected int intensificationPhase=0;
    
    public SearchLoop(String name,int seed,double intensif) {
    	hardS=new TwoStepHardSolver(name,seed);
    	ratioIntens=intensif;
    }
    
    public void setParamSolver(int timelimit,int tabusize) {
    	tlimit=timelimit;
    	if (ratioIntens>=0.0)
    		intensificationPhase=(int)(ratioIntens*timelimit);
    	faketlimit=tlimit-intensificationPhase;
    	hardS.setTabuMetaHeuristic(tabusize);
    	hardS.setTimelimit(tlimit);
    	hardS.setDefaultNeighbourhood();
    }
    
    public void setParamSoftSolver() {
    	softS=new SoftSolver(hardS.hs);
    	if (Benchmark.pureLNS)
    		softS.setLNS();
    	else 
    	if (Benchmark.SA_LNS)
    		softS.setLNS_SA();
    	softS.setTimelimit(faketlimit);
        softS.setDefaultNeighbourhood();
    	// The SA parameter is `1.0-ratioIntens`, used only when LNS is off.
    	if (!softS.LNS) softS.setSAMetaHeuristic(1.0-ratioIntens);
    }
    
    public void stopByChangingTimeLimit() {
    	// Zero limits make the time tests in `solveLoop` fail.
    	faketlimit=0;
    	tlimit=0;
    }
    
    public boolean solveLoop() {
    	boolean feasreached=false;
    	// `softS` is null until the first feasible solution, so the loop continues regardless of
    	// soft cost until then.
    	while ((int)System.currentTimeMillis()-hardS.getStartTime()<faketlimit && (softS==null || softS.getBestCost()!=0)) {
    		if (searchLoopTrace) System.out.println("NEXT FEASIBLE SOLUTION");
    		hardS.solve();
    		if (hardS.getBestCost()==0) {
    			if (searchLoopTrace) System.out.println("SOLVE SOFT ");
    			feasreached=true;
    			// A new `SoftSolver` replaces the previous one on each feasible solution.
    			setParamSoftSolver();
    			softS.solve();
    			if (searchLoopTrace) System.out.println("REACHED "+softS.getBestCost()+" "+((int)System.currentTimeMillis()-hardS.getStartTime()));
    		}
    	}
    	if (feasreached && (int)System.currentTimeMillis()-hardS.getStartTime()<tlimit && softS.getBestCost()!=0) {
    		if (searchLoopTrace) 
    			System.out.println("Final intensification with time left : "+(tlimit-((int)System.currentTimeMillis()-hardS.getStartTime())));
    		softS.setTimelimit(tlimit);
        	softS.setLNS();
        	softS.setDefaultNeighbourhood();
            softS.finalIntensification=true;
            softS.solve();
            if (searchLoopTrace) 
            	System.out.println("REACHED "+softS.getBestCost()+" "+((int)System.currentTimeMillis()-hardS.getStartTime()));
    	}
    	return feasreached;
    }
}
