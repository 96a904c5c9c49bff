/*
 * Adds solution counting to the choco constraint that forbids the value cste for v0. The count is
 * the domain size, minus one while cste is still in the domain, and the density is read through
 * the plugin that the problem creates. Each propagation and awake event runs the inherited
 * filtering first and then resets the plugin's measure.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.NotEqualXC;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * The NotEqualXC constraint.  Ensures that the variable v0 value is not value.
 * 
 */
public class EntropicNotEqualXC extends NotEqualXC implements EntropicConstraint {

	//***********************************************************************************
	// CONSTRUCTOR
	//***********************************************************************************
	
	/**
	 * Constructor. see choco.integer.constraints.NotEqualXC
	 */
	public EntropicNotEqualXC(IntDomainVar var, int value) {
		super(var,value);
		// The variable's problem must be an EntropicProblem, or the cast fails during
		// construction.
		hook = ((EntropicProblem)getProblem()).makeConstraintPlugin(this);
	}

	
	//***********************************************************************************
	// Entropic methods
	//***********************************************************************************

	public double getLogDensity(boolean worstcase) {
		return ((EntropicPlugin)hook).getLogDensity(worstcase);
	}

	public double getLogNbSolutions(boolean worstcase) {
		if (worstcase) {
			// The worst case ignores the forbidden value, so solutions equal assignments and the
			// log density is 0.
			return Math.log(v0.getDomainSize());
		} else {
			if (v0.canBeInstantiatedTo(cste)) {
				// Example: domain {2,3,7} with cste 3 gives log 2; once v0 is bound to cste the
				// count is 0 and the log is negative infinity.
				return Math.log(v0.getDomainSize()-1);
			} else {
				return Math.log(v0.getDomainSize());
			}
		}
	}
	
	public double getLogNbAssignments() {
		// This equals the worst-case solution count, so in that case the density is log 1 = 0.
		return Math.log(v0.getDomainSize());
	}

	//***********************************************************************************
	// Propagation methods
	//***********************************************************************************
	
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
