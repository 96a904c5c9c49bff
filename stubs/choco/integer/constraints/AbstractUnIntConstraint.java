/* Stand-in for Choco 1.x: base of the unary integer constraints x op c (v0, cste). */
package choco.integer.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;

public abstract class AbstractUnIntConstraint extends AbstractIntConstraint {
    protected IntDomainVar v0;

    protected int cste;

    /** index of this constraint in v0, -1 until posted */
    protected int cIdx0 = -1;

    public AbstractUnIntConstraint(IntDomainVar x, int c) {
        v0 = x;
        cste = c;
        if (x != null) problem = x.getProblem();
    }

    public int getConstraintIdx(int i) { return cIdx0; }

    public void setConstraintIdx(int i, int idx) { cIdx0 = idx; }

    // a bound move or an instantiation filters at once; an inner removal changes nothing
    public void awakeOnVar(int idx) throws ContradictionException { propagate(); }

    public void awakeOnRem(int idx, int val) throws ContradictionException { }

    public int getNbVars() { return 1; }

    public IntDomainVar getIntVar(int i) { return v0; }
}
