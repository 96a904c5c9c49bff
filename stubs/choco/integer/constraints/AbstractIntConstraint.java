/* Stand-in for Choco 1.x: base of the binary, ternary and n-ary integer constraints, with the default event routing. */
package choco.integer.constraints;

import choco.AbstractConstraint;
import choco.ContradictionException;
import choco.integer.IntConstraint;
import choco.util.IntIterator;

public abstract class AbstractIntConstraint extends AbstractConstraint implements IntConstraint {
    // default event routing: bounds -> var, removals -> each removal -> var, var -> later propagate()
    public void propagate() throws ContradictionException { }

    public void awakeOnInf(int idx) throws ContradictionException { awakeOnBounds(idx); }

    public void awakeOnSup(int idx) throws ContradictionException { awakeOnBounds(idx); }

    public void awakeOnBounds(int idx) throws ContradictionException { awakeOnVar(idx); }

    public void awakeOnInst(int idx) throws ContradictionException { awakeOnVar(idx); }

    public void awakeOnRem(int idx, int val) throws ContradictionException { awakeOnVar(idx); }

    public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
        while (deltaDomain.hasNext()) awakeOnRem(idx, deltaDomain.next());
    }

    public void awakeOnVar(int idx) throws ContradictionException { constAwake(false); }

    public void awake() throws ContradictionException { propagate(); }

    public boolean isSatisfied() { return true; }
}
