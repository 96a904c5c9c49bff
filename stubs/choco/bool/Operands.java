/* Stand-in for Choco 1.x: shared bookkeeping of the boolean combinators (the union of their operands' variables). */
package choco.bool;

import choco.AbstractConstraint;
import choco.ContradictionException;
import choco.integer.IntConstraint;
import choco.integer.IntDomainVar;

import java.util.ArrayList;

final class Operands {
	final AbstractConstraint[] ops;
	final IntDomainVar[] vars;

	Operands(AbstractConstraint[] ops) {
		this.ops = ops;
		ArrayList<IntDomainVar> l = new ArrayList<IntDomainVar>();
		for (AbstractConstraint c : ops) {
			IntConstraint ic = (IntConstraint) c;
			for (int i = 0; i < ic.getNbVars(); i++) l.add(ic.getIntVar(i));
		}
		vars = l.toArray(new IntDomainVar[l.size()]);
	}

	static AbstractConstraint[] of(Object[] cs) {
		AbstractConstraint[] r = new AbstractConstraint[cs.length];
		for (int i = 0; i < cs.length; i++) r[i] = (AbstractConstraint) cs[i];
		return r;
	}

	boolean allInstantiated() {
		for (IntDomainVar v : vars) if (!v.isInstantiated()) return false;
		return true;
	}

	/** TRUE if every operand is entailed, FALSE if one is disentailed, else null. */
	Boolean allEntailed() {
		Boolean res = Boolean.TRUE;
		for (AbstractConstraint c : ops) {
			Boolean e = c.isEntailed();
			if (e == null) res = null;
			else if (!e) return Boolean.FALSE;
		}
		return res;
	}

	/** TRUE if one operand is entailed, FALSE if every operand is disentailed, else null. */
	Boolean oneEntailed() {
		Boolean res = Boolean.FALSE;
		for (AbstractConstraint c : ops) {
			Boolean e = c.isEntailed();
			if (e == null) res = null;
			else if (e) return Boolean.TRUE;
		}
		return res;
	}

	boolean allSatisfied() {
		for (AbstractConstraint c : ops) if (!((IntConstraint) c).isSatisfied()) return false;
		return true;
	}

	boolean oneSatisfied() {
		for (AbstractConstraint c : ops) if (((IntConstraint) c).isSatisfied()) return true;
		return false;
	}

	/** Conjunction: every operand is enforced by its own filtering. */
	void propagateAll(AbstractConstraint self) throws ContradictionException {
		for (AbstractConstraint c : ops) enforce(self, c);
	}

	/**
	 * The operands are not posted (their updates carry no constraint index), so a failure is
	 * charged to the posted combinator.
	 */
	private static void enforce(AbstractConstraint self, AbstractConstraint op) throws ContradictionException {
		try {
			((IntConstraint) op).propagate();
		} catch (ContradictionException e) {
			throw new ContradictionException(self);
		}
	}

	/** Disjunction: fails when every operand is disentailed, enforces the last one left. */
	void propagateOne(AbstractConstraint self) throws ContradictionException {
		AbstractConstraint open = null;
		int nbOpen = 0;
		for (AbstractConstraint c : ops) {
			Boolean e = c.isEntailed();
			if (e == null) { open = c; nbOpen++; }
			else if (e) return;
		}
		if (nbOpen == 0) self.fail();
		else if (nbOpen == 1) enforce(self, open);
	}

	AbstractConstraint[] opposites() {
		AbstractConstraint[] r = new AbstractConstraint[ops.length];
		for (int i = 0; i < ops.length; i++) r[i] = ops[i].opposite();
		return r;
	}

	String pretty(String op) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < ops.length; i++) {
			if (i > 0) sb.append(' ').append(op).append(' ');
			sb.append(ops[i].pretty());
		}
		return sb.append(')').toString();
	}
}
