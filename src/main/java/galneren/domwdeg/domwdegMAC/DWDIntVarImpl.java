/*
 * Integer variable that replaces the domain built by its superclass with a DWD domain, so that
 * domain changes and failures carry constraint indices, and that gives the search a removal entry
 * point.
 */
package galneren.domwdeg.domwdegMAC;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.var.IntDomainVarImpl;

public class DWDIntVarImpl extends IntDomainVarImpl {

	public DWDIntVarImpl(AbstractProblem problem, String name, int type, int inf, int sup) {
		super(problem, name, type, inf, sup);
		// type 1: bounds domain, type 0: bitset domain
		if(type == 1)
            this.domain = new DWDIntervalIntDomain(this,inf,sup);
        else if(type == 0)
            this.domain = new DWDBitSetIntDomain(this,inf,sup);
        else
            throw new Error("type de domain " + type + " inconnu");
	}

	public DWDIntVarImpl(AbstractProblem problem, String name, int[] values) {
		super(problem, name, values);
		this.domain = new DWDBitSetIntDomain(this,values);
	}

	public void searchRemVal(int index) throws ContradictionException {
		// Interval domains use their own removal; any other domain is taken to be a
		// DWDBitSetIntDomain, which both constructors install unless type is 1. The -1 index
		// charges a failure to the problem.
		if (this.domain instanceof DWDIntervalIntDomain) {
			((DWDIntervalIntDomain)this.domain).searchRemoveVal(index,-1);
		} else {
			((DWDBitSetIntDomain)this.domain).searchRemoveVal(index,-1);
		}
	}

}
