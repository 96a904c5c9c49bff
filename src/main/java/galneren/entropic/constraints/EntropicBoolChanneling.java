/*
 * Connects the library's boolean channeling constraint to the entropy machinery. The constructor
 * registers a plugin with the EntropicProblem, and density queries go to that plugin. The solution
 * and assignment counts come from the domain sizes of v0 and v1. Every propagation event runs the
 * inherited filtering and then resets the plugin's measure.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.BooleanChanneling;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * Implements a BooleanChanneling constraint with entropy based global propagation
 */
public class EntropicBoolChanneling extends BooleanChanneling implements EntropicConstraint {


    public EntropicBoolChanneling(IntDomainVar v0, IntDomainVar v1, int cste) {
        super(v0, v1, cste);
        // Requires the problem to be an EntropicProblem; otherwise the cast throws
        // ClassCastException.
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
        // Counts one solution per value left in v1's domain, whatever currentSolution is; v1 with
        // 2 values gives log 2.
        return Math.log(v1.getDomainSize());
    }

    /**
     * @return log(number of assignment) in search subtree
     */
    public double getLogNbAssignments() {
        // Log of |v0| * |v1|, written as a sum of two logs.
        return Math.log(v0.getDomainSize()) + Math.log(v1.getDomainSize());
    }



    //***********************************************************************************
    // Propagation Events ( redirect to entropic hook)
    //***********************************************************************************

    public void propagate() throws ContradictionException {
        // Inherited filtering runs before the reset, so the reset follows any domain change it
        // makes; a ContradictionException skips the reset.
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
