/*
 * Solves the hard-constraint part of timetabling as a colouring problem: events are placed into a
 * timeslot-by-room grid and moved by translations, event swaps, timeslot swaps and a
 * Hungarian-style move. start() prepares the solution space and metaheuristic,
 * defineNeighbourhood() picks which moves are tried, and the deterministic explore methods scan
 * candidate moves in a fixed order. Each scan resumes after the event where the previous accepted
 * non-worsening move was found, wrapping round to the beginning. Accepted moves that do not
 * qualify are kept through storeLDMove as fallbacks.
 */
package localsearch.solvers.coloring;

import instance.TimetablingInstance;

import java.util.Collections;
import java.util.LinkedList;

import localsearch.Tracer;
import localsearch.metah.TrueMH;
import localsearch.moves.coloring.ColoringSwapEvents;
import localsearch.moves.coloring.ColoringSwapTimeslots;
import localsearch.moves.coloring.ColoringTranslation;
import localsearch.moves.coloring.ColoringVHungarianMove;
import localsearch.solvers.complete.HardSolver;

public class HardColoringSolver extends HardSolver
{
	/**
	 * Event ids at which the last accepted non-worsening translation and swap were found; the next
	 * scan starts just after them.
	 */
	protected int tevt1, sevt1 ;
	
	public HardColoringSolver(String ins, int seed)
	{
		super(ins,seed);
	}
	
	public HardColoringSolver(final TimetablingInstance ins, final int seed)
	{
		super(ins,seed);
	}
	
	public void buildHardSolver()
	{
		// Identity order 0..E-1 for the scan loops to walk over.
		evts = new Integer[space.E] ;
		for(int i=0;i<space.E;i++)
			evts[i] = i ;		
	}
	
	public void buildAbstractSolver(final TimetablingInstance ins, final int seed)
	{
		starttime=(int) System.currentTimeMillis() ;
		this.seed = seed ;
		this.ins = ins;
        space = new ColoringSolutionSpace(ins, seed);
        moves = new LinkedList<Integer>();
        // Best grid found so far, indexed by timeslot then room, holding event ids; filled by
        // storeNewImprovingSol.
        bestsolution=new int[space.T][space.R] ;
        mh=new TrueMH(this);
        
        swape = new ColoringSwapEvents((HardColoringSolutionSpace)space) ;             
        transe = new ColoringTranslation((HardColoringSolutionSpace)space) ;
        swapt = new ColoringSwapTimeslots(space) ;
        vhunge = new ColoringVHungarianMove(space) ;
        ldTranslation = new ColoringTranslation((HardColoringSolutionSpace)space);
        ldSwap = new ColoringSwapEvents((HardColoringSolutionSpace) space) ;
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
		// When dynamic, translation and event swap are always used, while timeslot swap and the
		// Hungarian move are each added with probability pst and pvh. The list is shuffled on
		// every call either way.
		if(dynamicNeihbourhood)
		{
			moves.clear();
            moves.add(TRANSLATE_EVENTS); 
            moves.add(SWAP_EVENTS);
            if(space.rand.nextDouble() <= pst)
                moves.add(SWAP_TIMESLOTS);
            if(space.rand.nextDouble() <= pvh)
                moves.add(VERT_HUNGARIAN_MOVE);
		}
		
		Collections.shuffle(moves,space.rand) ;
	}
	
	public void matchingTimeSlots() 
	{}
	
	public void addNeighbourhood(int m)
	{
		// Move codes other than these four are ignored; accepted codes go to the front of the
		// list.
		if(m==TRANSLATE_EVENTS || m==SWAP_EVENTS || m==SWAP_TIMESLOTS || m==VERT_HUNGARIAN_MOVE)
            moves.addFirst(m) ;
	}
	
	public void setDefaultNeighbourhood()
	{		
		 // Because each call inserts at the front, the resulting order is translate, swap events,
		 // swap timeslots.
		 addNeighbourhood(SWAP_TIMESLOTS);
         addNeighbourhood(SWAP_EVENTS);
         addNeighbourhood(TRANSLATE_EVENTS);
	}
	
	public void start()
	{
		// we initialize the tracer for the coloring solutions
		if(turnTracerOn)
        	tracy=new Tracer(name+"coloring",false) ;
        
		if(firstRun)
		{
			space.initSolutionSpace() ;
		}
		iter=0 ;
        bestCost=Integer.MAX_VALUE ;
        // A fixed neighbourhood needs at least one move, otherwise the search would have nothing
        // to try.
        if(!dynamicNeihbourhood && moves.isEmpty())
            throw(new Error("no neighbourhood defined !"));
        reinitLDMove() ;
        
        // Start from the given event-to-timeslot assignment when chocoinit is set, otherwise from
        // a random placement.
        if(chocoinit)
        {
        	space.initFromTimeslotSol(eventTime);
        }
        else
        	space.randomInit() ;
        
        if(firstRun)
        {
        	mh.initMhParameters();
            firstRun=false ;
        }

        assert(space.assertAllHardCosts());
	}

	@Override
	public boolean exploreTranslationDeterministically()
	{
		// Scan from just after tevt1 to the end, then wrap round to cover 0..tevt1 inclusive.
		if(exploreTranslationDeterministically(tevt1+1,space.E)) return true ;
		else 
			return exploreTranslationDeterministically(0, tevt1+1) ;
	}

	public boolean exploreTranslationDeterministically(int deb, int fin)
	{
		for(int i=deb;i<fin;i++)
		{
			final int e=evts[i];
			transe.setEvt(e) ;

			for(int t=0;t<space.T;t++)
			{
				if(t == space.timeslot[e])
					continue;
				
				// Only timeslots with a free room are candidates; for example, with R = 5, a
				// timeslot holding 5 events is skipped.
				if(space.nbept[t] < space.R)
				{
					((ColoringTranslation)transe).setTimeslot(t) ;
					
					final int ctrans=transe.evalCostMove();

					final boolean accept = mh.accept(transe,ctrans);
					// Stop at the first accepted move that does not raise the cost; accepted moves
					// that raise it are stored instead.
					if(ctrans <= 0 && accept)
					{
						tevt1=e;
						return true;
					}
					else if(accept)
						storeLDMove(transe,ctrans);
				}
			}
		}
		return false ;
	}

	@Override
	public boolean exploreSwapsDeterministically()
	{
		if(exploreSwapsDeterministically(sevt1+1,space.E)) return true ;
		else
			return exploreSwapsDeterministically(0, sevt1+1) ;
	}
	
	@Override
	public boolean exploreSwapsDeterministically(int deb, int fin)
	{
		for(int i=deb;i<fin;i++)
		{
			final int e1=evts[i];
			swape.setE1(e1) ;
			
			// j starts past i, so each unordered pair is evaluated at most once per pass.
			for(int j=i+1;j<space.E;j++)
			{
				final int e2=evts[j];
				// Swapping two events in the same timeslot changes nothing, so such pairs are
				// skipped.
				if(space.timeslot[e1]==space.timeslot[e2]) continue;
				
				swape.setE2(e2) ;
				
				final int cswap=swape.evalCostMove();
						
				final boolean accept = mh.accept(swape,cswap);
				
				if(cswap<=0 && accept)
				{
					sevt1=e1 ;
					return true;
				}
				else if(accept)
					storeLDMove(swape,cswap);
			}			
		}
		return false ;
	}
}
