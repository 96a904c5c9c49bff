/*
 * Treats a conjunction of any number of constraints as one entropic constraint. Densities
 * multiply, so log densities add, and the solution estimate adds the log of the product of the
 * distinct variables' domain sizes.
 */
package galneren.entropic.constraints.reified;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.bool.LargeConjunction;
import choco.integer.IntDomainVar;

import java.util.HashSet;
import java.util.Set;

import galneren.entropic.constraints.EntropicConstraint;

public class EntropicLargeConjunction extends LargeConjunction implements EntropicConstraint
{
	Set<IntDomainVar> varsSet= new HashSet<IntDomainVar>();
	
	public EntropicLargeConjunction(Constraint[] constraints) {
		super(constraints);
		
		// init variables set:
		for(int i=0;i<getNbVars();++i)
			varsSet.add((IntDomainVar)getVar(i));
	}

	/**
	 * A single non-entropic member makes the whole result log 0 (density 1). Example: members with
	 * densities 0.5, 0.4 and 0.5 sum to log 0.1.
	 */
	public double getLogDensity(boolean twoBounds) 
	{				
		// check constraints are entropics:
		for(AbstractConstraint constraint : constraints)
			if(!(constraint instanceof EntropicConstraint))
				return 0.0;


		// p(a and b and c..)= p(a)*p(b)*p(c)...
		double logDensity= 0;
		for(AbstractConstraint constraint : constraints)
			logDensity+= ((EntropicConstraint)constraint).getLogDensity(twoBounds);	

		return logDensity;
	}

	public double getLogNbSolutions(boolean twoBounds) 
	{
		// number of assignments * global constraint density
		return getLogDensity(twoBounds)+getLogNbAssignments();
	}

	/**
	 * Example: distinct variables with domains of sizes 3 and 4 give log 12.
	 */
	public double getLogNbAssignments() 
	{
		// compute number of assignments
		double nbAssignments= 0;
		for(IntDomainVar var : varsSet)
			nbAssignments+= Math.log(var.getDomainSize());

		return nbAssignments;
	}
}
