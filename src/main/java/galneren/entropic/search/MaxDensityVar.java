/*
 * Variable selector that scores each variable by its negated local log density from
 * EntropicHeuristic, so a denser variable gets a lower score; MinDensityVar uses the same value
 * without negation.
 */
package galneren.entropic.search;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.search.DoubleHeuristicIntVarSelector;

import galneren.entropic.EntropicHeuristic;

public class MaxDensityVar extends DoubleHeuristicIntVarSelector
{
	public MaxDensityVar(AbstractProblem pb)
	{
		super(pb);
	}
	
	@Override
	public double getHeuristic(IntDomainVar var) throws ContradictionException 
	{
		return -EntropicHeuristic.getLocalLogDensity(var);
	}
}
