/*
 * Treats the conjunction of two constraints as one entropic constraint. Its log density is the sum
 * of both parts' log densities, and it reports log 0 (density 1) if either part is not entropic.
 * Its log solution count adds that density to the log of the product of the domain sizes of its
 * distinct variables, which are gathered once at construction.
 */
package galneren.entropic.constraints.reified;

import choco.AbstractConstraint;
import choco.bool.BinConjunction;
import choco.integer.IntDomainVar;

import java.util.HashSet;
import java.util.Set;

import galneren.entropic.constraints.EntropicConstraint;

public class EntropicBinConjunction extends BinConjunction implements EntropicConstraint
{
	/**
	 * Holds the distinct variables of both parts, so a variable shared by the two constraints is
	 * counted only once.
	 */
	Set<IntDomainVar> varsSet= new HashSet<IntDomainVar>();
	
	public EntropicBinConjunction(AbstractConstraint is1, AbstractConstraint is2) {
		super(is1, is2);

		// init variables set:
		for(int i=0;i<getNbVars();++i)
			varsSet.add((IntDomainVar)getVar(i));
	}

	public double getLogDensity(boolean twoBounds) 
	{		
		// check constraints are entropics:
		if(!(const0 instanceof EntropicConstraint && const1 instanceof EntropicConstraint))
			return 0.0;
		
		EntropicConstraint ec1= (EntropicConstraint)const0;
		EntropicConstraint ec2= (EntropicConstraint)const1;

		// p(a and b)= p(a)*p(b)
		return ec1.getLogDensity(twoBounds)+ec2.getLogDensity(twoBounds);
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
