/*
 * Value selector that returns whatever value EntropicHeuristic.getMaxLocalDensityVal picks for the
 * given variable.
 */
package galneren.entropic.search;

import choco.integer.IntDomainVar;
import choco.integer.search.ValSelector;

import galneren.entropic.EntropicHeuristic;

public class MaxLocalDensityVal implements ValSelector
{
	public int getBestVal(IntDomainVar x) {
		return EntropicHeuristic.getMaxLocalDensityVal(x);
	}
}
