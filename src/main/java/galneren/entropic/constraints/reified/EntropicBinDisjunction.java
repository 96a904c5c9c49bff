/*
 * Treats the disjunction of two constraints as one entropic constraint, with its density taken as
 * the chance that at least one part holds. When built, it registers a plugin with the owning
 * problem.
 */
package galneren.entropic.constraints.reified;

import choco.AbstractConstraint;
import choco.bool.BinDisjunction;
import choco.integer.IntDomainVar;

import java.util.HashSet;
import java.util.Set;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicConstraint;

public class EntropicBinDisjunction extends BinDisjunction implements EntropicConstraint
{
	Set<IntDomainVar> varsSet= new HashSet<IntDomainVar>();
	
	public EntropicBinDisjunction(AbstractConstraint is1, AbstractConstraint is2) {
		super(is1, is2);
		
		// init variables set:
		for(int i=0;i<getNbVars();++i)
			varsSet.add((IntDomainVar)getVar(i));
		
		// The constraint's problem must be an EntropicProblem, or this cast fails.
		hook= ((EntropicProblem)getProblem()).makeConstraintPlugin(this);
	}

	
	/**
	 * If either part is not entropic, this reports log 0 (density 1). Example: densities 0.5 and
	 * 0.2 give 1-0.5*0.8=0.6, so the result is log 0.6.
	 */
	public double getLogDensity(boolean onlyTwoBounds) 
	{				
		if(!(const0 instanceof EntropicConstraint && const1 instanceof EntropicConstraint))
			return 0.0;
		
		EntropicConstraint ec1= (EntropicConstraint)const0;
		EntropicConstraint ec2= (EntropicConstraint)const1;

		// p(a Or b)= 1-(1-p(a))*(1-p(b))
		return Math.log(1-(1-Math.exp(ec1.getLogDensity(onlyTwoBounds))) *
						  (1-Math.exp(ec2.getLogDensity(onlyTwoBounds))));
	}

	public double getLogNbSolutions(boolean onlyTwoBounds) 
	{
		// number of assignments * global constraint density
		return getLogDensity(onlyTwoBounds)+getLogNbAssignments();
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
