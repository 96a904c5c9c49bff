/* Stand-in for Choco 1.x: an n-ary XCSP constraint checked on its tuples, filtered by forward checking (the last free variable keeps the values that satisfy it). */
package choco.xcsp;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.util.IntIterator;

import org.sat4j.csp.xml.CspInstance.TupleCheck;

public class NaryTupleConstraint extends AbstractLargeIntConstraint {
	protected final TupleCheck check;
	/** position in vars of each scope variable (a variable may occur twice in a scope) */
	protected final int[] pos;

	public NaryTupleConstraint(IntDomainVar[] distinctVars, int[] pos, TupleCheck check) {
		super(distinctVars);
		this.pos = pos;
		this.check = check;
	}

	private boolean holds(int free, int val) {
		int[] t = new int[pos.length];
		for (int i = 0; i < t.length; i++) t[i] = pos[i] == free ? val : vars[pos[i]].getVal();
		return check.holds(t);
	}

	public void propagate() throws ContradictionException {
		int free = -1;
		for (int i = 0; i < vars.length; i++)
			if (!vars[i].isInstantiated()) {
				if (free >= 0) return;
				free = i;
			}
		if (free < 0) {
			if (!holds(-1, 0)) fail();
			return;
		}
		IntDomainVar x = vars[free];
		int[] toRemove = new int[x.getDomainSize()];
		int n = 0;
		for (int a = x.getInf(); a <= x.getSup(); a = x.getNextDomainValue(a))
			if (!holds(free, a)) toRemove[n++] = a;
		for (int i = 0; i < n; i++) x.removeVal(toRemove[i], cIndices[free]);
	}

	// every change of a variable re-runs the whole filtering at once
	public void awakeOnVar(int idx) throws ContradictionException { propagate(); }

	public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException { propagate(); }

	public boolean isSatisfied() { return holds(-1, 0); }

	public String pretty() { return "XCSPTuple" + java.util.Arrays.toString(vars); }
}
