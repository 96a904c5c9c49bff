/*
 * Assigns and refutes integer variables during search while feeding the problem's impact strategy.
 * A down branch notifies the strategy, fixes the value and propagates, then notifies it again on
 * success, or calls its failure hook before rethrowing. An up branch only removes the value and
 * propagates, with no strategy call.
 */
package galneren.impact.impactMAC;

import choco.ContradictionException;
import choco.branch.VarSelector;
import choco.integer.IntDomainVar;
import choco.integer.search.AssignVar;
import choco.integer.search.ValIterator;
import choco.integer.search.ValSelector;

import galneren.impact.ImpactStrategie;

/**
 * A classe AssignVar modifier to use IBSInt Variable
 *
 */
public class IBSAssignVar extends AssignVar{

	public IBSAssignVar(VarSelector s, ValSelector vals) {
		super(s, vals);
	}
	
	public IBSAssignVar(VarSelector s, ValIterator vals){
		super(s, vals);
	}
	

//  ---- Redefined method ----

	
	public void goUpBranch(Object variable, int value) throws ContradictionException {
		logUpBranch(variable, value);
		((IntDomainVar) variable).remVal(value);
		manager.problem.propagate();
	}
	
	
	public void goDownBranch(Object variable, int value) throws ContradictionException {
	    logDownBranch(variable, value);
	    
	    ImpactStrategie ibs = ((IBSProblem) manager.problem).getIbs();
	    IntDomainVar x = (IntDomainVar) variable;

	    // Runs before setVal, so the strategy sees the domains as they were before this
	    // assignment.
	    ibs.doBeforePropagDownBranch(variable,value);
	    try {
	        x.setVal(value);	
	        manager.problem.propagate();
	    } catch (ContradictionException e) {
	    	// The failure hook runs before the rethrow, so the strategy records the failed value
	    	// even though the search then backtracks.
	    	ibs.doAfterFail(variable,value);
	    	if (manager.problem.getPropagationEngine().getContradictionCause() != null) {
	            throw new ContradictionException(manager.problem.getPropagationEngine().getContradictionCause());
	        } else {
	            throw new ContradictionException(manager.problem);
	        }
	    }
	    ibs.doAfterPropagDownBranch(variable,value);
	}
	

}
