/*
 * Continues from a finished hard colouring solver and lowers the soft-constraint cost with
 * translations and event swaps. The constructor takes over the hard solver's solution space and
 * best grid. start() snapshots the hard solution on its first run, optionally restores the best
 * solution for a final intensification, recomputes soft costs from scratch and records the
 * starting point as the best if it improves on it. HardColoringSolSAV is the snapshot holder used
 * for that save and restore.
 */
package localsearch.solvers.coloring;

import java.util.Collections;
import java.util.LinkedList;

import localsearch.SolutionSpace;
import localsearch.metah.TrueMH;
import localsearch.moves.coloring.softmoves.ColoringSoftSwapEvents;
import localsearch.moves.coloring.softmoves.ColoringSoftTranslation;
import localsearch.solvers.complete.SoftSolver;

public class SoftColoringSolver extends SoftSolver
{
	public SoftColoringSolver(HardColoringSolver solver)
	{
		 // The space is the same object as the hard solver's, so moves here change the state the
		 // hard solver left behind.
		 hsolve = solver ;
         space = solver.space ;
         bestsolution=new int[space.T][space.R] ;
         // Each row is copied so this solver's best grid does not alias the hard solver's rows.
         for(int i=0;i<space.T;i++)
        	 System.arraycopy(solver.bestsolution[i], 0, bestsolution[i], 0, space.R);
         ins = solver.ins ;
         name = solver.name ;
         timelimit = solver.timelimit ;
         seed = solver.seed ;
         mh=new TrueMH(this);
         moves = new LinkedList<Integer>();
         swape = new ColoringSoftSwapEvents(space) ;
         transe = new ColoringSoftTranslation(space);
         ldTranslation = new ColoringSoftTranslation(space);
         ldSwap = new ColoringSoftSwapEvents(space) ;
	}
	
	public void storeNewImprovingSol()
	{
		for(int i=0;i<space.T;i++)
            for(int j=0;j<space.R;j++)
                bestsolution[i][j]=space.listevts[i][j];
        bestCost= getCost() ;
	}
	
	public void defineNeighbourhood()
	{
		if(dynamicNeihbourhood)
		{
			moves.clear();
            moves.add(TRANSLATE_EVENTS);             
            // Translation is always present; the event swap is added with probability phh.
            if(space.rand.nextDouble() <= phh)
	             moves.add(SWAP_EVENTS);
		}
		Collections.shuffle(moves,space.rand) ;
	}
	
	public void start()
	{
		starttime=hsolve.starttime ;
		
		// The hard-feasible state is saved only once, on the first run.
		if(firstRun)
		{
			sav = new HardColoringSolSAV(space) ;
	        sav.save(space);
		}
		
		// Final intensification restarts from the best solution with a fresh metaheuristic.
		if(finalIntensification)
		{
			restoreBestSolution();
			 mh=new TrueMH(this);
		}
        
        // The soft structures must be rebuilt and the cost recomputed before softObj can be
        // compared with bestCost.
        space.baseSoftInit();       
        space.softInit();
        space.computeSoftCostFromScratch();
        iter=0 ;
        
        if(space.softObj<bestCost) {bestCost=space.softObj; storeNewImprovingSol();}
        if(trace)
            System.out.println("Start with soft cost "+bestCost);

        reinitLDMove() ;
        
        if(firstRun)
        {
        	mh.initMhParameters();
            firstRun=false ;
        }

        assert(space.assertAllSoftCosts());
	}
	
	/**
	 * Copies the timeslot of each event, the per-timeslot event counts and the event grid, and
	 * writes them back in restore().
	 */
	public class HardColoringSolSAV extends HardSolSAV
	{
		public int [] nbept ;								// number of events per timeslot
		public int [] timeslot;						// timeslot of events
		public int [][] listevts;					// events per timeslot
		
		public HardColoringSolSAV(SolutionSpace space)
		{
			listevts = new int[space.T][space.R] ;
			timeslot = new int[space.E] ;
			nbept = new int[space.T] ;
		}
		
		public void save(SolutionSpace space)
		{	 
			System.arraycopy(space.timeslot, 0, timeslot, 0, space.E) ;
			System.arraycopy(space.nbept, 0, nbept, 0, space.T);
			for(int i=0;i<space.T;i++)
				System.arraycopy(space.listevts[i], 0, listevts[i], 0, space.R);
		}
		
		public void restore(SolutionSpace space)
		{
			System.arraycopy(timeslot, 0, space.timeslot, 0, space.E) ;
			System.arraycopy(nbept, 0, space.nbept, 0, space.T);
			for(int i=0;i<space.T;i++)
				System.arraycopy(listevts[i], 0, space.listevts[i], 0, space.R);
		}
	}

	
}
