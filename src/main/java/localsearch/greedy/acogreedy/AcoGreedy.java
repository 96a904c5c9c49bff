/*
 * Builds timetables by running rounds of randomized constraint searches ("ants") that are guided
 * by a learned weight for each event and timeslot pair. solve() first calls initGreedySolver,
 * which builds and propagates the model once and saves a backtracking world. Each solveOneGreedy
 * shuffles the variable order, draws values through ProbabilisticValueChooser from the shared
 * matrix w, stops at a small backtrack budget, and pops back to the saved world. After each round,
 * the ants that place the most events raise their weights in w, then every weight decays by rho.
 * Other helpers read the HardSolver's solution space or fill the gaps in a partial assignment.
 */
package localsearch.greedy.acogreedy;

import choco.ContradictionException;
import choco.Problem;
import choco.Solver;
import choco.integer.IntDomainVar;
import choco.integer.search.StaticVarOrder;

import cpmodel.LightModel;
import cpmodel.PrimalModel;

import instance.TimetablingInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import localsearch.SolutionSpace;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.HardSolver;

public class AcoGreedy {

	public TimetablingInstance ins;
	public HardSolver hsolver;
	public LightModel lm;
	
	public Random rand;
	
	public boolean traceAnts=true;
	
	public int nbAnt=10;
	/**
	 * Indexed as [event][0-based timeslot] and started at 0.5 everywhere, so the first round picks
	 * uniformly within each domain. The value chooser holds this same array, so updates made here
	 * change later draws.
	 */
	public float[][] w;
	public float rho=.75f;
	
	/**
	 * World saved after the initial propagation; each ant pops back to it, so no ant inherits the
	 * previous ant's assignments.
	 */
	public int initWorld;
	
	public AcoGreedy(HardSolver hsolve) {
		this.ins = hsolve.ins;
		this.rand =  hsolve.space.rand;
		this.hsolver = hsolve;
		
		this.lm = new LightModel(ins, hsolve, PrimalModel.DODLEX);

		w= new float[hsolver.space.E][hsolver.space.T];
		
		for(int i=0;i<w.length;i++) {
			Arrays.fill(w[i],.5f);
		}
		
	}
	
	/**
	 * construction of a feasible solution by solving the model with a 
	 * tweak to the solving process. It's not a pure greedy approach
	 * @return the feasible solution found, or null
	 */
	public int[] solve() {
		int iter=0;
		initGreedySolver();
		List<int[]> antsols = new LinkedList<int[]>();
		List<int[]> antsolsAfterRepair = new LinkedList<int[]>();
		int[] bestpsol=null;
		int bestpe=0;
		// Loops until the hard solver reports zero cost or its time limit is reached after a round,
		// or returns as soon as one ant places every event.
		while(hsolver.getBestCost() !=0 ) {
			float avgevent=0; int maxNumberPlacedEvent=-1;
			for(int i=0;i<nbAnt;i++) {
				int []sol = solveOneGreedy();
				antsols.add(sol);

				if(traceAnts) {
					for(int k=0;k<sol.length;k++) {
						if(sol[k]!=-1) {
							avgevent++;
						}
					}
				}
				int nbpe=0;
				for(int j=0;j<sol.length;j++){
					if(sol[j]!=-1) {
						nbpe++;
					}
				}
				if(nbpe==sol.length) {
					System.out.println("feasible solution found");
					return sol;
				}
				// bestpe tracks the best count across all rounds, while maxNumberPlacedEvent
				// restarts each round, so only ants tying this round's maximum reinforce the
				// weights.
				if(nbpe>bestpe) {
					bestpsol=sol;
					bestpe=nbpe;
				}
				if(nbpe>maxNumberPlacedEvent) {
					maxNumberPlacedEvent=nbpe;
					antsolsAfterRepair.clear();
					antsolsAfterRepair.add(sol);
				}
				else if(nbpe==maxNumberPlacedEvent) {
					antsolsAfterRepair.add(sol);
				}
			}
			
			if(traceAnts) {
				System.out.println("["+iter+"] average events placed "+avgevent/nbAnt
						+" max "+maxNumberPlacedEvent);
			}
		
			
			for(int[] sol:antsolsAfterRepair) {
				intensifyWeights(sol,maxNumberPlacedEvent);
			}
			smoothWeights();
			antsols.clear();
			antsolsAfterRepair.clear();
			iter++;
			if (hsolver.timelimitReached()) break;
		}
		
		
		return null;
	}
	
	/**
	 * Any complete assignment is returned before this is reached, so unplacedEvts is at least 1.
	 * For example, 400 events with 390 placed adds 100/10 = 10 to each used pair, and fewer
	 * unplaced events give a larger reward.
	 */
	public void intensifyWeights(int[] sol,int nbPlacedEvts) {
		int unplacedEvts=sol.length-nbPlacedEvts;
		for(int i = 0; i < sol.length;i++) {
			final int time=sol[i];
			if(time!=-1 )
				w[i][time]+=100f/unplacedEvts;
		}
	}
	
	/**
	 * With rho = 0.75, an untouched weight of 0.5 drops to 0.375 after one round. Reinforced pairs
	 * fade unless later rounds pick them again.
	 */
	public void smoothWeights() {
		for(int i=0;i<w.length;i++) {
			for(int j=0;j<w[i].length;j++) {
				w[i][j]*=rho;
			}
		}
	}
	
	public void initGreedySolver() {
		lm.buildModel(PrimalModel.CONFLICTS);
		Problem pb = lm.getChocoProblem();
		try {
			pb.propagate();
		} catch (ContradictionException e) {
			e.printStackTrace();
		}
		// Pushing a world here marks the propagated root state that solveOneGreedy restores
		// through initWorld.
		pb.worldPush();
		initWorld= pb.getWorldIndex();
	}
	
	/**
	 * create and return a randomized solution, possibly partial
	 * (unplaced events are set to -1)
	 * @return the timeslot of each event
	 */
	public int[] solveOneGreedy() {
		Problem pb = lm.getChocoProblem();
		Solver s = pb.getSolver();
		// The shuffle gives each ant its own static order over the same variables.
		StaticVarOrder svo = new StaticVarOrder(shuffle(lm.getEventTime()));
		ProbabilisticValueChooser pvc = new ProbabilisticValueChooser(w, rand);
		s.setVarIntSelector(svo);
		s.setValIntSelector(pvc);
		s.generateSearchSolver(pb);
		// Stops the search after 10 backtracks and records the largest partial assignment seen,
		// for the case where no solution is found.
		CustomFailLimit cfl = new CustomFailLimit(s.getSearchSolver(), lm.getEventTime(),10);
		s.getSearchSolver().limits.add(cfl);
		s.launch();
		int[] partialsol=null;
		if(s.getNbSolutions()>0) {
			final IntDomainVar[] evts = lm.getEventTime();
			partialsol = new int[evts.length];
			for(int i=0;i<evts.length;i++) {
				partialsol[i]=evts[i].getVal()-1; //the -1 shifts the values back to 0..T-1
			}
		}
		else {
			partialsol =cfl.getPartialSolution();
		}
		// Undoes this ant's decisions so the next search starts from the root state again.
		pb.worldPopUntil(initWorld);
		return partialsol;
	}

	
	/**
	 * Shuffles a copied list, so the order of the model's own array is left unchanged.
	 */
	public IntDomainVar[] shuffle(IntDomainVar[] evtTime) {
		IntDomainVar[] evts = new IntDomainVar[evtTime.length];
		List<IntDomainVar> levts = new ArrayList<IntDomainVar>();
		levts.addAll(Arrays.asList(evtTime));
		Collections.shuffle(levts, rand);
		levts.toArray(evts);
		return evts;
	}
	
	/**
	 * An event counts as placed only when its cost in the hard solver's space is zero.
	 */
	public int getNbPlacedEvent() {
		int nbPlacedEvt=0;
		SolutionSpace space = hsolver.space;
		for(int i=0;i<space.E;i++) {
			if(space.eventcost[i]==0)
				nbPlacedEvt++;
		}
		return nbPlacedEvt;
	}
	
	public int[] getUnconflictedSolution() {
		int[] eventTimeSol = new int[hsolver.space.E];
		Arrays.fill(eventTimeSol,-1);
		SolutionSpace space = hsolver.space;
		for(int i=0;i<eventTimeSol.length;i++) {
			if(space.eventcost[i]==0)
			eventTimeSol[i]=space.timeslot[i];
		}
		return eventTimeSol;
	}
	
	/**
	 * assigns each unplaced event to a random timeslot that is not yet full
	 * @param sol the partial solution, completed in place
	 */
	public void completePartialSolRandomly(final int[] sol) {
		// First pass: counts events per slot and marks a slot unavailable once it holds R events.
		// At least one slot must stay open, or rand.nextInt(0) throws.
		SolutionSpace space = hsolver.space;
				BitSet timeslotUnAvailable = new BitSet(space.T);
				int[] nbEvtInTimeSlot= new int[space.T];
				int totTimeSlot=space.T;
				for(int i=0;i<sol.length;i++) {
					if(sol[i]!=-1) {
						nbEvtInTimeSlot[sol[i]]++;
						if(nbEvtInTimeSlot[sol[i]]==space.R) {
							timeslotUnAvailable.set(sol[i]);
							totTimeSlot--;
						}
					}
				}
				for(int i=0;i<sol.length;i++) {
					if(sol[i]==-1) {
						//select a random timeslot among the available ones
						int tidx =rand.nextInt(totTimeSlot);
						int cpt=0;
						boolean mark=false;
						for(int j=0;j<space.T && !mark;j++) {
							if(!timeslotUnAvailable.get(j)) {
								if(cpt==tidx) {
									sol[i]=j;
									mark=true;
								}
								else {
									cpt++;
								}
							}
						}
						nbEvtInTimeSlot[sol[i]]++;
						if(nbEvtInTimeSlot[sol[i]]==space.R) {
							timeslotUnAvailable.set(sol[i]);
							totTimeSlot--;
						}
					}
				}
	}
	
	
	public static void main(String args[]) {
		String name ="data/Track2/comp-2007-2-5.tim";
		
		long time = System.currentTimeMillis();
		final int timelimit=4200000;
		HardSolver s = new HardSolver(name,0);
		AbstractSolver.trace=false;
		s.dynamicNeighbourhood();
		s.setGreedy();
		s.setMaxNbIter(20000);
		s.setTabuMetaHeuristic(10);
		s.setTimelimit(timelimit);
		AcoGreedy acog = new AcoGreedy(s);
		int[] sol = acog.solve();
		
		// When an ant finds a complete timetable, the hard solver starts from it; otherwise it
		// uses its own initial solution.
		if (sol != null) s.setGreedyInit(sol);
		System.out.println(""+(System.currentTimeMillis()-time));
		s.solve();
		
		System.out.println(""+s.getBestCost()+" "+(System.currentTimeMillis()-time));
		
	}
	
}
