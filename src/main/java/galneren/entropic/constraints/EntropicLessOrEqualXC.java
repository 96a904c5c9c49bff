/*
 * Adds solution counting to the choco constraint that keeps v0 at most cste, so the number of v0
 * values that still satisfy it can be read at any point of the search. The log density is the log
 * of that count minus the log of the domain size. Every propagation or awake event first runs the
 * inherited filtering and then calls resetMeasure on the plugin built in the constructor, so the
 * plugin sees each domain change.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.LessOrEqualXC;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

public class EntropicLessOrEqualXC extends LessOrEqualXC implements EntropicConstraint {

	/**
	 * Constructor. see choco.integer.constraints.LessOrEqualXC
	 * @param variable
	 * @param constant
	 */
	public EntropicLessOrEqualXC(IntDomainVar variable, int constant) {
		super(variable, constant);
		// The plugin comes from the problem, so the variable must belong to an EntropicProblem or
		// the cast throws a ClassCastException at construction.
		hook = ((EntropicProblem) getProblem()).makeConstraintPlugin(this);
	}

	//***********************************************************************************
	// ENTROPIC METHODS
	//***********************************************************************************

	public double getLogDensity(boolean worst) {
		// The density is computed here without the plugin: domain {1,3,5,8} with cste 4 gives log
		// 2 - log 4 = log 0.5.
		return getLogNbSolutions(worst)-getLogNbAssignments();
	}

	public double getLogNbSolutions(boolean worst) {
		if (worst) {
			// The worst case treats every value as a solution, so the log density is 0.
			return Math.log(v0.getDomainSize());
		} else {
			int nb_sol =0;
			// Walks the domain upward from its lower bound and stops once it passes cste;
			// getNextValue skips holes. Example: domain {1,3,5,8} with cste 4 visits 1 and 3, then
			// 5 ends the loop, so nb_sol = 2.
			for (int i = v0.getInf(); i <= cste; i=v0.getDomain().getNextValue(i)) {
				if (v0.canBeInstantiatedTo(i)) {
					nb_sol ++;
				}
			}
			// If no value is at most cste, nb_sol is 0 and the result is negative infinity.
			return Math.log(nb_sol);
		}
	}

	public double getLogNbAssignments() {
		return Math.log(v0.getDomainSize());
	}

	
	
	//***********************************************************************************
	// Propagation methods
	//***********************************************************************************
	
	/**
	 * maintain the constraint feasible.
	 * @throws ContradictionException if the desired sup is less than inf(v0)
	 */
	@Override
	public void propagate() throws ContradictionException {
		super.propagate();
		((EntropicPlugin)hook).resetMeasure();
	}

	@Override
	public void awakeOnInf(int varIdx) throws ContradictionException {
		super.awakeOnInf(varIdx);
		((EntropicPlugin)hook).resetMeasure();
	}

	@Override
	public void awakeOnSup(int varIdx) throws ContradictionException {
		super.awakeOnSup(varIdx);
		((EntropicPlugin)hook).resetMeasure();
	}

	@Override
	public void awakeOnInst(int varIdx) throws ContradictionException {
		super.awakeOnInst(varIdx);
		((EntropicPlugin)hook).resetMeasure();
	}

	@Override
	public void awakeOnRemovals(int varIdx, IntIterator deltaDomain) throws ContradictionException {
		super.awakeOnRemovals(varIdx, deltaDomain);
		((EntropicPlugin)hook).resetMeasure();
	}

	@Override
	public void awake() throws ContradictionException {
		super.awake();
		((EntropicPlugin)hook).resetMeasure();
	}	
}
