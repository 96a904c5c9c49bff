/*
 * Adds solution counting to the choco constraint on v0, v1 and v2 for variables that take the
 * values 0 or 1. getLogNbSolutions does not enumerate domains. It reads which of the three
 * variables are bound, and to what, and returns the log of the number of consistent completions
 * from a nested case table. Density goes through the plugin made by the problem, and each
 * propagation event resets its measure after the inherited filtering.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.TimesXYZ;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * The Times constraint.  Ensures that v0 * v1 = v2
 * 
 */

public class EntropicTimes extends TimesXYZ implements EntropicConstraint {

	//***********************************************************************************
	// CONSTRUCTOR
	//***********************************************************************************
	/**
	 * Constructor. see choco.integer.constraints.TimesXYZ
	 */
	public EntropicTimes(IntDomainVar v0,	IntDomainVar v1, IntDomainVar v2) {
		super(v0,v1,v2);
		hook = ((EntropicProblem)getProblem()).makeConstraintPlugin(this);
	}
	
	//***********************************************************************************
	// ENTROPIC METHODS
	//***********************************************************************************

	public double getLogDensity(boolean worstCase) {
		return  ((EntropicPlugin)hook).getLogDensity(worstCase);
	}
	// Only boolean variables are handled; Integer.MAX_VALUE stands for a variable that is not instantiated
	public double getLogNbSolutions(boolean worstCase) {
		// With v0 = 0 the product is 0, so v2 has no free choice and only an unbound v1 doubles
		// the count.
		switch(v0.getVal()) {
		  case(0): 
			  switch(v1.getVal()) {
			  case(Integer.MAX_VALUE): return Math.log(2);
			  default: return 0;
			  }
		  case(1): 
			  // With v0 = 1, v2 must equal v1. If both are unbound there are 2 completions; if one
			  // is bound it fixes the other.
			  switch(v2.getVal()) {
			  case(Integer.MAX_VALUE): 
				  switch(v1.getVal()) {
					  case(Integer.MAX_VALUE): return Math.log(2);
					  default: return 0;
					  }
			  default: return 0;
			  }
		  case(Integer.MAX_VALUE): 
			  switch(v1.getVal()) {
			  case(0): 
				  switch(v2.getVal()) {
				  // v1 = 0 forces the product to 0. With v2 = 0, v0 is free (2 ways); with v2 = 1
				  // there is no solution; an unbound v2 must become 0 and v0 stays free (2 ways).
				  case(0): return Math.log(2);
				  case(1): return Double.NEGATIVE_INFINITY;
				  case(Integer.MAX_VALUE): return Math.log(2);
				  default: throw new Error("Density for times is only iumplemented for boolean variables");
				  }
			  case(1):  
				  switch(v2.getVal()) {
				  // v1 = 1 makes v2 equal v0, so one free pair gives 2.
				  case(Integer.MAX_VALUE): return Math.log(2);
				  default: return 0;
				  }
			  case(Integer.MAX_VALUE): 
				  switch(v2.getVal()) {
				   // With v0 and v1 both unbound: v2 = 0 allows (0,0), (0,1) and (1,0), giving log
				   // 3; v2 = 1 allows only (1,1), giving log 1 = 0; with all three unbound, v2
				   // follows from the 4 pairs of v0 and v1.
				   case(0): return Math.log(3);
				   case(1): return 0;
				   case(Integer.MAX_VALUE): return Math.log(4);
				   default: return 0;
				  }
			  default: return 0;
			  }
		  // Any bound v0 value other than 0 or 1 ends in an Error.
		  default: throw new Error("Density for times is only iumplemented for boolean variables");	
			  }
	}
	
	public double getLogNbAssignments() {
		return Math.log(v0.getDomainSize())+Math.log(v1.getDomainSize())+Math.log(v2.getDomainSize());
	}

		//***********************************************************************************
		// Propagation methods
		//***********************************************************************************
		
			@Override
			public void propagate() throws ContradictionException {
				super.propagate();
				((EntropicPlugin)hook).resetMeasure();
			}

			@Override
			public void awakeOnInf(int idx) throws ContradictionException {
				super.awakeOnInf(idx);
				((EntropicPlugin)hook).resetMeasure();

			}

			@Override
			public void awakeOnSup(int idx) throws ContradictionException {
				super.awakeOnSup(idx);
				((EntropicPlugin)hook).resetMeasure();

			}

			@Override
			public void awakeOnInst(int idx) throws ContradictionException {
				super.awakeOnInst(idx);
				((EntropicPlugin)hook).resetMeasure();

			}

			@Override
			public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
				super.awakeOnRemovals(idx, deltaDomain);
				((EntropicPlugin)hook).resetMeasure();

			}

			@Override
			public void awake() throws ContradictionException {
				super.awake();
				((EntropicPlugin)hook).resetMeasure();
			}
	
}
