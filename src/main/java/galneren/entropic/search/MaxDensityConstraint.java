/*
 * Constraint selector that hands the choice to EntropicHeuristic's max-density lookup over the
 * stored problem and casts the answer to AbstractConstraint.
 */
package galneren.entropic.search;

import choco.AbstractConstraint;
import choco.branch.ConstraintSelector;

import galneren.entropic.EntropicHeuristic;
import galneren.entropic.EntropicProblem;

public class MaxDensityConstraint implements ConstraintSelector
{
	protected EntropicProblem pb;
	
	public MaxDensityConstraint(EntropicProblem pb)
	{
		this.pb= pb;
	}
	
	public AbstractConstraint getConstraint()
	{		
		return (AbstractConstraint)EntropicHeuristic.getMaxDensityConstraint(pb);
	}
}
