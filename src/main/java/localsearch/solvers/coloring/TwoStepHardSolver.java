/*
 * Runs a hard colouring solver first and then seeds a complete hard solver with the resulting
 * timeslot of each event. Every setter forwards to both solvers, while cost, total time and output
 * come from the complete solver. The iteration count is the sum of the two solvers' counts.
 */
package localsearch.solvers.coloring;

import localsearch.Tracer;
import localsearch.solvers.LSSolver;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.HardSolver;

public class TwoStepHardSolver implements LSSolver
{
	public HardColoringSolver hcs ;
	
	public HardSolver hs ;
	
	public TwoStepHardSolver(String ins, int seed)
	{
		hcs = new HardColoringSolver(ins,seed);
		
		// The complete solver reuses the loaded instance and the colouring solver's start time, so
		// its time limit covers both stages.
		hs = new HardSolver(hcs.ins,seed) ;
		hs.setStartTime(hcs.starttime);
		hs.name = ins ;
	}
	
	public void setTabuMetaHeuristic(int tsize)
	{
		hcs.setTabuMetaHeuristic(tsize);
		hs.setTabuMetaHeuristic(tsize);
	}
	
	public void setSAMetaHeuristic(double ratio)
	{
		hcs.setSAMetaHeuristic(ratio);
		hs.setSAMetaHeuristic(ratio);
	}
	
	public void setDefaultNeighbourhood()
	{
		hcs.setDefaultNeighbourhood();		
		hs.setDefaultNeighbourhood();
		setGreedy();
	}
	
	public int getTotalTime()
	{
		return hs.getTotalTime();
	}
	
	public int getStartTime()
	{
		return hcs.getStartTime() ;
	}
	
	public int getNbIter()
	{
		return hs.getNbIter()+hcs.getNbIter();
	}
	
	public int getBestCost()
	{
		return hs.getBestCost();
	}

	public void dynamicNeighbourhood()
	{
		hs.dynamicNeighbourhood();
		hcs.dynamicNeighbourhood();
	}

	public void addNeighbourhood(int m)
	{
		hs.addNeighbourhood(m);
		hcs.addNeighbourhood(m);
	}

	public void setGreedy()
	{
		hs.setGreedy();
		hcs.setGreedy() ;
	}

	public void setTimelimit(int timel)
	{
		hs.setTimelimit(timel);
		hcs.setTimelimit(timel);
	}

	public void outputSolution(boolean soft)
	{
		hs.outputSolution(soft);
	}

	public void solve()
	{
		hcs.solve();

		// The greedy start takes the colouring space's current timeslot array, not a copy of its
		// best grid.
		hs.setGreedyInit(hcs.space.timeslot);
		if(AbstractSolver.trace)
			System.out.println(" End of Coloring Solver, apply integral solver (time elapsed : "+((int)System.currentTimeMillis()-hcs.starttime)+")");
		
		if(AbstractSolver.turnTracerOn)
			hs.tracy = new Tracer(hs.name,false,hcs.iter) ;
		
		hs.solve();		

	}

	public static void main(String[] arg)
	{
		String name = "data/Track2/comp-2007-2-1.tim";
		long time = System.currentTimeMillis();

		int timelimit =  420000  ;
		TwoStepHardSolver s = new TwoStepHardSolver(name,0) ;

		AbstractSolver.trace = true ;
		AbstractSolver.debug= false ;

		// Uses dynamic neighbourhoods with greedy initialisation and a 420000 time limit before
		// solving.
		s.dynamicNeighbourhood();

		s.setGreedy();
		s.setTimelimit(timelimit);
			s.solve();
		System.out.println(""+s.getBestCost()+" "+(System.currentTimeMillis()-time)+" "+s.getTotalTime()) ;
	}
	

}
