/*
 * Assignment branching used by the search: going down fixes the chosen variable to the branch
 * value and propagates, going back up removes that value and propagates again, and a
 * ContradictionException from either step is left to the search solver.
 */
package galneren.domwdeg.domwdegMAC;

import choco.ContradictionException;
import choco.branch.VarSelector;
import choco.integer.search.AssignVar;
import choco.integer.search.ValIterator;
import choco.integer.search.ValSelector;
import choco.integer.var.IntDomainVarImpl;

public class DWDAssignVar extends AssignVar {
	
	public DWDAssignVar(VarSelector varsel, ValIterator valitr) {
		super(varsel, valitr);
	}

	public DWDAssignVar(VarSelector varSelector, ValSelector valSelector) {
		super(varSelector, valSelector);
	}
	
	
	public void goDownBranch(Object x1, int v1) throws ContradictionException {
		super.goDownBranch(x1, v1);
        ((IntDomainVarImpl)x1).setVal(v1);
        manager.problem.propagate();
    }

	public void goUpBranch(Object x1, int v1) throws ContradictionException {
        ((DWDIntVarImpl)x1).searchRemVal(v1);
        manager.problem.propagate();
    }
}
