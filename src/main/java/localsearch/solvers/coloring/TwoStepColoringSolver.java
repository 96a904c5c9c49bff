/*
 * Chains four solvers: a hard colouring solver, a soft colouring solver on its result, then a
 * complete hard solver seeded from the best soft colouring, and a complete soft solver only if
 * that hard solver reaches zero cost. Configuration calls fan out to the relevant sub-solvers, and
 * all timing is measured from the hard colouring solver's start time.
 */
package localsearch.solvers.coloring;

import localsearch.metah.SimulatedAnnealing;
import localsearch.solvers.LSSolver;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.HardSolver;
import localsearch.solvers.complete.SearchLoop;
import localsearch.solvers.complete.SoftSolver;

public class TwoStepColoringSolver implements LSSolver
{
	public HardColoringSolver hcs ;
	public SoftColoringSolver scs ;
	
	public HardSolver hs ;
	public SoftSolver ss ;
	
	public TwoStepColoringSolver(String ins, int seed)
	{
		hcs = new HardColoringSolver(ins,seed);
		scs = new SoftColoringSolver(hcs) ;
		
		// The complete hard solver reuses the instance already loaded by the colouring solver and
		// shares its start time.
		hs = new HardSolver(hcs.ins,seed) ;
		hs.setStartTime(hcs.starttime);
		ss = new SoftSolver(hs) ;
		
		hs.name = ins ;
		ss.name = ins ;
	}
	
	public void addNeighbourhood(int move)
	{
		// Single moves cannot be added here; an Error is thrown instead.
		throw(new Error("not yet available on TwoStepColoringSolver"));
	}
	
	public void setDefaultNeighnourhood()
	{
		// Greedy initialisation is set before the default neighbourhoods of all four solvers are
		// installed.
		setGreedy();
		hcs.setDefaultNeighbourhood();
		hs.setDefaultNeighbourhood();
		scs.setDefaultNeighbourhood();
		ss.setDefaultNeighbourhood();
	}
	
	public void dynamicNeighbourhood()
	{
		hcs.dynamicNeighbourhood();
		hs.dynamicNeighbourhood();
	}
	
	public int getStartTime()
	{
		return hcs.starttime ;
	}
	
	public void setGreedy()
	{
		hcs.setGreedy();	
		hs.setGreedy();
	}
	
	public void setTimelimit(int timel)
	{
		hcs.setTimelimit(timel);
		// The soft colouring stage gets 85% of the limit; for example, 420000 minus (int)(0.15 ×
		// 420000) = 63000 leaves 357000.
		scs.setTimelimit(timel - (int)(0.15f*timel));
		hs.setTimelimit(timel);
		ss.setTimelimit(timel);
	}
	
	public void setTabuMetaHeuristic(int tsize)
	{
		hcs.setTabuMetaHeuristic(tsize);
		hs.setTabuMetaHeuristic(tsize);
	}
	
	public void setSAMetaHeuristic(double ratio)
	{
		scs.setSAMetaHeuristic(ratio);
		ss.setSAMetaHeuristic(ratio);
	}
	
	public int getTotalTime()
	{
		return hs.getTotalTime() ;
	}
	
	public int getNbIter()
	{
		return hcs.getNbIter()+hs.getNbIter()+scs.getNbIter()+ss.getNbIter();
	}
	
	public int getBestCost()
	{
		return ss.getBestCost() ;
	}
	
	public boolean isFeasible()
	{
		// Feasible means the complete hard solver reached zero hard cost.
		return (hs.getBestCost()==0) ;
	}
	
	public void solve()
	{
		hcs.solve();
		if(AbstractSolver.trace)
			System.out.println(" End of Hard Coloring Solver (time elapsed : "+((int)System.currentTimeMillis()-hcs.starttime)+")");

		scs.solve();
		if(AbstractSolver.trace)
			System.out.println(" End of Soft Coloring Solver (time elapsed : "+((int)System.currentTimeMillis()-hcs.starttime)+")");
		
		// Turns the best grid back into a timeslot per event; cells holding -1 are empty and are
		// skipped.
		int timeslot[] = new int[scs.space.E] ;
		
		for(int i=0;i<scs.space.T;i++)
			for(int j = 0;j<scs.space.R;j++)
				if(scs.bestsolution[i][j] != -1)
					timeslot[scs.bestsolution[i][j]] = i ;
		
		hs.setGreedyInit(timeslot);
		hs.solve();
		if(AbstractSolver.trace)
			System.out.println(" End of Hard Solver (time elapsed : "+((int)System.currentTimeMillis()-hcs.starttime)+")");

		
		// The complete soft solver runs, and its solution is output, only when the hard stage
		// found a zero-cost solution.
		if(hs.getBestCost()==0)
		{
			ss.solve();
			if(AbstractSolver.trace)
				System.out.println(" End of Soft Solver (time elapsed : "+((int)System.currentTimeMillis()-hcs.starttime)+")");
			
			ss.outputSolution(true);
		}
	}
	
	@Override
	public void outputSolution(boolean soft)
	{
		
	}
	
	public static void main(String[] arg)
	{
		// Runs the whole chain on one instance file with a fixed seed and prints the best cost,
		// wall time and total time.
		String name = "data/Track2/comp-2007-2-10.tim";
		long time = System.currentTimeMillis();

		int timelimit = 420000 ;
		TwoStepColoringSolver s = new TwoStepColoringSolver(name,2) ;

		AbstractSolver.trace = true ;
		AbstractSolver.debug= false ;
    	SearchLoop.searchLoopTrace = true ;
		SimulatedAnnealing.hardPrediction = false ;

		s.setTimelimit(timelimit);

		s.setDefaultNeighnourhood();
		s.setTabuMetaHeuristic(10);
		s.setSAMetaHeuristic(1);
		s.solve();
		System.out.println(""+s.getBestCost()+" "+(System.currentTimeMillis()-time)+" "+s.getTotalTime()) ;
	}
}
