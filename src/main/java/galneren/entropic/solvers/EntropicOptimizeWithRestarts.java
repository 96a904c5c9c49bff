/*
 * Optimizes by restarts. While lowerBound <= upperBound, each nextSolution call posts the current
 * objective bound, propagates, and runs a fresh search from the main goal. Afterwards it pops
 * traces and worlds back to baseWorld+1 so the next loop starts from the same state.
 * incrementalRun initialises the bounds before running.
 */
package galneren.entropic.solvers;

import choco.ContradictionException;
import choco.integer.var.IntDomainVarImpl;
import choco.search.AbstractGlobalSearchLimit;
import choco.util.Arithm;

public class EntropicOptimizeWithRestarts extends EntropicOptimize {

	protected int nbIter = 0;
	protected int baseNbSol = 0;
	protected int nbBkTot = 0;
	protected int nbNdTot = 0;

	public EntropicOptimizeWithRestarts(IntDomainVarImpl objective, boolean maximize) {
		super(objective, maximize);
	}

	protected void newLoop() throws ContradictionException {
		nbIter++;
		this.baseNbSol = this.nbSolutions;
		this.postTargetBound();
		problem.propagate();
		
	}
	
	protected void endLoop() {
		for (int i = 0; i < limits.size(); i++) {
			((AbstractGlobalSearchLimit) limits.get(i)).reset(false);
		}
		// Trace stack and worlds are popped to the same level so they stay aligned.
		this.popTraceUntil(baseWorld+1);
		problem.worldPopUntil(baseWorld+1);
	}
	
	private void recordNoSolution() {
		if (this.doMaximize) {
			upperBound = Arithm.min(upperBound, this.getObjectiveTarget() - 1);
		} else {
			lowerBound = Arithm.max(lowerBound, this.getObjectiveTarget() + 1);
		}
	}

	/**
	 * Loops continue while the interval between the bounds is non-empty (a single value left may
	 * still be the optimum).
	 */
	protected boolean oneMoreLoop() {
		return (lowerBound <= upperBound);
	}
	
	public void incrementalRun() {
		initBounds();
		super.incrementalRun();
	}
	
	public Boolean nextSolution() {
		if (!oneMoreLoop()) {
			return Boolean.FALSE;
		} else {
		    Boolean exists = Boolean.FALSE;
			try {
				newLoop();
				// -1 makes the inherited search restart from the main goal instead of resuming an
				// old tree.
				nextMove = -1;
				exists = super.nextSolution();
			} catch (ContradictionException e) {
				//No solution
			}
			endLoop();
			return exists;
		}
	}


}
