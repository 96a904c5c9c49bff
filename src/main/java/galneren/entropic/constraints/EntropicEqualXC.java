/*
 * Adapts the equals-constant constraint to the entropy machinery. A plugin is registered with the
 * EntropicProblem at construction, and density questions go to it. The solution count is one tuple
 * or none, depending on whether cste is still possible for v0. Every event runs the inherited
 * filtering and then resets the plugin's measure.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.EqualXC;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * Implements a EqualXC constraint with entropy based global propagation
 */
public class EntropicEqualXC extends EqualXC implements EntropicConstraint {


    public EntropicEqualXC(IntDomainVar v0, int cste) {
        super(v0, cste);
        // The problem must be an EntropicProblem, or this cast throws ClassCastException.
        hook = ((EntropicProblem) getProblem()).makeConstraintPlugin(this);
    }


    /**
     * @return log(n2/n1) with n1, n2 as defined in EntropicConstraint
     */
    public double getLogDensity(boolean currentSolution) {
        return ((EntropicPlugin) hook).getLogDensity(currentSolution);
    }

    /**
     * @return log(n2) with n2 as defined in EntropicConstraint
     */
    public double getLogNbSolutions(boolean currentSolution) {
        // With currentSolution the count is one tuple, log 1 = 0, without consulting the domain.
        if (currentSolution) {
            return 0;
        }
        else if (v0.canBeInstantiatedTo(cste)) {
            return 0;
        }
        else {
            // cste has left v0's domain, so there are zero tuples, given as log 0 = negative
            // infinity.
            return Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * @return log(number of assignment) in search subtree
     */
    public double getLogNbAssignments() {
        // Log of v0's domain size; a domain of 4 values gives log 4.
        return Math.log(v0.getDomainSize());
    }



    //***********************************************************************************
    // Propagation Events ( redirect to entropic hook)
    //***********************************************************************************

    public void propagate() throws ContradictionException {
        // The reset comes after the inherited call, so it is skipped when that call throws
        // ContradictionException.
        super.propagate();
        ((EntropicPlugin) hook).resetMeasure();
    }

    public void awakeOnInf(int idx) throws ContradictionException {
        super.awakeOnInf(idx);
        ((EntropicPlugin) hook).resetMeasure();
    }


    public void awakeOnSup(int idx) throws ContradictionException {
        super.awakeOnSup(idx);
        ((EntropicPlugin) hook).resetMeasure();
    }

    public void awakeOnInst(int varIdx) throws ContradictionException {
        super.awakeOnInst(varIdx);
        ((EntropicPlugin) hook).resetMeasure();
    }


    public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
        super.awakeOnRemovals(idx, deltaDomain);
        ((EntropicPlugin) hook).resetMeasure();
    }

    public void awake() throws ContradictionException {
        super.awake();
        ((EntropicPlugin) hook).resetMeasure();
    }


}
