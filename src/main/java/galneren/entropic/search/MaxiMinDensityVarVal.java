/*
 * Picks a variable and a value together in one step by passing the stored problem to
 * EntropicHeuristic.getMaxiMinDensityVarVal; any ContradictionException it throws passes to the
 * caller.
 */
package galneren.entropic.search;

import choco.ContradictionException;
import choco.integer.search.IntVarValPair;
import choco.integer.search.VarValPairSelector;

import galneren.entropic.EntropicHeuristic;
import galneren.entropic.EntropicProblem;

public class MaxiMinDensityVarVal implements VarValPairSelector
{
	EntropicProblem pb;
	
	public MaxiMinDensityVarVal(EntropicProblem pb)
	{
		this.pb= pb;
	}
	
	public IntVarValPair selectVarValPair()throws ContradictionException{
		return EntropicHeuristic.getMaxiMinDensityVarVal(pb);
	}
}
