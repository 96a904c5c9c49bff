/*
 * Variable selector that scores each variable by its local log density from EntropicHeuristic
 * without negation, so it ranks in the opposite order to MaxDensityVar.
 */
package galneren.entropic.search;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.search.DoubleHeuristicIntVarSelector;

import galneren.entropic.EntropicHeuristic;

public class MinDensityVar extends DoubleHeuristicIntVarSelector
{
	
	public MinDensityVar(AbstractProblem pb)
	{
		super(pb);
	}
	
	@Override
	public double getHeuristic(IntDomainVar var) throws ContradictionException 
	{
		return EntropicHeuristic.getLocalLogDensity(var);
	}
}
