package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.GreaterOrEqualXC;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * Implements a GreaterOrEqualXC constraint with entropy based global propagation
 */
public class EntropicGreaterOrEqualXC extends GreaterOrEqualXC implements EntropicConstraint {


    public EntropicGreaterOrEqualXC(IntDomainVar v0, int cste) {
        super(v0, cste);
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

        int nbSolutions = 0;
        // With currentSolution the constraint is assumed satisfied by every remaining value.
        if (currentSolution) {
            // Exactly 1 compatible tuple for each elt in v0
            return Math.log(v0.getDomainSize());
        }
        else {
            // Count the values of v0 not below cste
            int val0 = Math.max(v0.getInf(), cste);
            if (v0.canBeInstantiatedTo(val0)) {
                nbSolutions++;
            }
            // getNextValue skips holes; the loop ends once it steps past getSup().
            val0 = v0.getDomain().getNextValue(val0);
            while (val0 <= v0.getSup()) {
                nbSolutions++;
                val0 = v0.getDomain().getNextValue(val0);
            }
            return Math.log(nbSolutions);
        }

    }

    /**
     * @return log(number of assignment) in search subtree
     */
    public double getLogNbAssignments() {
        return Math.log(v0.getDomainSize());
    }



    //***********************************************************************************
    // Propagation Events ( redirect to entropic hook)
    //***********************************************************************************

    public void propagate() throws ContradictionException {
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
