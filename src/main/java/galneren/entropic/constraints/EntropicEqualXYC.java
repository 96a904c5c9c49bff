package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.EqualXYC;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * Implements a EqualXYC constraint with entropy based global propagation
 */
public class EntropicEqualXYC extends EqualXYC implements EntropicConstraint {


    public EntropicEqualXYC(IntDomainVar v0, IntDomainVar v1, int cste) {
        super(v0, v1, cste);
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
        // With currentSolution each value of v0 is assumed to pair with exactly one value of v1,
        // since v1 = v0 - cste.
        if (currentSolution) {
            // Exactly 1 compatible tuple for each elt in v0
            return Math.log(v0.getDomainSize());
        }
        else {
            // Tuples common to possible solution and possible domain
            int nbSolutions = 0;
            IntIterator iter = v0.getDomain().getIterator();
            while (iter.hasNext()) {
                int val0 = iter.next();
                if (v1.canBeInstantiatedTo(val0 - cste)) {
                    nbSolutions++;
                }
            }
            // Counting no compatible pair gives log(0), which is negative infinity.
            return Math.log(nbSolutions);
        }
    }

    /**
     * @return log(number of assignment) in search subtree
     */
    public double getLogNbAssignments() {
        return Math.log(v0.getDomainSize()) + Math.log(v1.getDomainSize());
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
