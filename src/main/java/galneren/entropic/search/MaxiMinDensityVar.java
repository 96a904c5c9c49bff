package galneren.entropic.search;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.search.DoubleHeuristicIntVarSelector;

import galneren.entropic.EntropicHeuristic;
import galneren.entropic.EntropicProblem;

public class MaxiMinDensityVar extends DoubleHeuristicIntVarSelector
{
	public MaxiMinDensityVar(EntropicProblem pb)
	{
		super(pb);
	}
	
	@Override
	public double getHeuristic(IntDomainVar var) throws ContradictionException 
	{
		// Negated, so a variable with a higher minimum log density scores lower.
		return -EntropicHeuristic.getMinLogDensityIfAssigned(var);
	}
}
