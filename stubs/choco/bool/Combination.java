/* Stand-in for Choco 1.x: base of the boolean combinators, posted over the union of their operands' variables. */
package choco.bool;

import choco.AbstractConstraint;
import choco.ContradictionException;
import choco.integer.IntConstraint;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractIntConstraint;
import choco.util.IntIterator;

import java.util.ArrayList;

public abstract class Combination extends AbstractIntConstraint {
	final AbstractConstraint[] ops;
	final IntDomainVar[] vars;
	/** true: every operand holds; false: at least one does */
	private final boolean conjunction;

	Combination(AbstractConstraint[] ops, boolean conjunction) {
		this.ops = ops;
		this.conjunction = conjunction;
		ArrayList<IntDomainVar> l = new ArrayList<IntDomainVar>();
		for (AbstractConstraint c : ops) {
			IntConstraint ic = (IntConstraint) c;
			for (int i = 0; i < ic.getNbVars(); i++) l.add(ic.getIntVar(i));
		}
		vars = l.toArray(new IntDomainVar[l.size()]);
		problem = ops[0].getProblem();
	}

	static AbstractConstraint[] of(Object[] cs) {
		AbstractConstraint[] r = new AbstractConstraint[cs.length];
		for (int i = 0; i < cs.length; i++) r[i] = (AbstractConstraint) cs[i];
		return r;
	}

	public int getNbVars() { return vars.length; }

	public IntDomainVar getIntVar(int i) { return vars[i]; }

	public Object getVar(int i) { return vars[i]; }

	public boolean isCompletelyInstantiated() {
		for (IntDomainVar v : vars) if (!v.isInstantiated()) return false;
		return true;
	}

	// every change of a variable re-runs the whole filtering at once
	public void awakeOnVar(int idx) throws ContradictionException { propagate(); }

	public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException { propagate(); }

	public void propagate() throws ContradictionException {
		if (conjunction) propagateAll();
		else propagateOne();
	}

	public boolean isSatisfied() { return conjunction ? allSatisfied() : oneSatisfied(); }

	public Boolean isEntailed() { return conjunction ? allEntailed() : oneEntailed(); }

	/** TRUE if every operand is entailed, FALSE if one is disentailed, else null. */
	private Boolean allEntailed() {
		Boolean res = Boolean.TRUE;
		for (AbstractConstraint c : ops) {
			Boolean e = c.isEntailed();
			if (e == null) res = null;
			else if (!e) return Boolean.FALSE;
		}
		return res;
	}

	/** TRUE if one operand is entailed, FALSE if every operand is disentailed, else null. */
	private Boolean oneEntailed() {
		Boolean res = Boolean.FALSE;
		for (AbstractConstraint c : ops) {
			Boolean e = c.isEntailed();
			if (e == null) res = null;
			else if (e) return Boolean.TRUE;
		}
		return res;
	}

	private boolean allSatisfied() {
		for (AbstractConstraint c : ops) if (!((IntConstraint) c).isSatisfied()) return false;
		return true;
	}

	private boolean oneSatisfied() {
		for (AbstractConstraint c : ops) if (((IntConstraint) c).isSatisfied()) return true;
		return false;
	}

	/** Conjunction: every operand is enforced by its own filtering. */
	private void propagateAll() throws ContradictionException {
		for (AbstractConstraint c : ops) enforce(c);
	}

	/**
	 * The operands are not posted (their updates carry no constraint index), so a failure is
	 * charged to the posted combinator.
	 */
	private void enforce(AbstractConstraint op) throws ContradictionException {
		try {
			((IntConstraint) op).propagate();
		} catch (ContradictionException e) {
			throw new ContradictionException(this);
		}
	}

	/** Disjunction: fails when every operand is disentailed, enforces the last one left. */
	private void propagateOne() throws ContradictionException {
		AbstractConstraint open = null;
		int nbOpen = 0;
		for (AbstractConstraint c : ops) {
			Boolean e = c.isEntailed();
			if (e == null) { open = c; nbOpen++; }
			else if (e) return;
		}
		if (nbOpen == 0) fail();
		else if (nbOpen == 1) enforce(open);
	}

	AbstractConstraint[] opposites() {
		AbstractConstraint[] r = new AbstractConstraint[ops.length];
		for (int i = 0; i < ops.length; i++) r[i] = ops[i].opposite();
		return r;
	}

	public String pretty() {
		String op = conjunction ? "and" : "or";
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < ops.length; i++) {
			if (i > 0) sb.append(' ').append(op).append(' ');
			sb.append(ops[i].pretty());
		}
		return sb.append(')').toString();
	}
}
