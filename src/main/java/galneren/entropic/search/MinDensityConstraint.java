/*
 * Constraint selector that delegates to EntropicHeuristic's min-density lookup over the stored
 * problem and casts the result to AbstractConstraint.
 */
package galneren.entropic.search;

import choco.AbstractConstraint;
import choco.branch.ConstraintSelector;

import galneren.entropic.EntropicHeuristic;
import galneren.entropic.EntropicProblem;

public class MinDensityConstraint implements ConstraintSelector
{
	protected EntropicProblem pb;
	
	public MinDensityConstraint(EntropicProblem pb)
	{
		this.pb= pb;
	}
	
	public AbstractConstraint getConstraint()
	{		
		return (AbstractConstraint)EntropicHeuristic.getMinDensityConstraint(pb);
	}
}
