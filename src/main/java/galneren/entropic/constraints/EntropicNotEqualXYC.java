/*
 * Adds solution counting to the choco constraint over v0, v1 and cste. The count is every pair of
 * values from the two domains, minus the pairs in which v1 takes the v0 value minus cste; these
 * pairs are found by testing each v0 value once against v1's domain. The density then comes from
 * the plugin. Propagation and awake events run the inherited filtering and then reset the plugin's
 * measure.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.NotEqualXYC;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * The NotEqualXYC constraint.  Ensures that v0 + cste != v1.
 * 
 */
public class EntropicNotEqualXYC extends NotEqualXYC implements EntropicConstraint {

	//***********************************************************************************
	// CONSTRUCTOR
	//***********************************************************************************
	
	/**
	 * Constructor. see choco.integer.constraints.NotEqualXYC
	 */
	public EntropicNotEqualXYC(IntDomainVar var1, IntDomainVar var2, int value) {
		super(var1, var2,value);
		hook = ((EntropicProblem)getProblem()).makeConstraintPlugin(this);
	}

	//***********************************************************************************
	// Entropic methods
	//***********************************************************************************

	public double getLogDensity(boolean worstcase) {
		return ((EntropicPlugin)hook).getLogDensity(worstcase);
	}

	public double getLogNbSolutions(boolean worstcase) {
		int nb_same_value = 0;
		// Each v0 value a can match only one v1 value, a - cste, so a single pass counts the
		// excluded pairs without a nested loop.
		for (IntIterator it = v0.getDomain().getIterator(); it.hasNext(); ) {
			int val = it.next();
			if (v1.canBeInstantiatedTo(val-cste)) {
				nb_same_value++;
			}
		}
		// Example: v0 {1,2,3}, v1 {0,1} and cste 1 give matches for 1 and 2, so the result is
		// log(3×2 - 2) = log 4. If both variables are bound to a matching pair, the result is log
		// 0, which is negative infinity.
		return Math.log(v0.getDomainSize()*v1.getDomainSize() - nb_same_value);
	}
	
	public double getLogNbAssignments() {
		// The two logs are added, which is the log of the same product of domain sizes that
		// getLogNbSolutions counts from.
		return Math.log(v0.getDomainSize())+Math.log(v1.getDomainSize());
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
