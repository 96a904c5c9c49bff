/*
 * Runs timetabling solver experiments from the command line and prints one summary row per
 * instance. main parses the arguments and a mode number. The chosen main_* method writes the
 * shared static settings before tests hands each instance file to test. test picks one of three
 * drivers from flags, and each driver does ech runs with consecutive seeds, records every run in a
 * Stat, and prints it. The static fields are read during the runs, so they must be set before
 * tests starts.
 */
package localsearch;

import choco.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import localsearch.solvers.LSSolver;
import localsearch.solvers.coloring.TwoStepColoringSolver;
import localsearch.solvers.coloring.TwoStepHardSolver;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.HardSolver;
import localsearch.solvers.complete.SearchLoop;
import localsearch.solvers.complete.SoftCostProjection;
import localsearch.solvers.complete.SoftSolver;

public class Benchmark {

	/** Neighborhood management, for the hard part feasibility oriented */
	public static void setupNeighbourhood(int setup, LSSolver s) {

		// The setup number chooses which neighbourhoods are added and in what order. Case 7 casts
		// to HardSolver, so only a HardSolver may be passed with it. Any other number throws an
		// Error.
		switch (setup) {
		case 0:
			// Random + AllColorChange

			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			s.addNeighbourhood(AbstractSolver.SWAP_EVENTS);
			break;

		case 1:
			// Random + AllColorChange + OneMove
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			s.addNeighbourhood(AbstractSolver.SWAP_EVENTS);
			s.addNeighbourhood(AbstractSolver.SWAP_TIMESLOTS);
			break;

		case 2:
			// Random + AllColorChange + Tabu
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			s.addNeighbourhood(AbstractSolver.SWAP_EVENTS);
			s.addNeighbourhood(AbstractSolver.HORIZ_HUNGARIAN_MOVE);
			break;

		case 3:
			// OneMove + Random + AllColorChange + Tabu
			s.addNeighbourhood(AbstractSolver.SWAP_TIMESLOTS);
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			s.addNeighbourhood(AbstractSolver.SWAP_EVENTS);
			s.addNeighbourhood(AbstractSolver.HORIZ_HUNGARIAN_MOVE);
			break;

		case 4:
			s.addNeighbourhood(AbstractSolver.SWAP_TIMESLOTS);
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS_MATCHING);
			s.addNeighbourhood(AbstractSolver.HORIZ_HUNGARIAN_MOVE);
			s.addNeighbourhood(AbstractSolver.SWAP_EVENTS);
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			break;

		case 5:

			s.dynamicNeighbourhood();
			s.setGreedy();
			break;

		case 6:
			s.dynamicNeighbourhood();
			break;

		case 7:
			s.dynamicNeighbourhood();
			s.setGreedy();
			((HardSolver) s).setLNS();
			break;
		case 8:		
			s.addNeighbourhood(AbstractSolver.SWAP_TIMESLOTS);
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS_MATCHING);
			s.addNeighbourhood(AbstractSolver.HORIZ_HUNGARIAN_MOVE);
			s.addNeighbourhood(AbstractSolver.SWAP_EVENTS);
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			s.setGreedy();
			break;
			

		default:
			throw new Error("Setup " + setup + " unknown");
		}

	}

	public static void setupSoftNeighbourhood(int setup, SoftSolver s) {

		// Soft-phase counterpart of setupNeighbourhood. Setup 3 adds only CP_MOVE, and unknown
		// numbers throw an Error.
		switch (setup) {
		case 0:
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			break;
		case 1:
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			s.addNeighbourhood(AbstractSolver.SWAP_EVENTS);
			break;
		case 2:
			s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
			s.addNeighbourhood(AbstractSolver.SWAP_TIMESLOTS);
			break;
		case 3:		
			s.addNeighbourhood(AbstractSolver.CP_MOVE);
			break;
		default:
			throw new Error("Setup " + setup + " unknown");
		}
	}

	/**
	 * Collects results over the runs of one instance. The avg* fields and the LNS figures hold
	 * sums until print divides them.
	 */
	public static class Stat {
		String nameI;

		/**
		 * Holds the best cost of each feasible run only, for the median and the deviation.
		 */
		ArrayList<Integer> points;

		// full stats for soft
		// Initialized to 0
		int numI = 0; /* instance number */
		int avgtime = 0;
		int avgiter = 0;
		int avgquality = 0;
		int nbfeasfound = 0;
		/**
		 * These extreme starting values let the first recorded run replace each one.
		 */
		int minquality = Integer.MAX_VALUE;
		int worstquality = Integer.MIN_VALUE;
		int mintime = Integer.MAX_VALUE;
		int maxtime = Integer.MIN_VALUE;
		// number of feasibility CP move
		int nbLNSAttempt = 0;
		// average number of node before failure
		double avg_lns_node;
		// average time for on feasibility phase
		double avg_lns_time;
		// number of time threshold reached in the hard phase
		int nbTreached;

		public Stat(int i, String nameIns) {

			numI = i;
			nameI = nameIns;
			points = new ArrayList<Integer>();
		}

		/**
		 * Computes the population standard deviation as the square root of mean(x²) − mean(x)².
		 * For points 2 and 4 this is mean of squares 10 minus 3², so sqrt(1) = 1.
		 */
		public double computeDeviation() {
			double avgSquares = 0;
			double avg = 0;
			for (Iterator<Integer> iterator = points.iterator(); iterator
					.hasNext();) {
				int val = iterator.next();
				avgSquares += Math.pow(val, 2);
				avg += val;
			}
			avgSquares /= points.size();
			avg /= points.size();
			return Math.sqrt(avgSquares - Math.pow(avg, 2));
		}

		public static double computeMedian(List<Integer> intlist) {
			if (!intlist.isEmpty()) {
				// Sorts the caller's list in place, so after print the points are kept in
				// ascending order.
				Collections.sort(intlist);
				// number of values in the list is an odd number
				if (intlist.size() % 2 == 1) {
					int middle = (intlist.size() - 1) / 2;
					return intlist.get(middle);
				} else {
					// number of values in the list is an even number
					int center = intlist.size() / 2;
					// For [5,1,4,2], sorting gives 1,2,4,5, so center = 2 and the median is
					// (2+4)/2 = 3.0.
					return (intlist.get(center - 1) + intlist.get(center)) / 2d;
				}
			} else {
				// An empty list gives -1, which print shows for an instance with no feasible run.
				return -1D;
			}
		}

		/**
		 * Time and iteration totals count every run. Cost statistics count only runs flagged
		 * feasible.
		 */
		public void add(boolean feas, LSSolver solver) {

			int tottime = solver.getTotalTime();

			if (feas)
				nbfeasfound++;

			avgtime += tottime;
			avgiter += solver.getNbIter();
			if (tottime < mintime) {
				mintime = tottime;
			}
			if (tottime > maxtime) {
				maxtime = tottime;
			}

			// Only a SoftSolver carries LNS counters. For each run, sumnodes and time are divided
			// by that run's nbCPMove before being summed.
			if (solver instanceof SoftSolver) {

				nbLNSAttempt += ((SoftSolver) solver).nbCPMove;
				avg_lns_node += ((SoftSolver) solver).sumnodes
						/ ((SoftSolver) solver).nbCPMove;
				avg_lns_time += ((SoftSolver) solver).time
						/ ((SoftSolver) solver).nbCPMove;

				nbTreached += ((SoftSolver) solver).nbtthresholdReached;
			}

			if (feas) {
				avgquality += solver.getBestCost();
				points.add(solver.getBestCost());
				if (minquality > solver.getBestCost()) {
					minquality = solver.getBestCost();
				}

				if (worstquality < solver.getBestCost()) {
					worstquality = solver.getBestCost();
				}
			}
		}

		/** Result display */
		public void print(int ech) {

			// Writes one table row: cells are joined by " & " and the row ends with " \\". Per-run
			// figures are divided by ech, while average quality is divided by the number of
			// feasible runs.
			System.out.print(nameI + " & ");

			// roundTok with k = 2 gives the share of feasible runs to two decimals. For example, 7
			// of 20 runs gives 0.35.
			System.out.print(roundTok(((double) (nbfeasfound) / (double) ech), 2)
					+ " & ");
			System.out.print(roundInSec(((double) (avgtime) / (double) ech))
					+ " & ");

			System.out.print(round((double) avgiter / (double) ech) + " & ");

			double aq = Math.round((double) avgquality / (double) nbfeasfound);
			System.out.print((int) aq + " & ");
			System.out.print((int) Math.round(computeMedian(points)) + " & ");

			System.out.print(minquality + " & ");
			System.out.print(worstquality + " & ");

			// Times look to be in milliseconds (timelimit is kept that way), and roundInSec shows
			// them as seconds with two decimals.
			System.out.print(roundInSec((mintime)) + " & ");
			System.out.print(roundInSec((maxtime)) + " & ");

			System.out.print(round((double) nbLNSAttempt / (double) ech) + " & ");
			System.out.print(round(avg_lns_node / (double) ech) + " & ");
			System.out.print(round(avg_lns_time / (double) ech) + " & ");
			System.out.print(round((double) nbTreached / (double) ech) + " & ");
			System.out.println(" \\\\");

		}

		/** Result display for short enough times */
		public void fastprint(boolean feas, AbstractSolver solver) {

			if (feas) {
				// Prints only the best cost, or -1 when infeasible, with a trailing comma and no
				// newline.
				System.out.print(solver.getBestCost() + ",");
			} else {
				System.out.print("-1,");
			}
		}

	}

	static public void testSearchLoop(int numI, String name, int tabusize) {

		Stat statistic = new Stat(numI, name);

		// ech executions
		for (int i = seed; i < ech + seed; i++) {
			SearchLoop ss = new SearchLoop(name, i, SA_Then_LNS_ratio);
			ss.setParamSolver(timelimit, tabusize);
			boolean feas = ss.solveLoop();
			// The soft solver's figures are recorded only when the loop reports feasibility.
			// Otherwise the hard solver's run is recorded as infeasible.
			if (feas) {
				statistic.add(true, ss.softS);
				ss.softS.outputSolution(true);
			} else {
				statistic.add(false, ss.hardS);
			}
		}

		statistic.print(ech);
	}

	static public void testHardSolver(int numI, String name, int tabusize) {
		/*
		 * Uses the HardSolver with the defFeasNeig neighbourhood setup, or the
		 * two step approach for coloring followed by constraint resolution
		 */
		Stat statistic = new Stat(numI, name);

		for (int i = seed; i < ech + seed; i++) {

			LSSolver s;

			// The two-step solver sets its own default neighbourhoods. The plain HardSolver takes
			// them from the defFeasNeig setup number.
			if (twoStepHardSolverOnly) {
				s = new TwoStepHardSolver(name, i);
				((TwoStepHardSolver)s).setDefaultNeighbourhood();
			} else {
				s = new HardSolver(name, i);
				setupNeighbourhood(defFeasNeig, s);
			}

			s.setTabuMetaHeuristic(tabusize);
			s.setTimelimit(timelimit);

			s.solve();

			// A best cost of 0 is taken as feasible, both for writing the solution and for the
			// statistics.
			if (s.getBestCost() == 0)
				s.outputSolution(false);

			statistic.add((s.getBestCost() == 0), s);

		}

		statistic.print(ech);
	}


	static public void testFourStepsApproach(int numI, String name, int tabusize) {
		Stat statistic = new Stat(numI, name);

		for (int i = seed; i < ech + seed; i++) {

			TwoStepColoringSolver s = new TwoStepColoringSolver(name, i);

			s.setTimelimit(timelimit);
			s.setDefaultNeighnourhood();
			s.setTabuMetaHeuristic(tabusize);
			s.setSAMetaHeuristic(1);
			s.solve();
			// Statistics come from ss when the result is feasible and from hs otherwise.
			if (s.isFeasible()) {
				s.outputSolution(false);
				statistic.add(s.isFeasible(), s.ss);
			} else {
				statistic.add(false, s.hs);
			}
		}

		statistic.print(ech);
	}

	/** Runs the selected approach on one instance */
	static public void test(int numI, String name) {
		
			// The flags are checked in order: fourStepsSolver first, then hardsolverOnly, then the
			// default search loop.
			int tabusize = 10;

			if (fourStepsSolver) {
				testFourStepsApproach(numI, name, tabusize);
			} else if (hardsolverOnly) {
				testHardSolver(numI, name, tabusize);
			} else {
				testSearchLoop(numI, name, tabusize);
			}

	}

	static public int round(double d) {
		return (int) Math.round(d);
	}

	static public double roundTok(double d, int k) {
		// For example, roundTok(0.456, 2) = round(45.6)/100 = 0.46.
		return Math.round(d * Math.pow(10, k)) / Math.pow(10, k);
	}

	static public double roundInSec(double d) {
		// For example, 12345 becomes round(1234.5)/100 = 12.35.
		return Math.round(d / 10) / 100d;
	}

	// Number of executions
	static public int ech = 20;

	// first seed
	static public int seed = 0;

	// solver unique identifier
	static public int unique_ID = 0;

	// instance used for the experimental analisys
	static public int[] instancelist = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,14,15,16 };

	/**
	 * Default run count, overwritten by feasSetup or softSetup.
	 */
	static public boolean cyclicSoft = false;

	/**
	 * Chooses testHardSolver when fourStepsSolver is false.
	 */
	static public boolean hardsolverOnly = false;

	/**
	 * When set together with hardsolverOnly, testHardSolver uses TwoStepHardSolver.
	 */
	static public boolean twoStepHardSolverOnly = false;

	/**
	 * Takes precedence over hardsolverOnly in test.
	 */
	static public boolean fourStepsSolver = false;
	


	// time limit in milliseconds
	static public int timelimit = 372 * 1000;

	
	/**
	 * Default time limit in milliseconds, replaced by commonSetup from its argument in seconds.
	 */
	static public boolean checkResults = true;

	public static void testsHardFeas() {

		test(1, "data/Track2/comp-2007-2-1.tim");
		test(2, "data/Track2/comp-2007-2-2.tim");

		test(9, "data/Track2/comp-2007-2-9.tim");
		test(10, "data/Track2/comp-2007-2-10.tim");
	}

	public static void tests() {

		for (int i = 0; i < 16; i++) {

			// Runs instances 1 to 16 of the Track2 files, numbered from i + 1.
			test(i + 1, "data/Track2/comp-2007-2-" + (i + 1) + ".tim");

		}

	}

	public static void tests(int[] instances) {



		for (int i = 0; i < instances.length; i++) {

			test(instances[i], "data/Track2/comp-2007-2-" + instances[i] + ".tim");

		}

	}

	public static void tests2002() {

		for (int i = 0; i < 20; i++) {

			// File numbers below 10 get a leading zero. For example, i = 8 gives competition09 and
			// i = 9 gives competition10.
			if (i < 9) {
				test((i + 1), "data/2002/competition0" + (i + 1) + ".tim");
			} else {
				test((i + 1), "data/2002/competition" + (i + 1) + ".tim");
			}

		}

	}
	
	
	public static void testsSmall2002() {

		for (int i = 0; i < 5; i++) {

				// Runs five files numbered 1 to 5.
				test((i + 1), "data/small2008/small" + (i + 1) + ".tim");
		}

	}
	
	//We have ony 5 instances
	public static void testsMedium2002() {

		for (int i = 0; i < 5; i++) {

				test((i + 1), "data/medium2008/medium0" + (i + 1) + ".tim");
		}

	}

	


	/**
	 * Parses space-separated integers, so "3 7 12" gives {3, 7, 12}. A token that is not a number
	 * throws NumberFormatException.
	 */
	public static int[] getInstances(String s) {
		StringTokenizer st = new StringTokenizer(s, " ");
		int[] instances = new int[st.countTokens()];
		int cpt = 0;
		while (st.hasMoreTokens()) {
			instances[cpt] = Integer.parseInt(st.nextToken());
			cpt++;
		}
		return instances;

	}

	static public void main(String[] args) {
		// The first four arguments are required: the time limit in seconds, the number of runs,
		// the unique id, and the mode.
		int timlim = Integer.parseInt(args[0]);
		int nbruns = Integer.parseInt(args[1]);
		int uniqueID = Integer.parseInt(args[2]);

		int mode = Integer.parseInt(args[3]);
		if(args.length > 4){
			// args[4] is one argument holding all instance numbers, such as "1 5 9".
			instancelist=getInstances(args[4]);
		}
		
		if(args.length > 5){
			seed=Integer.parseInt(args[5]);
		}
		
		if(args.length > 6){
			HardSolver.threshold = Integer.parseInt(args[6]);
		}

		switch(mode){
		case 0 : main_feasLS1(uniqueID,timlim, nbruns); break; 
		case 1 : main_feasLS2(uniqueID,timlim, nbruns); break;
		case 2:  main_feasLS3(uniqueID,timlim, nbruns); break;
		case 3 : main_SA(uniqueID,timlim, nbruns); break;
		case 4 : main_SA2(uniqueID,timlim, nbruns); break;
		case 5: main_SA_LNS(uniqueID,timlim, nbruns); break;
		case 6: main_LNS(uniqueID,timlim, nbruns); break;
		// An unknown mode runs nothing.
		default : break; 
		}
	}

	public static void testChocoSol(boolean completesolve, String nameInst,
			IntDomainVar[] events) {

		HardSolver s = new HardSolver(nameInst, 0);
		setupNeighbourhood(3, s);

		int[] intevents = new int[events.length];

		for (int i = 0; i < intevents.length; i++) {
			// Each event value is lowered by one before being handed to the solver as its starting
			// assignment.
			intevents[i] = (events[i].getVal() - 1);
		}
		s.setGreedyInit(intevents);

		if (completesolve) {
			s.solve();
		} else {

			// Without a complete solve, the local search is launched with start() and the best
			// cost is printed right away.
			s.start(); // launch the linked local search;

			System.out.println("best cost: " + s.bestCost);

		}

		s.outputSolution(true);

	}
	
	public static void commonSetup(int uniqueID, int tl){
		AbstractSolver.trace=false;
		AbstractSolver.debug=false;
		// Converts the given seconds to milliseconds.
		timelimit = tl * 1000;
		unique_ID = uniqueID;	
	}
	
	public static void feasSetup(int nbrun){
		ech=nbrun;
		// Sends test to testHardSolver.
		Benchmark.hardsolverOnly = true;
	}
	
	public static void softSetup(int nbrun){
		ech=nbrun;
	}
	
	public static void main_feasLS1(int uniqueID,int timelimit, int ech){
		System.out.println("Results for LS1 on feasibility only");
		commonSetup(uniqueID,timelimit);
		feasSetup(ech);
		// LS1 replaces the default setup 8 with setup 4. LS2 keeps 8, which adds the greedy
		// setting on top of the same neighbourhoods.
		defFeasNeig = 4;
		Benchmark.tests(Benchmark.instancelist);
	}

	public static void main_feasLS2(int uniqueID,int timelimit, int ech){
		System.out.println("Results for LS2 on feasibility only");
		commonSetup(uniqueID,timelimit);
		feasSetup(ech);
		Benchmark.tests(Benchmark.instancelist);
	}
	
	public static void main_feasLS3(int uniqueID,int timelimit, int ech){
		System.out.println("Results for LS3 on feasibility only");
		commonSetup(uniqueID,timelimit);
		feasSetup(ech);
		// Combined with hardsolverOnly from feasSetup, this selects TwoStepHardSolver.
		Benchmark.twoStepHardSolverOnly = true;
		Benchmark.tests(Benchmark.instancelist);
	}
	
	
	public static void main_SA(int uniqueID,int timelimit, int ech){
		System.out.println("Standart SA");
		commonSetup(uniqueID,timelimit);
		softSetup(ech);
		// With no flag set, test uses testSearchLoop.
		Benchmark.tests(Benchmark.instancelist);
	}
	
	public static void main_SA2(int uniqueID,int timelimit, int ech){
		System.out.println("SA on colouring first");
		commonSetup(uniqueID,timelimit);
		softSetup(ech);
		Benchmark.fourStepsSolver=true;
		Benchmark.tests(Benchmark.instancelist);
	}
	
	
	public static boolean pureLNS=false;
	public static boolean SA_LNS = false;
	/**
	 * Passed to each SearchLoop that testSearchLoop builds.
	 */
	public static double SA_Then_LNS_ratio=0;
	/**
	 * Setup number for setupNeighbourhood in testHardSolver.
	 */
	public static int defFeasNeig=8;
	
	public static void main_LNS(int uniqueID,int timelimit, int ech){
		System.out.println("LNS");
		commonSetup(uniqueID,timelimit);
		softSetup(ech);
		Benchmark.pureLNS = true;
		// Solver parameters are static, so they must be set here before the runs start.
		SoftSolver.nodelimit =800;
		SoftCostProjection.s_nbct=1;
		SoftCostProjection.s_nbrt=1;
		SoftSolver.growingSizeN=true;
		SoftSolver.grow_threshold = 50;
		SoftSolver.diversification = true;
		tests(instancelist);
	}
	
	public static void main_SA_LNS(int uniqueID,int timelimit, int ech){
		System.out.println("SA with LNS move");
		commonSetup(uniqueID,timelimit);
		softSetup(ech);
		Benchmark.SA_LNS = true;
		// Uses a larger node limit and larger projection counts than main_LNS, and sets
		// discrepency instead of diversification.
		SoftSolver.nodelimit =5000;
		SoftCostProjection.s_nbct=2;
		SoftCostProjection.s_nbrt=2;
		SoftSolver.growingSizeN=true;
		SoftSolver.grow_threshold = 100;
		SoftSolver.discrepency = 7;
		tests(instancelist);
		
	}
}
