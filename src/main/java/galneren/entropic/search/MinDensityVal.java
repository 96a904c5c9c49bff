package galneren.entropic.search;

import choco.integer.IntDomainVar;

import galneren.chocoAdd.DoubleHeuristicIntValSelector;
import galneren.entropic.EntropicHeuristic;

public class MinDensityVal extends DoubleHeuristicIntValSelector 
{
	@Override
	public double getHeuristic(IntDomainVar x, int a) {
		// Not negated, so this ranks in the opposite order to MaxDensityVal.
		return EntropicHeuristic.getLogDensityIfAssigned(x,a);
	}
}
