/*
 * Runs a local search that drives the hard-constraint cost `space.hardObj` down to zero. `solve()`
 * calls `start()` and then loops until `doWeStop()`. Each iteration tries the neighbourhoods in
 * `moves` in turn and stops at the first acceptable non-worsening candidate, which is then
 * performed. If none is found, the best accepted degrading swap or translation recorded through
 * `storeLDMove` is performed instead, or else 50 random swaps. Cursors such as `tevt1`, `sevt1`,
 * `time1` and `hhtime` make each exploration resume where the last success stopped. A periodic
 * greedy descent and time-based random restarts run at the end of each iteration.
 */
package localsearch.solvers.complete;

import instance.TimetablingInstance;

import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import localsearch.Place;
import localsearch.Tracer;
import localsearch.greedy.HungarianGreedy;
import localsearch.moves.Move;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.TranslateEvent;

public class HardSolver extends AbstractSolver {
	
	public HungarianGreedy greedy;

	/**
	 * Period, in consecutive non-improving iterations, of the greedy descent in `solve`; with 1000
	 * it fires at `nonImprovIter` 1000, 2000 and so on, when `GREEDY` is set.
	 */
	public static int threshold = 1000;

	public HardSolver () {}
		
	public HardSolver(String ins,int seed) {
		super(ins,seed);
		buildHardSolver();
	}
		
	public HardSolver(TimetablingInstance ins,int seed) {
		super(ins,seed);
		buildHardSolver();
	}
	
	/**
	 * Needs `space` from the superclass constructor. `evts` is filled with the identity 0..E-1, so
	 * an event id and its index in `evts` coincide, which the resume cursors rely on.
	 */
	public void buildHardSolver() {
		ldSwap=new SwapEvents(space);
		ldTranslation=new TranslateEvent(space);
		evts=new Integer[space.E];
		for (int i=0;i<space.E;i++)
			evts[i]=i;
	}
	
	/**
	 * Initialization of the solver
	 */
	public void start() {	
		super.start();
		if (turnTracerOn && tracy==null)
			tracy=new Tracer(name,false);
		// Clears any degrading candidate left from an earlier run so it cannot be replayed.
		reinitLDMove();
		// With `chocoinit`, timeslots come from `eventTime` and rooms are then re-matched per
		// timeslot; otherwise the assignment is random and matching is optional.
		if (chocoinit) {
			space.initFromTimeslotSol(eventTime); 
			matchingTimeSlots();
		}
		else {
			space.randomInit(); 
			if (initmatching) 
				matchingTimeSlots();
		}
		// Metaheuristic parameters are set only on the first `start`, so later calls to `solve`
		// keep them.
		if (firstRun) {
			mh.initMhParameters();
			firstRun=false;
		}
		assert(space.assertAllHardCosts());
	}
	
	/**
	 * Main loop of the solver
	 */
	public void solve() {
		start();  
		boolean improvingMove=true;
		while (!doWeStop()) {  
			defineNeighbourhood();
			// Reset each iteration; it ends true only if some exploration found an acceptable
			// candidate.
			improvingMove=false;
			Move move=null;
	         Iterator<Integer> it=moves.iterator();
	         while (it.hasNext()) {
	           Integer m=it.next();
	           switch (m) {
		           case SWAP_EVENTS:	 							 				  // Swap								
									move=swape;				    		 
									improvingMove=exploreSwapsDeterministically();
									break;
						   case TRANSLATE_EVENTS:										  // Translation
								 	move=transe;								   	
								 	improvingMove=exploreTranslationDeterministically();
								 	break;
						   case SWAP_TIMESLOTS:										  // Time Swap
								 	move=swapt;								   	
								 	improvingMove=exploreTSwapsDeterministically();
								 	break;
						   case VERT_HUNGARIAN_MOVE:										 // Vertical Hungarian Stochastic
								  	move=vhunge;
							   		improvingMove=exploreHungarianStochastically();
							   		break;
							case HORIZ_HUNGARIAN_MOVE:										// Hyper heuristic Hungarian
									move=hhunge;
									improvingMove=exploreHHungarianDeterministically();
									break;
						    case TRANSLATE_EVENTS_MATCHING:										 // Translation Matching
									move=transem;
									improvingMove=exploreTranslationMatchingDeterministically();
									break;	
						    case CP_MOVE:										// LNS (Constraint programming)
									move=cpmove;
									improvingMove=exploreLNS();
									break;		
						   default: throw new Error(m+" is an unknown kind of move");
	           }
	           // Later neighbourhoods are skipped once one succeeds, and `move` then holds the
	           // object whose parameters that exploration left set.
	           if (improvingMove) break; 
            } // End of moves
			if (improvingMove) {
				// `performMove` applies the parameters left in the move object by the
				// exploration's last setter calls.
				move.performMove();
				mh.informOfMove(move);
				if (isCostImproved()) {
					nonImprovIter=0;
					storeNewImprovingSol();
					if (trace) 
						System.out.println(iter + " new best sol of cost " + bestCost + " after move " + move + " " + getCompInfo()+" "+
											((int)System.currentTimeMillis()-starttime));
				}
				else {
						if (debug) 
							System.out.println(iter+" move "+move + " to "+getCost()+"["+bestCost+"]"+" "+getCompInfo());
						nonImprovIter++;
					}
			}	 
			else {	
				int oldobj=getCost();
				// Fallback when nothing non-worsening was accepted: apply the stored degrading
				// move, or perturb with random swaps.
				if (!performLDMove()) // No improving move and no less degrading move
					diversificationStep(); 
				nonImprovIter++;
				if (debug) System.out.println(iter+" less degrading move from "+oldobj+" towards "+getCost()+" by "+getLDMove()+" "+getCompInfo());
			}
			assert(assertCostComputation());
		    // Degrading candidates must come only from the current iteration's explorations.
		    reinitLDMove();	
		    if (turnTracerOn) tracy.print(getCost(),iter);
			iter++;
			// The `nonImprovIter!=0` test stops the descent from firing just after an improvement,
			// since `0 % threshold` is 0.
			if (GREEDY && nonImprovIter!=0 && nonImprovIter % threshold == 0 )
				 fastDescentStep(false);
			restartFunction();
		}
		end();
	}
	
	public boolean isCostImproved() {
		return space.hardObj < bestCost;
	}
	
	public int getCost() {
		return space.hardObj;
	}
	
	public int nbrestart=1;
	
	public void restartFunction() {
		// Restarts happen once elapsed milliseconds pass each multiple of `restartThreshold`. With
		// 10000, restarts occur at 10 s, 20 s and so on. The seed `seed+100*nbrestart` makes each
		// restart reproducible.
		int spenttime=((int)System.currentTimeMillis()-starttime);
		if (restartHardSolver && spenttime>=nbrestart*restartThreshold) {
			space.rand=new Random(seed+100*nbrestart);
			space.randomInit();
			nbrestart++;
			// The best cost is overwritten with the restarted solution's cost, so later
			// improvements are measured against it.
			bestCost=space.hardObj;
		}
	};
	
	public void setDefaultNeighbourhood() {
		addNeighbourhood(SWAP_TIMESLOTS);// Time SWAP  	
		addNeighbourhood(TRANSLATE_EVENTS_MATCHING);// Time TRANSLATION MATCHING  	
		addNeighbourhood(HORIZ_HUNGARIAN_MOVE);// Hungarian Matching  	
		addNeighbourhood(TRANSLATE_EVENTS);// Translation 
		addNeighbourhood(SWAP_EVENTS);// Swap  							
	}
	
	@Override
	public void setLNS() {
		LNS=true; cpmove.initialize();
	}
	
	/*********************************** Update of the matching with free configurations  ***********************************/
	
	/**
	 * Greedy look with time complexity of computing the place cost but HC
	 */
	public void fastDescentStep(boolean completesolve) {
		// With `completesolve`, runs a whole greedy search from a fresh space until `doWeStop()`,
		// alternating room matching with `mainHLoop` and diversifying every 20 non-improving
		// rounds. `iter` then reports the greedy's `nbhc` count and the greedy is dropped.
		// Otherwise it re-matches rooms once and repeats `mainHLoop` while it reports success.
		if (greedy==null) greedy=new HungarianGreedy(this);
		if (completesolve) {
			bestCost=Integer.MAX_VALUE;
			iter=0;
			space.initSolutionSpace();
			greedy.fillAssignmentMatrix();			
			while (!doWeStop()) {
				matchingTimeSlots();
				boolean improve=greedy.mainHLoop();
				if (improve) 
					nonImprovIter=0;
				else nonImprovIter++;
				if (nonImprovIter!=0 && nonImprovIter%20==0) 
					diversificationStep();
			}
			iter=greedy.nbhc;
			greedy.nbhc=0;
			greedy=null;
			end();
		}
		else {
			matchingTimeSlots();
			while (greedy.mainHLoop());
		}
	}
		
	/**
	 * Compute the optimal matching from T to R
	 */
	public void matchingTimeSlots() {
		// Applies the Hungarian room reassignment for each timeslot only when it strictly lowers
		// cost. `hhtime` ends at the last changed timeslot, where
		// `exploreHHungarianDeterministically` resumes.
		for (int t=0;t<space.T;t++) {
			hhunge.setTimeSlot(t);
			int  ctrans=hhunge.evalCostMove();
			if (ctrans<0) {
				hhtime=t;
				hhunge.performMove(); 
			}
		}
		if (isCostImproved())
			storeNewImprovingSol();
	}
		
	/**
	 * Diversification step obtained by random swaps
	 */
	public void diversificationStep() {
		// Fifty random swaps are applied whatever their cost; only the best solution is checked
		// after each.
		for (int k=0;k<50;k++) {
			int e1=space.rand.nextInt(space.E);
			int e2=space.rand.nextInt(space.E);
			// Forces two distinct events. With E=10 and e1=e2=9, e1 becomes 8.
			if (e1==e2) {
				if (e1<space.E-1) e1++; else e1--;
			}
			swape.setE1(e1);
			swape.setE2(e2);
			swape.performMove();
			if (isCostImproved())
				storeNewImprovingSol();
		}
	}
	
	/*********************************** Less Degrading Move ***********************************/

	
	protected SwapEvents ldSwap;
	
	protected TranslateEvent ldTranslation;
	
	/**
	 * `Integer.MAX_VALUE` means no degrading candidate is stored.
	 */
	protected int delta; // The improvement of the move
	
	protected int ldmove; // The id of the move 
	
	public void reinitLDMove() {
		delta=Integer.MAX_VALUE;
		ldmove=-1;
	}
	
	public Move getLDMove() {
		if (delta<Integer.MAX_VALUE) {
			switch (ldmove) {
				case SWAP_EVENTS:	return 	ldSwap;
				case TRANSLATE_EVENTS: return  ldTranslation;
				default: return null;
			}
		}
		else return null;
	}
	
	 public boolean performLDMove() {
		Move move = getLDMove();
		if (move!=null) {
			// The move is given the stored cost change before it is applied.
			move.delta=delta;
			move.performMove(); mh.informOfMove(move);
			return true; }
		else return false;
	}
	
	public void storeLDMove(SwapEvents swp,int delt) {
		// Strict `<` keeps the first of several candidates with equal cost change.
		if (delt < delta) {
			ldmove=SWAP_EVENTS;
			// The state is copied because `swape` and `transe` keep being overwritten by the
			// explorations.
			ldSwap.setFromEvt(swp);
			delta = delt;
		}
	}
	
	public void storeLDMove(TranslateEvent tre,int delt) {
		if (delt < delta) {
			ldmove=TRANSLATE_EVENTS;
			ldTranslation.setEvt(tre.getEvt());
			ldTranslation.setFromEvt(tre);
			delta = delt;
		}
	}
	
	/*********************************** Deterministic Translation  ***********************************/
	
	protected Integer[] evts;
	protected int tevt1;
	/**
	 * Scans events after the last successful one, then wraps around. With E=5 and `tevt1`=2,
	 * events 3 and 4 are tried, then 0, 1 and 2.
	 */
	public boolean exploreTranslationDeterministically() {
		if (exploreTranslationDeterministically(tevt1+1, space.E)) return true; 
		else return exploreTranslationDeterministically(0, tevt1+1);
	}
	public boolean exploreTranslationDeterministically(int deb,int fin) {
		for (int i=deb;i<fin;i++) {
			int e=evts[i];
			transe.setEvt(e);    
			Iterator<Place> it=space.freeSlots.iterator();
			while (it.hasNext()) {
				Place place=it.next();
				transe.setFreeslot(place);
				int ctrans=transe.evalCostMove(); 
				boolean accept=mh.accept(transe,ctrans);
				// Only a non-worsening accepted translation ends the search; accepted worsening
				// ones compete as the degrading fallback.
				if (ctrans<=0 && accept)  {tevt1=e;	return true;}
				if (accept) storeLDMove(transe,ctrans);
			}
		}
		return false;
	}
	
	/*********************************** Deterministic Translation Matching ***********************************/
	
	protected int tevt1m;
	public boolean exploreTranslationMatchingDeterministically() {
		if (exploreTranslationMatchingDeterministically(tevt1m+1, space.E)) return true; 
		else return exploreTranslationMatchingDeterministically(0, tevt1m+1);
	}
	public boolean exploreTranslationMatchingDeterministically(int deb,int fin) {
		for (int i=deb;i<fin;i++) {
			int e=evts[i];
			transem.setEvt(e);    
			for (int t=0;t<space.T;t++)
				if (t!=space.timeslot[e]) {
					transem.setTimeslot(t);
					int ctrans=transem.evalCostMove();
					// `Integer.MAX_VALUE` marks an impossible translation, which is skipped. This
					// neighbourhood records no degrading fallback.
					if (ctrans<Integer.MAX_VALUE) {
						boolean accept=mh.accept(transem,ctrans);
						if (ctrans<=0 && accept)  {tevt1m=e; return true;}
					}
				}
		}
		return false;
	}
	
	/*********************************** Deterministic Swap ***********************************/
	
	protected int sevt1;
	public boolean exploreSwapsDeterministically() {
		if (exploreSwapsDeterministically(sevt1+1, space.E)) return true; 
		else return exploreSwapsDeterministically(0, sevt1+1);
	}
	public boolean exploreSwapsDeterministically(int deb,int fin) {
		for (int i=deb;i<fin;i++) {
			int e1=evts[i];
			swape.setE1(e1);
			// Only events at later indices are paired with `e1`, so within one range each pair is
			// evaluated once.
			for (int j=i+1;j<space.E;j++) {
				int e2=evts[j];
				swape.setE2(e2);
				int cswap=swape.evalCostMove();
				boolean accept=mh.accept(swape,cswap);
				if (cswap<=0 && accept)  {sevt1=e1; return true;}
				if (accept) storeLDMove(swape,cswap);
			}
		}
		return false;
	}
	
	
	/*********************************** Deterministic Time Swap Move ***********************************/
	
	protected int time1;
	public boolean exploreTSwapsDeterministically() {
		if (exploreTSwapsDeterministically(time1+1, space.T)) return true; 
		else return exploreTSwapsDeterministically(0, time1+1);
	}
	public boolean exploreTSwapsDeterministically(int deb,int fin) {
		for (int t1=deb;t1<fin;t1++) {
			swapt.setT1(t1);
			for (int t2=t1+1;t2<space.T;t2++) {
				swapt.setT2(t2);
				int cswap=swapt.evalCostMove();
				// Requires a strict decrease and stores no degrading fallback.
				if (cswap<0 && mh.accept(swapt,cswap))  {time1=t1; return true;}
			}
		}
		return false;
	}

	
	/************************ Hyper heuristic Moves (Hungarian Matching for a TS)  ***********************************/
	
	protected int hhtime;
	
	public boolean exploreHHungarianDeterministically() {
		// Starts at `hhtime` itself rather than the next timeslot, so the timeslot last improved
		// is re-checked first.
		if (exploreHHungarianDeterministically(hhtime, space.T)) return true; 
		else return exploreHHungarianDeterministically(0, hhtime);
	}
	public boolean exploreHHungarianDeterministically(int deb,int fin) {
		for (int t=deb;t<fin;t++) {
			hhunge.setTimeSlot(t);
			int  ctrans=hhunge.evalCostMove();
			// The move is not applied here; `solve` performs `hhunge` with the timeslot left set.
			if (ctrans<0) {
				hhtime=t;
				return true; 
			}
		}
		return false;
	}

	/* ********************************************* Moves of Hungarian Matching Class  ********************************************* */
	
	/**
	 * Pick a random event for timeslot timeslot in the current search space that is precedence constraint free w.r.t. l
	 */
	protected int pickARandomEvtInTimeslot(int timeslot,LinkedList<Integer> l){
		// Starts at a random position in the timeslot's event list and wraps around. It returns
		// the first precedence-free event with positive `eventcost`, else the first
		// precedence-free event met. It returns -2 when the timeslot holds R events and none
		// qualifies, and -1 otherwise.
		int nbevt=space.nbept[timeslot];
		if (nbevt==0) return -1;
		int rdevt=space.rand.nextInt(nbevt); // You should not start at 0
		int bestre=-1;
		for (int i=rdevt;i<nbevt;i++) {
			int e= space.listevts[timeslot][i];
			if (precedenceFree(e, l)) {
				if (space.eventcost[e]>0) {
					return e;
				} else {
					if (bestre==-1) bestre=e;
				}
			}
		}
		for (int i=0;i<rdevt;i++) {
			int e= space.listevts[timeslot][i];
			if (precedenceFree(e, l)) {
				if (space.eventcost[e]>0) 
					return e;
				else {
					if (bestre==-1) bestre=e;
				}
			}
		}
		if (bestre!=-1) return bestre;
		if (nbevt==space.R) return -2; // Not precedence free
		return -1; // Room  not used for the timeslot 
	}	
	
	public boolean precedenceFree(int evt,List<Integer> l) {
		// Events with no precedence relations at all pass without scanning `l`.
		if (space.isPrecedencFree(evt)) return true;
		Iterator<Integer> it=l.iterator();
		while (it.hasNext()) {
			Integer e=it.next();
			if (space.isThereAPrecRelationShip(evt, e)) 
				return false;
		}
		return true;
	}
	
	/**
	 * Stochastic Vertical move that builds an assignment of events in a timeslot to position
	 * of the timetable.
	 */
	public boolean exploreHungarianStochastically() {
		// Builds up to `nbRandomHungarian` random vectors of one event per timeslot, each avoiding
		// precedence relations with the events picked before it. It stops at the first vector that
		// is non-worsening and accepted.
		LinkedList<Integer> levt=new LinkedList<Integer>();
		for (int i=0;i<nbRandomHungarian;i++) { // Random restart
			levt.clear();
			for (int j=0;j<space.T;j++) { // Events are added in each timeslot 
				int e=Math.max(pickARandomEvtInTimeslot(j,levt),-1); // -2 (full timeslot, no event free of precedence with levt) gives up no event, as -1
				if (e!=-1) levt.add(e);
				vhunge.setEvt(j,e);  // We set to -1 if there is no event
			}
		    	// The vector is evaluated only after all T timeslots have been filled.
		    	int chung=vhunge.evalCostMove();
				if (chung<=0 && mh.accept(vhunge,chung)) 
					{return true;}
		}
		return false;
	}
	
	public int nbiterlns=0;
	public int nbRealAttempt=0;
	public int nbAttempt=0;
	public boolean isLNSDecisive=false;
	public static int frequency=1000;
	public static int thresholdLNS=5;
	public static int sspacesize=80;
	public static int freeEvt=30;

	@Override
	public boolean addLNSStep() {
		nbiterlns++;
		// Triggers at most once per `frequency` calls, and only when the hard cost is at most
		// `thresholdLNS`. The counter is not reset otherwise, so a later call under the threshold
		// fires at once.
		if (nbiterlns>=frequency && getCost()<=thresholdLNS) {
			nbiterlns=0;
			return true;
		}
		return false;
	}

	public boolean exploreLNS() {
		// Frees every event of a conflicting timeslot, padded with whole emptier timeslots up to
		// `freeEvt` events.
		BitSet ct=getConflictingTimeslot();		
		BitSet fevts=getEventsTRelax(ct);
		cpmove.freeEvents(fevts);
		int cpcost=cpmove.evalCostMove();
		nbAttempt++;
		if (cpcost<0) {
			isLNSDecisive=true;
			nbRealAttempt++;
			return true;
		}
		// A result of exactly 1 counts as a real attempt but is not accepted.
		if (cpcost==1) nbRealAttempt++;
		return false;
	}
	
	/**
	 * Compute the set of timeslots involved in an inconsistency
	 */
	public BitSet getConflictingTimeslot() {
		BitSet conflictingTimeslot=new BitSet();
		for (int i=0;i<space.E;i++) {
			if (space.eventcost[i]>0) {
				conflictingTimeslot.set(space.timeslot[i]);
			}
		}
		return conflictingTimeslot;
	}
	
	/**
	 * Compute the set of events freed  
	 * for LNS algorithm given a set of timeslots ct
	 */
	public BitSet getEventsTRelax(BitSet ct) {
		BitSet freeEvents=new BitSet();
		for (int i=0;i<space.E;i++) {
			if (ct.get(space.timeslot[i])) {
				freeEvents.set(i);
			}
		}
		// Adds the least-occupied unselected timeslot until at least `freeEvt` events are free.
		// For example, 20 freed events plus a timeslot of 4 gives 24, then the next is added. `ct`
		// is modified in place.
		while (freeEvents.cardinality()<freeEvt) {
			int mint=-1;
			int minval=Integer.MAX_VALUE;
			for (int i=0;i<space.T;i++) 
				if (!ct.get(i) && minval>space.nbept[i]) {
					mint=i;
					minval=space.nbept[i];
				}
			// All timeslots are already selected, so fewer than `freeEvt` events may be returned.
			if (mint==-1) break;
			for (int i=0;i<space.nbept[mint];i++) {
				freeEvents.set(space.listevts[mint][i]);
			}
			ct.set(mint);
		}
		return freeEvents;
	}
	
}
