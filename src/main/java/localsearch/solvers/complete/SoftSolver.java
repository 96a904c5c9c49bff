/*
 * Runs the soft-constraint phase of a timetabling local search: it starts from a HardSolver's best
 * assignment, shares that solver's solution space and scores moves by soft cost instead of hard
 * cost. start prepares the soft data and records the starting cost; solve itself is inherited. The
 * deterministic explore methods return at the first move the metaheuristic accepts and otherwise
 * remember the least-worsening move. In LNS modes exploreLNS relaxes a set of events and re-solves
 * them with a CP move, while preActions and updateFromAction count unproductive moves to grow the
 * relaxation or diversify. HardSolSAV snapshots the first-run assignment so diversificationStep
 * can return to it.
 */
package localsearch.solvers.complete;

import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;

import localsearch.SolutionSpace;
import localsearch.metah.SimulatedAnnealing;
import localsearch.metah.TrueMH;
import localsearch.moves.complete.softmoves.SoftCPMove;
import localsearch.moves.complete.softmoves.SoftSwapEvents;
import localsearch.moves.complete.softmoves.SoftSwapTimeslots;
import localsearch.moves.complete.softmoves.SoftTranslateEvent;

public class SoftSolver extends HardSolver{
	
	/**
	 * Snapshot of the assignment taken on the first call to start; diversificationStep restores
	 * it.
	 */
	protected HardSolSAV sav;
	/**
	 * Source solver; start reads its starttime so the time limit counts from the start of the hard
	 * phase.
	 */
	public HardSolver hsolve; 
	/**
	 * When set, start first returns to the best solution and replaces the metaheuristic with a
	 * fresh TrueMH.
	 */
	protected boolean finalIntensification = false;
	public boolean LNS_SA;
	protected boolean LNS_SA_Intens;
	/**
	 * Set by storeNewImprovingSol and cleared by defineNeighbourhood after it forces one CP move.
	 */
	protected boolean newImprovingSolJustFound = false;

	public SoftSolver(String ins,int seed) {
		super(ins, seed);
	}
	

	public SoftSolver() {
		super();
	}
	
	public SoftSolver(HardSolver solver) {
		// copy best solution and instance data, share the solution space.
		this.hsolve = solver;
		this.space = solver.space;
		// The best solution is copied row by row, so later changes to the hard solver's array do
		// not reach this one.
		bestsolution = new int[space.T][space.R];
		for(int i = 0 ; i < space.T;i++)
			System.arraycopy(solver.bestsolution[i], 0, bestsolution[i], 0, space.R);
		ins = solver.ins;
		this.name = solver.name;
		this.timelimit = solver.timelimit;
		this.seed = solver.seed;
		this.mh = new TrueMH(this);
		moves = new LinkedList<Integer>();
		
		// Every move object is built on the shared space; ldTranslation and ldSwap are separate
		// instances that keep the best least-worsening move found.
		swape = new SoftSwapEvents(space);
		swapt = new SoftSwapTimeslots(space);
		transe = new SoftTranslateEvent(space);
		ldTranslation = new SoftTranslateEvent(space);
		ldSwap = new SoftSwapEvents(space);
		cpmove = new SoftCPMove(space,this);
		scp = new SoftCostProjection(this);
	}
	

	@Override
	public void start() {
		starttime = hsolve.starttime;
		// To be done only once time, at the beginning
		
		
		if(firstRun) {
			sav = new HardSolSAV(space);
			sav.save(space);
		}
		
		
		if(finalIntensification) {
			restoreBestSolution();
			// re-initialize mh parameters.
			mh =new TrueMH(this);
		}
		// Soft structures are rebuilt and the cost recomputed from scratch, because the assignment
		// may have come from the hard phase or from restoreBestSolution.
		space.baseSoftInit();
		space.softInit();
		space.computeSoftCostFromScratch();
		iter = 0;
		// bestCost only drops here, so repeated calls to start never record a worse solution.
		if (space.softObj < bestCost) {
			bestCost = space.softObj;
			storeNewImprovingSol();
		}
		if(trace)
			System.out.println("initial soft cost : "+bestCost);

		reinitLDMove();
			
		if(firstRun) {
			mh.initMhParameters();
			firstRun = false;
		}
		
		// Evaluated only when Java assertions are enabled.
		assert(space.assertAllSoftCosts());
	}

	

	@Override
	public void restartFunction() {
		// does nothing.
	}
	
	@Override
	public void setTimelimit(int timelimit) {
		this.timelimit = timelimit;
	}
	
	public int getTimelimit() {
		return timelimit;
	}
	
	
	@Override
	public boolean doWeStop() {
		// Time is in milliseconds; the search also stops early once a zero-cost solution has been
		// stored.
		int ctime = (int) System.currentTimeMillis();
		int timeSpent = ctime - starttime;
		if((bestCost != 0)&&(timeSpent <= timelimit))
			return false;
		return true;
	}

	@Override
	public boolean assertCostComputation() {
		// The return value of the full check is ignored; only bestCost <= softObj decides the
		// result.
		space.assertAllSoftCosts();
		return (bestCost <= space.softObj);
	}
	

	
	@Override
	public boolean isCostImproved() {
		return (space.softObj < bestCost);
	}

	@Override
	public int getCost() {
		return space.softObj;
	}


	@Override
	public void solve() {
		super.solve();
	}
	

	@Override
	public String getCompInfo() {
		// Shows the current annealing temperature when the metaheuristic is SimulatedAnnealing,
		// otherwise nothing.
		return " t:"+((mh instanceof SimulatedAnnealing)?( ((SimulatedAnnealing)mh).currentTemp):"");
	}

	@Override
	public void setDefaultNeighbourhood() {
		moves.clear();
		
		// Both LNS modes start with the CP move as the only neighbourhood; the plain mode starts
		// with event translations only.
		if((LNS) ||(LNS_SA))
		{
			addNeighbourhood(CP_MOVE);
			cpmove.initialize();
		}
		else
			addNeighbourhood(TRANSLATE_EVENTS);
	}

	@Override
	public void setLNS() {
		LNS = true;
	}
	public void setLNS_SA() {
		LNS_SA = true;
	}
	
	public void setLNS_SA_Intens() {
		LNS_SA_Intens = true;
	}

	
	@Override
	public void defineNeighbourhood() {


		if (dynamicNeihbourhood) {
			// built finals neighborhood.
			moves.clear();
			moves.add(TRANSLATE_EVENTS);
			if (space.rand.nextDouble() <= phh)
				moves.add(SWAP_EVENTS);
			if (space.rand.nextDouble() <= pst)
				moves.add(SWAP_TIMESLOTS);
		}else if(LNS_SA)
		{
			moves.clear();
			moves.add(TRANSLATE_EVENTS);
			SimulatedAnnealing smh= (SimulatedAnnealing) mh;
			// CP moves are mixed in only after the annealing initialisation phase, during its last
			// ten percent.
			if(!smh.initializationPhase && smh.isInTheLastTenPourcent())
			{
				if(newImprovingSolJustFound)
				{
					// Right after an improvement the neighbourhood is the CP move alone, and the
					// flag is cleared so this happens once per improvement.
					moves.clear();
					moves.add(CP_MOVE);
					newImprovingSolJustFound = false;
				}else
				{
					// The probability grows as the temperature falls: with frequencyRatio 0.005
					// and temperature 0.5 it is 0.01, and at 0.05 it is 0.1.
					double proba = SoftSolver.frequencyRatio*(1.0/smh.currentTemp);
					if (space.rand.nextDouble() <= proba)
						moves.add(CP_MOVE);
				}
			}

		}


		
		// Randomises the order in which the chosen neighbourhoods are tried.
		Collections.shuffle(moves, space.rand);
	}

	public int nbemptystep = 0;

	protected SoftCostProjection scp;
	@Override
	public boolean performLDMove() {
		if(LNS || LNS_SA)
			return true; // not applied in LNS mode

		nbemptystep++;
		// The counter goes back to 0 on every call, so each least-degrading move also resets the
		// temperature to tempI.
		if(nbemptystep == 1)
		{
			nbemptystep = 0;
			((SimulatedAnnealing) mh).currentTemp = ((SimulatedAnnealing) mh).tempI;
		}

		return  super.performLDMove();
	}
	
	public void storeLDMove(SoftTranslateEvent tre,int delt) {
		// Keeps the smallest delta seen so far; a tie does not replace the stored move.
		if (delt < delta) {
			ldmove = TRANSLATE_EVENTS;
			ldTranslation.setEvt(tre.getEvt());
			((SoftTranslateEvent) ldTranslation).setFromEvt(tre);

			delta = delt;
		}
	}
	
	public void storeLDMove(SoftSwapEvents tre,int delt) {
		if (delt < delta) {
			ldmove = SWAP_EVENTS;
			((SoftSwapEvents) ldSwap).setFromEvt(tre);
			delta = delt;
		}
	}


	@Override
	public void diversificationStep() {
		System.out.println("Diversification step at iter "+iter+" from "+space.softObj);
		// Only softInit is rerun here, not baseSoftInit, then the cost is recomputed because the
		// restored arrays invalidate the cached soft costs.
		sav.restore(space);
		space.softInit();
		space.computeSoftCostFromScratch();
		System.out.println("soft cost "+space.softObj);
	}



	// Same method than its homologous in HardSolver but with soft cost of move.
	@Override
	public boolean exploreTranslationDeterministically(int deb, int fin) {
		SoftTranslateEvent softmove = (SoftTranslateEvent) transe;
		for(int e = deb; e < fin;e++) {
			softmove.setEvt(e);
			for(int i = 0; i < space.feastimeslots[e].length;i++) {
				int feast = space.feastimeslots[e][i];
				// Moving an event to its own timeslot changes nothing, so it is skipped.
				if (feast == space.timeslot[e]) continue;
				softmove.setTimeslot(feast);
				if (softmove.isKeepingFeas()) {
					int ctrans = softmove.evalSoftCost();
					boolean accept = mh.accept(softmove, ctrans);
					// A move with zero or negative cost is taken even if the metaheuristic refuses
					// it; tevt1 records the event where the search stopped.
					if ((ctrans <= 0)|| accept) {
						tevt1 =e;
						return true;
					}else
						this.storeLDMove(softmove, ctrans);
				}

			}
		}
		return false;
	}


	@Override
	public boolean exploreSwapsDeterministically(int deb,int fin) {
		SoftSwapEvents softmove = (SoftSwapEvents) swape;


			for(int e1 = deb; e1< fin;e1++) {
				softmove.setE1(e1);
				for(int i = 0; i < space.possibleswap[e1].length;i++) {
					int e2 = space.possibleswap[e1][i];
					softmove.setE2(e2);

					// Two events in the same timeslot are skipped.
					if(space.timeslot[e1] == space.timeslot[e2])
						continue;
					if(softmove.isKeepingFeas()) {
						int cswap = softmove.evalSoftCost();
						boolean accept = mh.accept(softmove, cswap);
						if((cswap <= 0)|| accept) {
							sevt1 = e1;
							return true;
						}else
							this.storeLDMove(softmove, cswap);
					}
				}
			}
			
		


		return false;
	}


	@Override
	public boolean exploreTSwapsDeterministically(int deb, int fin)
	{
		SoftSwapTimeslots softmove = (SoftSwapTimeslots) swapt;
		for(int t1 = deb; t1 < fin;t1++) {
			softmove.setT1(t1);
			// Starting at t1+1 visits each unordered pair once and never swaps a timeslot with
			// itself; refused timeslot swaps are not kept as least-degrading moves.
			for(int t2 = t1+1; t2 < space.T;t2++) {
				softmove.setT2(t2);
				if(softmove.isKeepingFeas()) {
					int cswap = softmove.evalSoftCost();
					boolean accept = mh.accept(softmove, cswap);
					if((cswap <= 0)|| accept) {
						time1 = t1;
						return true;
					}
				}

			}
		}
		return false;
	}


	// CP based move

	public static int nodelimit = 5000;
	public static int discrepency = 45;
	/**
	 * Used in defineNeighbourhood.
	 */
	public static double frequencyRatio = 0.005; // scales the probability of trying an LNS move late in the annealing
	public static boolean optHeuristic = false;
	public static boolean stopAtFirstImprovingSol = false;

	// statistic.
    public int nbCPMove = 0;
	public double sumnodes;
	public int nbtthresholdReached;
	public double time = 0;
	public int nbNonImprovLNS = 0;
	public static boolean growingSizeN = false;
	public static int grow_threshold = 40;
	public int nbThreshSinceLastGrowing = 0;
	public int nbZeroNodeLastGrowing = 0;
	protected static boolean eventNeighbourhood = false;
	

	public static int diver_threshold = 30;
	public static boolean diversification = false;
	public static int amountOfD = 10;
	public static boolean roomn = false;

	public void printStateLNS(){
		System.out.println(nbCPMove + " "+ nbNonImprovLNS);
	}


	public void preActions(){
		if(nbNonImprovLNS != 0) {
			// Grows the relaxed neighbourhood when either the non-improving count hits a multiple
			// of grow_threshold with few node-limit hits since the last growth (at most 15%, i.e.
			// 6 of 40), or after at least 10 CP moves when the moves that explored zero nodes since
			// the last growth are half of them or more.
			if(growingSizeN && ((((nbNonImprovLNS%grow_threshold)==0) && (nbThreshSinceLastGrowing <= 0.15*grow_threshold)) || ((nbCPMove >= 10) && (nbZeroNodeLastGrowing >= 0.5*nbCPMove )) )) {
				scp.growNeigbourhood();
				nbThreshSinceLastGrowing = 0;
				nbZeroNodeLastGrowing = 0;
			}
			// Example with diver_threshold 30: diversificationLNS runs at 30, 60, 90 non-improving
			// LNS moves in a row.
			if(diversification && nbNonImprovLNS%diver_threshold == 0)
				diversificationLNS();
		}
	}

	public void updateFromAction(int delta,int timeused){
		// Integer.MAX_VALUE marks a failed CP move and is tested before the addition so it cannot
		// overflow; cost 120, delta -5, best 118 gives 115 < 118, which resets the counter.
		if((delta != Integer.MAX_VALUE) && (this.getCost()+delta<this.getBestCost())){
			nbNonImprovLNS  = 0;
		}else nbNonImprovLNS++;
		int node = ((SoftCPMove) cpmove).getNbNode();
		this.nbCPMove++;
		this.sumnodes += node;
		// Node counts at or above nodelimit are counted as hitting the limit, both in total and
		// since the last growth.
		if(node>= SoftSolver.nodelimit) {
			nbtthresholdReached++;
			nbThreshSinceLastGrowing++;
		}
		if( node == 0)
			nbZeroNodeLastGrowing++;
		this.time +=timeused;
	}


	@Override
	public boolean exploreLNS() {
		int stime = (int) System.currentTimeMillis();
		preActions();

		SoftCPMove softcpmove = (SoftCPMove) cpmove;
		BitSet fevts;
		
		// Chooses the relaxed event set from timeslots and rooms or from timeslots alone,
		// depending on roomn.
		if(roomn)
			fevts = scp.computeEventsToRelaxBasedOnTimeslotAndRooms();
		else
			fevts = scp.computeEventsToRelaxBasedOnTimeslot();

		cpmove.freeEvents(fevts);

		int cpcost = softcpmove.evalSoftCost();
		// A failed CP move (cost Integer.MAX_VALUE) is never accepted, so the cpcost > 0 test
		// below rejects it.
		boolean accept = mh.accept(softcpmove, cpcost)&&(cpcost!=Integer.MAX_VALUE);
		updateFromAction(cpcost,(int) System.currentTimeMillis() -stime );
		// Returns true when the metaheuristic accepts the move or its cost is zero or negative.
		if((cpcost > 0)&&(!accept))
			return false;
		return true;
	}

	public void diversificationLNS(){
		// Applies amountOfD translations, each chosen by the argumentless
		// exploreTranslationDeterministically and then performed on transe.
		for(int k = 0;k<SoftSolver.amountOfD;k++) {
			exploreTranslationDeterministically();
			transe.performMove();
		}
	}


	@Override
	public void storeNewImprovingSol(){
		super.storeNewImprovingSol();
		// Tells defineNeighbourhood in LNS_SA mode to try a CP move next.
		newImprovingSolJustFound = true;
	}
	



	/**
	 * All arrays are sized from the space given to the constructor, and save and restore copy
	 * whole arrays, so they need a space of the same dimensions.
	 */
	public class HardSolSAV {
		public int[][] matrix;
		public int[] nbept;
		public int[] rooms;
		public int[] timeslot;
		public int listevts[][];

		public HardSolSAV() {}

		public HardSolSAV(SolutionSpace space) {
			matrix = new int[space.T][space.R];
			listevts = new int[space.T][space.R];
			rooms = new int[space.E];
			timeslot = new int[space.E];
			nbept = new int[space.T];
		}

		public void save(SolutionSpace space) {
			System.arraycopy(space.rooms, 0, rooms, 0, space.E);
			System.arraycopy(space.timeslot, 0, timeslot, 0, space.E);
			System.arraycopy(space.nbept, 0, nbept, 0, space.T);
			for (int i = 0; i < space.T; i++) {
				System.arraycopy(space.matrix[i], 0, matrix[i], 0, space.R);
				System.arraycopy(space.listevts[i], 0, listevts[i], 0, space.R);
			}
		}

		public void restore(SolutionSpace space) {
			System.arraycopy(rooms, 0, space.rooms, 0, space.E);
			System.arraycopy(timeslot, 0, space.timeslot, 0, space.E);
			System.arraycopy(nbept, 0, space.nbept, 0, space.T);
			for (int i = 0; i < space.T; i++) {
				System.arraycopy(matrix[i], 0, space.matrix[i], 0, space.R);
				System.arraycopy(listevts[i], 0, space.listevts[i], 0, space.R);
			}
		}
	}


}
