/* Stand-in for Choco 1.x: common part of the two integer domains (events posted to the propagation engine, failures blamed on the cause). */
package choco.integer.var;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.util.DisposableIntIterator;
import java.util.logging.Logger;

public abstract class AbstractIntDomain implements IntDomain {
    protected static Logger logger = Logger.getLogger("choco.integer.var");

    /** owning problem (to reach the propagation engine) */
    protected AbstractProblem problem;

    /** owning variable */
    protected IntDomainVarImpl variable;

    protected AbstractIntDomain(IntDomainVarImpl v) {
        this.variable = v;
        this.problem = v.getProblem();
    }

    /** raw setter of the lower bound (no event, no instantiation) */
    public abstract void updateInf(int v);

    /** raw setter of the upper bound */
    public abstract void updateSup(int v);

    /** reduce the stored domain to {v} (raw) */
    public abstract void restrict(int v);

    /** raw removal of v; true if it was present */
    public abstract boolean remove(int v);

    /** failure blamed on the constraint at index cIdx of the variable, or on the problem */
    protected void fail(int cIdx) throws ContradictionException {
        if (cIdx >= 0 && variable.getConstraint(cIdx) != null)
            throw new ContradictionException(variable.getConstraint(cIdx));
        throw new ContradictionException(problem);
    }

    /** raw instantiation (no event); false if already instantiated to v */
    protected boolean _instantiate(int v) throws ContradictionException {
        return instantiateNoEvent(v, -1);
    }

    protected boolean instantiateNoEvent(int v, int cIdx) throws ContradictionException {
        if (variable.isInstantiated()) {
            if (variable.getVal() != v) fail(cIdx);
            return false;
        }
        if (!contains(v)) fail(cIdx);
        restrict(v);
        variable.value.set(v);
        return true;
    }

    /** raw removal of v with instantiation when one value is left; true if the domain changed */
    protected boolean _removeVal(int v) throws ContradictionException {
        if (!contains(v)) return false;
        if (getSize() == 1) fail(-1);
        if (!remove(v)) return false;
        if (getSize() == 1) variable.value.set(getInf());
        return true;
    }

    public boolean updateInf(int x, int cIdx) throws ContradictionException {
        if (x <= getInf()) return false;
        if (x > getSup()) fail(cIdx);
        updateInf(x);
        if (getInf() > getSup() || getSize() == 0) fail(cIdx);
        int cause = (getInf() == x) ? cIdx : -1;
        if (getInf() == getSup()) {
            instantiate(getInf(), cause);
        } else {
            problem.getPropagationEngine().postUpdateInf(variable, cause);
        }
        return true;
    }

    public boolean updateSup(int x, int cIdx) throws ContradictionException {
        if (x >= getSup()) return false;
        if (x < getInf()) fail(cIdx);
        updateSup(x);
        if (getInf() > getSup() || getSize() == 0) fail(cIdx);
        int cause = (getSup() == x) ? cIdx : -1;
        if (getInf() == getSup()) {
            instantiate(getSup(), cause);
        } else {
            problem.getPropagationEngine().postUpdateSup(variable, cause);
        }
        return true;
    }

    public boolean removeVal(int x, int cIdx) throws ContradictionException {
        if (!contains(x)) return false;
        if (!isEnumerated() && x != getInf() && x != getSup()) return false;
        if (getSize() == 1) fail(cIdx);
        remove(x);
        if (getInf() == getSup()) {
            variable.value.set(getInf());
            problem.getPropagationEngine().postInstInt(variable, -1);
        } else if (x < getInf()) {
            problem.getPropagationEngine().postUpdateInf(variable, -1);
        } else if (x > getSup()) {
            problem.getPropagationEngine().postUpdateSup(variable, -1);
        } else {
            problem.getPropagationEngine().postRemoveVal(variable, x, cIdx);
        }
        return true;
    }

    public boolean removeInterval(int a, int b, int cIdx) throws ContradictionException {
        if (a > b) return false;
        if (a <= getInf()) return updateInf(b + 1, cIdx);
        if (getSup() <= b) return updateSup(a - 1, cIdx);
        if (!isEnumerated()) return false;
        boolean changed = false;
        for (int v = getNextValue(a - 1); v <= b; v = getNextValue(v)) {
            if (removeVal(v, cIdx)) changed = true;
        }
        return changed;
    }

    public boolean instantiate(int v, int cIdx) throws ContradictionException {
        if (instantiateNoEvent(v, cIdx)) {
            problem.getPropagationEngine().postInstInt(variable, cIdx);
            return true;
        }
        return false;
    }

    /** iterator over the current values, each next value read from the domain as it is then */
    public DisposableIntIterator getIterator() {
        return new DisposableIntIterator() {
            int cur = Integer.MIN_VALUE;
            boolean started = false;

            public boolean hasNext() {
                int n = started ? getNextValue(cur) : getInf();
                return n <= getSup() && n != Integer.MAX_VALUE;
            }

            public int next() {
                cur = started ? getNextValue(cur) : getInf();
                started = true;
                return cur;
            }

            public void dispose() { }
        };
    }

    public String toString() {
        if (getSize() == 1) return String.valueOf(getInf());
        if (!isEnumerated() || getSize() == getSup() - getInf() + 1) return "[" + getInf() + ".." + getSup() + "]";
        StringBuilder sb = new StringBuilder("{");
        for (int v = getInf(); v <= getSup(); v = getNextValue(v)) {
            if (sb.length() > 1) sb.append(",");
            sb.append(v);
        }
        return sb.append("}").toString();
    }
}
