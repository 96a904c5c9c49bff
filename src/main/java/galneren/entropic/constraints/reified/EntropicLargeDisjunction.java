/*
 * Treats a disjunction of any number of constraints as one entropic constraint, taking its density
 * as one minus the chance that every member fails. When built, it registers a plugin with an
 * EntropicProblem.
 */
package galneren.entropic.constraints.reified;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.bool.LargeDisjunction;
import choco.integer.IntDomainVar;

import java.util.HashSet;
import java.util.Set;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicConstraint;

public class EntropicLargeDisjunction extends LargeDisjunction implements EntropicConstraint
{
	/**
	 * Holds the distinct variables across all members, so shared ones count only once in
	 * getLogNbAssignments.
	 */
	Set<IntDomainVar> varsSet= new HashSet<IntDomainVar>();
	
	public EntropicLargeDisjunction(Constraint[] constraints) {
		super(constraints);
		// init variables set:
		for(int i=0;i<getNbVars();++i)
			varsSet.add((IntDomainVar)getVar(i));
		
		// The problem must be an EntropicProblem, or this cast fails.
		hook= ((EntropicProblem)getProblem()).makeConstraintPlugin(this);
	}

	public double getLogDensity(boolean twoBounds) 
	{				
		// check constraints are entropics:
		for(AbstractConstraint constraint : constraints)
			if(!(constraint instanceof EntropicConstraint))
				return 0.0;

		// p(a or b..)= 1-(1-p(a))*(1-p(b))...
		double nonDensity=1;
		// Builds the product of the members' failure chances. Example: densities 0.5 and 0.5 give
		// 0.25, so the method returns log 0.75.
		for(AbstractConstraint constraint : constraints)
			nonDensity*= 1-Math.exp(((EntropicConstraint)constraint).getLogDensity(twoBounds));

		return Math.log(1-nonDensity);
	}

	public double getLogNbSolutions(boolean twoBounds) 
	{
		// number of assignments * global constraint density
		return getLogDensity(twoBounds)+getLogNbAssignments();
	}

	public double getLogNbAssignments() 
	{
		// compute number of assignments
		double nbAssignments= 0;
		for(IntDomainVar var : varsSet)
			nbAssignments+= Math.log(var.getDomainSize());

		return nbAssignments;
	}
}
