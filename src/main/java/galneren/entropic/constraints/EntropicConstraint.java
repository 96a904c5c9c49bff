package galneren.entropic.constraints;

import choco.integer.IntConstraint;

/**
 * Constraints that report solution density and counts in natural-log scale for the entropic
 * search.
 */
public interface EntropicConstraint extends IntConstraint {

    /**
     * @return log(n2/n1) with n1 the tuples common to the greatest and smallest solution set
     * and n2 the tuples common to the greatest and smallest established domain.
     */
    double getLogDensity(boolean currentSolution);


    /**
     * @return log(n2) with n2 the tuples in the smallest established domain.
     */
    double getLogNbSolutions(boolean currentSolution);


    /**
     * @return log(number of assignment) in search subtree
     */
    double getLogNbAssignments();

}
