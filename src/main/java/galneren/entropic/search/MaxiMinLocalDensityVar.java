/*
 * Scores a variable only within a constraint that has already been chosen, using the negated
 * result of EntropicHeuristic.getMinLogDensityIfAssigned for that constraint, the variable's
 * position and the variable itself. The plain per-variable score is unsupported and throws.
 */
package galneren.entropic.search;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.IntConstraint;
import choco.integer.IntDomainVar;
import choco.integer.search.DoubleHeuristicIntVarSelector;

import galneren.entropic.EntropicHeuristic;
import galneren.entropic.constraints.EntropicConstraint;

public class MaxiMinLocalDensityVar extends DoubleHeuristicIntVarSelector
{
	public MaxiMinLocalDensityVar(AbstractProblem pb)
	{
		super(pb);
	}

	/**
	 * Builds the selector with no problem attached.
	 */
	public MaxiMinLocalDensityVar()
	{
		super(null);
	}

	@Override
	public double getHeuristic(IntConstraint constraint, int varIndex) throws ContradictionException {
		// The constraint must implement EntropicConstraint, or this cast fails.
		EntropicConstraint ec= (EntropicConstraint)constraint;
		// Negated, so a variable with a higher minimum local log density scores lower.
		return -EntropicHeuristic.getMinLogDensityIfAssigned(ec,varIndex,ec.getIntVar(varIndex));
	}


	@Override
	public double getHeuristic(IntDomainVar var) throws ContradictionException 
	{		
		throw new UnsupportedOperationException(
			"The MaxiMinLocalDensityVar heuristic makes no sense if it is not called " +
			"after a constraint heursitic"
		);
	}
}
