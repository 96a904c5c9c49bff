package galneren.entropic.solvers;

import choco.ContradictionException;
import choco.integer.var.IntDomainVarImpl;

/**
 * Entropic search with an objective: every solution tightens the target on the objective
 * (above the best value when maximising, below it when minimising), and the target is posted
 * again after each backtrack.
 */
public class EntropicOptimize extends EntropicGlobalSearchSolver {

	protected IntDomainVarImpl objective;
	protected boolean doMaximize;
	protected int lowerBound = Integer.MIN_VALUE;
	protected int upperBound = Integer.MAX_VALUE;
	/** objective value of the best solution found, if any */
	protected Integer bestValue;

	public EntropicOptimize(IntDomainVarImpl objective, boolean maximize) {
		super(objective.getProblem());
		this.objective = objective;
		this.doMaximize = maximize;
	}

	public void initBounds() {
		lowerBound = objective.getInf();
		upperBound = objective.getSup();
	}

	/**
	 * The value the objective must reach: at least lowerBound when maximising, at most
	 * upperBound when minimising.
	 */
	public int getObjectiveTarget() {
		return doMaximize ? lowerBound : upperBound;
	}

	public void postTargetBound() throws ContradictionException {
		if (doMaximize)
			objective.updateInf(getObjectiveTarget(), -1);
		else
			objective.updateSup(getObjectiveTarget(), -1);
	}

	public void recordSolution() {
		super.recordSolution();
		int v = objective.getVal();
		bestValue = v;
		// A solution must be beaten strictly from now on: maximising, a solution of value 7 makes
		// the target 8. Math.max and Math.min keep a bound that is already tighter.
		if (doMaximize)
			lowerBound = Math.max(lowerBound, v + 1);
		else
			upperBound = Math.min(upperBound, v - 1);
	}

	public void postDynamicCut() throws ContradictionException {
		// Nothing is posted before the first solution, because no solution has tightened the
		// target yet.
		if (bestValue != null)
			postTargetBound();
	}
}
