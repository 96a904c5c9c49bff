/*
 * Adds soft costs to the timetable model and runs branch-and-bound over them. buildModel adds
 * three bounded cost variables, each tied to the timeslots by its own constraint, plus an
 * objective equal to their sum. mainSoftLoop searches timeslot assignments and tries room
 * allocation for each one. It stores each allocated solution with its costs, posts a cut forcing
 * the objective below that cost, and asks for the next solution. At the end the stored solution is
 * written back into the variables, so callers read the cheapest timetable found.
 */
package cpmodel;

import choco.ContradictionException;
import choco.Propagator;
import choco.Solver;
import choco.integer.IntDomainVar;

import cpmodel.constraints.ConsecutiveConstraint;
import cpmodel.constraints.Cost1Constraint;
import cpmodel.constraints.Cost3Constraint;
import cpmodel.heuristics.OptimizationValueSelector;

import instance.TimetablingInstance;

import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.SoftSolver;

import galneren.impact.ImpactStrategie;
import galneren.impact.Iref;
import galneren.impact.impactMAC.IBSProblem;
import galneren.impact.impactMAC.IBSSolver;
import galneren.impact.impactMAC.ImpactBasedValSearch;
import galneren.impact.impactMAC.ImpactBasedVarSearch;

/** 
 * Model with soft constraint costs
 */
public class SoftLightModel extends LightModel {

	/**
	 * Costs of the three soft rules, in the order of the constraints posted in buildModel.
	 */
	protected IntDomainVar[] cost;
	protected IntDomainVar objective;

	/**
	 * The last allocated solution: zero-based timeslots, and the rooms copied from solution.
	 */
	protected int[] storedTime;
	protected int[] storedRoom;
	
	protected int storedCost1;
	protected int storedCost2;
	protected int storedCost3;
	
	/**
	 * Set by mainSoftLoop: unsat when the search runs out of solutions, and timeout when a limit
	 * stops it.
	 */
	protected boolean unsat = false;
	protected boolean timeout = false;
	
	protected boolean stopAtFirstSol=false;
	
	protected ConsecutiveConstraint conscons;
	
	public SoftLightModel(String fname, int heuristicType) {
		super(fname, heuristicType);
		initBuild();
	}
	
	public SoftLightModel(TimetablingInstance ins, AbstractSolver s, int heuristicType) {
		super(ins, s, heuristicType);
		initBuild();
	}
	
	public void initBuild () {
		storedTime = new int[ins.getNEvents()];
		storedRoom = new int[ins.getNEvents()];
	}
	
	@Override
	public void setAndInitializeImpact () {
		setAndInitializeImpact(45);
	}
	
	@Override
	public void setAndInitializeImpact(int discrepency) {
		// Only the first call builds the impact strategy, and later calls just adjust the
		// discrepancy. pb must be an IBSProblem, which buildModel creates only for the heuristic
		// type Impact.
		if (((IBSProblem) pb).getIbs() == null) {
			Solver s = pb.getSolver();
			IntDomainVar[] ivars = new IntDomainVar[eventTime.length+1];
			System.arraycopy(eventTime,0, ivars,0, eventTime.length);
			// Impacts are tracked on the objective too, although branching chooses only among the
			// eventTime variables.
			ivars[eventTime.length] = objective;
			ImpactStrategie ibs = new Iref(pb,ivars);
			((IBSProblem) pb).setIbs(ibs);
			// A discrepancy of 45 or more leaves the limited-discrepancy setting untouched.
			if (discrepency < 45)
				((IBSSolver) s).setLDS(discrepency);
	        s.setVarIntSelector(new ImpactBasedVarSearch(eventTime,ibs));
			if (SoftSolver.optHeuristic)
				s.setValIntSelector(new OptimizationValueSelector(ins,eventTime, conscons, ibs));
			else
				s.setValIntSelector(new ImpactBasedValSearch(ibs));
	    	if (initialization) {
	    		int level = pb.getWorldIndex();
	    		long tps = System.currentTimeMillis();
				((IBSProblem) pb).initImpact(timelimit);
				inittime = (int) (System.currentTimeMillis()-tps);
				// Impact initialisation runs its own search, so the world is popped back to the
				// level where it started.
				pb.worldPopUntil(level);
	    	}
		} else {
			if (discrepency < 45)
				((IBSSolver) pb.getSolver()).setLDS(discrepency);
		}
	}

	@Override
	public void buildModel(int coltype) {
		super.buildModel(coltype);
		// Upper bounds scale with the number of students, at 5, 35 and 5 per student; with 100
		// students, cost[1] ranges over 0..3500 and the objective over 0..4500.
		cost = new IntDomainVar[3];
		// max cost of stud-not-last-class-of-day
		cost[0] = pb.makeBoundIntVar("Cost_0", 0, 5*ins.getNStudents());
		// max cost of stud-limited-consecutiveness-of-lessons
		cost[1] = pb.makeBoundIntVar("Cost_1", 0, 35*ins.getNStudents());
		// max cost of stud-one-lesson-on-a-day
		cost[2] = pb.makeBoundIntVar("Cost_2", 0, 5*ins.getNStudents());
		
		// total cost
		objective = pb.makeBoundIntVar("Obj", 0, (5+35+5)*ins.getNStudents());
		pb.post(pb.eq(objective, pb.sum(cost)));
		// cost1: stud-not-last-class-of-day
		pb.post(new Cost1Constraint(eventTime, cost[0], ins));
		
		// cost2: stud-limited-consecutiveness-of-lessons
		conscons = new ConsecutiveConstraint (eventTime, cost[1], ins);
		pb.post(conscons);
		
		// cost3: stud-one-lesson-on-a-day
		pb.post(new Cost3Constraint(eventTime, cost[2], ins));
	}

	protected void saveImprovingSolution() {
		for(int i=0; i<ins.getNEvents(); i++) {
			// Slots are stored zero-based, and restoreSavedSolution adds the 1 back.
			storedTime[i] = eventTime[i].getVal()-1; 
			storedRoom[i] = solution[i];
			// Costs are taken as the lower bounds of the cost variables.
			storedCost1 = cost[0].getInf();
			storedCost2 = cost[1].getInf();
			storedCost3 = cost[2].getInf();
		}
		isFeasible = true;
	} 
	
	private void restoreSavedSolution() throws ContradictionException {
		// Returns to the root world, dropping every search decision, before fixing each slot;
		// restoreSol turns a contradiction here into an Error.
		pb.worldPopUntil(0);
		for (int i=0; i<ins.getNEvents(); i++) {
			eventTime[i].setVal(storedTime[i]+1);
			solution[i] = storedRoom[i];
		}
	}
	
	/* Resolution */
	
	public static boolean printCPResolution = true;

	@Override
	public void solve() {
		// MAX_VALUE marks that nothing is stored yet, so the first allocated solution always
		// counts as improving.
		softCost = Integer.MAX_VALUE;
		solve(45);
		restoreSol();
	}

	public void solveLDS() {
		// Runs with discrepancy 0, 1, 2 and so on until the time limit is used, keeping softCost
		// across runs.
		int d=0;
		softCost = Integer.MAX_VALUE;
		while (((int)System.currentTimeMillis() - startTime < timelimit)) {
			System.out.println("DEPENDENCY: "+d);
			// Clears the feasibility result left by the previous run.
			pb.feasible=null;
			// A later run keeps to timetables cheaper than the best one stored.
			Propagator cut = softCost < Integer.MAX_VALUE ? (Propagator) pb.lt(objective, softCost) : null;
			if (cut != null) pb.postCut(cut);
			solve(d);
			// Removed after each run, so the next run posts a fresh cut with the updated cost.
			if (cut != null) cut.delete();
			d++;
		}
		restoreSol();
	}
	
	public void solveLDS(int uniqued) {
		softCost = Integer.MAX_VALUE;
		solve(uniqued);
		restoreSol();
	}

	public void solve(int discrepency) {
		setParameters(discrepency);
		mainSoftLoop();
	}
	
	public void restoreSol () {
		// unsat is set when the search has no solution left under the posted cuts.
		if (printCPResolution && unsat)
			System.out.println("Optimal solution!");
		if (isFeasible)
			try {
				restoreSavedSolution();
			} catch (ContradictionException e) {
				throw new Error("solution stored not AC ?");
			}
		if (printCPResolution)
			System.out.println("Final costs: "+storedCost2+", "+storedCost3+", "+storedCost1);
	}

	/*mainLoop */

	public void mainSoftLoop() {
		timeout = false;
		unsat = false;

		// Finds the first timeslot assignment, either with restarts on the remaining time or by
		// one plain solve.
		if (restart) {
			restartpol  = new RestartPolicy(pb,timelimit-((int)System.currentTimeMillis()-startTime));
			Boolean b = restartpol.restartSolve();
			// A null result from the policy means a limit stopped it, and FALSE means no solution
			// exists.
			timeout = (b == null);
			unsat = (b == Boolean.FALSE);
		} else {
			pb.solve();
			timeout = pb.getSolver().isEncounteredLimit();
			unsat = (pb.isFeasible()==Boolean.FALSE);
		}
		
		Propagator cut = null;
		while (!unsat && !timeout && softCost > 0) {
			// Timeslot assignments whose rooms cannot be allocated are skipped until one allocates
			// or the search ends.
			while (!unsat && !timeout && !allocateRooms()) {
				nIterations++;
				Boolean b = pb.nextSolution();
				timeout = (b == null);
				unsat = (b == Boolean.FALSE);
			}
			
			if (!unsat && !timeout)
			{
				saveImprovingSolution();
				if (printCPResolution) System.out.print("found an improving solution: "+softCost+" -> ");
				// This is the sum of the costs just stored, since saveImprovingSolution runs
				// first.
				softCost = computeCurrentCost();
				if (printCPResolution) System.out.println(objective.getInf()+
						" - "+getTime()+"ms / "+getNode()+" nodes "+nNogoods+" nogoods");
				if (cut != null)
					cut.delete();
				// Replaces the previous cut with a tighter one: after a cost of 120, any later
				// solution needs an objective of at most 119. A cost of 0 ends the loop, as
				// nothing cheaper can exist.
				cut = (Propagator) pb.lt(objective, softCost);
				pb.postCut(cut);
				
				if (stopAtFirstSol)
					break;
				
				Boolean b = pb.nextSolution();
				timeout = (b == null);
				unsat = (b == Boolean.FALSE);
			}
		}
		// Removes the last cut, so later runs such as those of solveLDS start without it.
		if (cut != null)
			cut.delete();
	} 
	
	protected boolean isFinal(int timeslot) {
		// Returns true for multiples of 9, such as 9, 18 and 27; with one-based slot values
		// day*9+hour+1, these are the last hour of a day, and the test does not read nHours.
		return ((timeslot % 9) == 0);
	}
	
	protected int computeCurrentCost() {
		return storedCost1+storedCost2+storedCost3;
	}

	public static void main (String[] args) {
		String benchi = "data/small2008/small1.tim";
		SoftLightModel model = new SoftLightModel(benchi, PrimalModel.Impact);
		System.out.println("solve " + benchi + " with " + model);
		SoftSolver.optHeuristic = true;
		printCPResolution = true;
		model.buildModel(SoftLightModel.R_ALLDIFF);
		model.setTimeLimit(4200000);
		model.solve();
		int time = model.getTime(), node = model.getNode();
		System.out.println(node + " NDS, " + time + " ms, "+(model.nIterations+1)+" iterations, "+model.nNogoods+" nogoods learned\n");
		if (model.isFeasible) {
			model.checkSolution();
			System.out.print("SAT     ");
		} else
			System.out.print("UNKnown ");
	}
	
}
