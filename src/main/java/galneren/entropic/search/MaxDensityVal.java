/*
 * Value selector whose score for assigning a to x is the negated log density that
 * EntropicHeuristic reports for that assignment.
 */
package galneren.entropic.search;

import choco.integer.IntDomainVar;

import galneren.chocoAdd.DoubleHeuristicIntValSelector;
import galneren.entropic.EntropicHeuristic;

public class MaxDensityVal extends DoubleHeuristicIntValSelector 
{
	@Override
	public double getHeuristic(IntDomainVar x, int a) {
		return -EntropicHeuristic.getLogDensityIfAssigned(x,a);
	}
}
