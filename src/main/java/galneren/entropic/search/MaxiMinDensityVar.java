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
		// Used unnegated, unlike MaxDensityVar; a higher minimum log density scores higher.
		return EntropicHeuristic.getMinLogDensityIfAssigned(var);
	}
}
