/*
 * Counts, for the entropy measure, the pairs (val0, val1) with val1 + cste <= val0 that the
 * domains of v0 and v1 still allow. Enumerated domains are walked with two ascending pointers, and
 * interval domains use closed formulas. Density is computed here as log solutions minus log
 * assignments instead of being asked from the plugin. The plugin is still registered in the
 * constructor and reset after every propagation event.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.GreaterOrEqualXYC;
import choco.integer.var.IntDomain;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * Implements a GreaterOrEqualXYC constraint with entropy based global propagation
 */
public class EntropicGreaterOrEqualXYC extends GreaterOrEqualXYC implements EntropicConstraint {


    public EntropicGreaterOrEqualXYC(IntDomainVar v0, IntDomainVar v1, int cste) {
        super(v0, v1, cste);
        hook = ((EntropicProblem) getProblem()).makeConstraintPlugin(this);
    }


    /**
     * @return log(n2/n1) with n1, n2 as defined in EntropicConstraint
     */
    public double getLogDensity(boolean currentSolution) {
        // log(n2) - log(|v0| * |v1|), computed from the domains alone with no plugin state.
        return getLogNbSolutions(currentSolution) - getLogNbAssignments();
    }

    /**
     * @return log(n2) with n2 as defined in EntropicConstraint
     */
    public double getLogNbSolutions(boolean currentSolution) {
        int nbSolutions = 0;

        if (currentSolution) {
            IntDomain d0 = v0.getDomain();
            IntDomain d1 = v1.getDomain();
            // If either domain is enumerated it may have holes, so the pairs are counted value by
            // value.
            if (d0.isEnumerated() || d1.isEnumerated()) {
                // Count the compatible tuples value by value
                int val0 = v0.getInf();
                int val1 = v1.getInf();
                int nbCompatibles = 0;
                while (val0 <= v0.getSup()) {
                    // val1 never moves backwards, because a value admitted for a smaller val0
                    // stays compatible with every larger one. Example: v0 {3, 5}, v1 {1, 2, 4},
                    // cste 1 add 2 pairs for val0 = 3 and 3 for val0 = 5, total 5.
                    while (val1 + cste <= val0 && val1 <= d1.getSup()) {
                        nbCompatibles++;
                        val1 = d1.getNextValue(val1);
                    }
                    nbSolutions +=  nbCompatibles;
                    val0 = d0.getNextValue(val0);
                }
            }
            else {
                // For bound domains the pairs with v0 < v1 + cste are subtracted from the full
                // product. Row v1 = y holds y + cste - v0.getInf() of them, from none up to all of
                // v0: the width0 rows first1..last1 hold part of v0, the fullRows rows above all of it.
                int first1 = Math.max(v1.getInf(), v0.getInf() - cste);
                int last1 = Math.min(v1.getSup(), v0.getSup() - cste);
                int width0 = Math.max(0, last1 - first1 + 1);
                int fullRows = Math.max(0, v1.getSup() - Math.max(v1.getInf() - 1, v0.getSup() - cste));
                nbSolutions = v0.getDomainSize() * v1.getDomainSize()
                        - width0 * (first1 + last1 + 2 * (cste - v0.getInf())) / 2 - fullRows * v0.getDomainSize();
            }
        }

        else {
            // No v0 value below v1's smallest value plus cste can be part of a pair, so counting
            // starts there.
            int val0 = Math.max(v0.getInf(), v1.getInf() + cste);
            IntDomain d0 = v0.getDomain();
            IntDomain d1 = v1.getDomain();
            if (d0.isEnumerated() || d1.isEnumerated()) {
                // Moves val0 up to the first value actually in v0's domain at or above that start.
                val0 = d0.getNextValue(val0 - 1);
                int nbCompatibles = 0;
                int val1 = v1.getInf();
                while (val0 <= v0.getSup()) {
                    while (val1 + cste <= val0 && val1 <= d1.getSup()) {
                        nbCompatibles++;
                        val1 = d1.getNextValue(val1);
                    }
                    nbSolutions +=  nbCompatibles;
                    val0 = d0.getNextValue(val0);
                }
            }
            else {
                // Highest v1 value that some v0 value can still pair with.
                int sup1 = Math.min(v0.getSup() - cste, v1.getSup());
                int width0 = Math.min(v0.getDomainSize(), v0.getSup() - val0 + 1);
                int width1 = Math.min(v1.getDomainSize(), sup1 - v1.getInf() + 1);
                if (width0 < 0 || width1 < 0) {
                    nbSolutions = 0;
                }
                else {
                    int commonWidth1 = Math.max(0, sup1 - (val0 - cste) + 1);
                    // The width0 by width1 rectangle over-counts by a triangle of pairs where val1
                    // + cste exceeds val0. For the interval example above, val0 3, sup1 4, width0
                    // 3, width1 4 and commonWidth1 3 give 12 - 3 = 9.
                    nbSolutions = width0 * width1 - (commonWidth1 * (commonWidth1 - 1)) / 2;
                }
            }
        }

        // A count of 0 yields negative infinity.
        return Math.log(nbSolutions);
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
        // Inherited filtering runs before the reset; a ContradictionException skips the reset.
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
