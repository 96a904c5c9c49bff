/*
 * Branch-and-bound optimizer on top of EntropicOptimize: each new tree search initialises the
 * objective bounds and calls reset(true) on every search limit, and each end of search calls
 * reset(false) on them.
 */
package galneren.entropic.solvers;

import choco.integer.var.IntDomainVarImpl;
import choco.search.AbstractGlobalSearchLimit;

public class EntropicBandB extends EntropicOptimize {

	public EntropicBandB(IntDomainVarImpl target, boolean maximize) {
		super(target, maximize);
	}
	
	public void newTreeSearch() {
		initBounds();
		for (int i = 0; i < limits.size(); i++) 
			((AbstractGlobalSearchLimit) limits.get(i)).reset(true);
	}
	
	public void endTreeSearch() {
		for (int i = 0; i < limits.size(); i++) 
			((AbstractGlobalSearchLimit) limits.get(i)).reset(false);

		if (problem.feasible == Boolean.TRUE || problem.feasible == Boolean.FALSE) {}
	}

}
