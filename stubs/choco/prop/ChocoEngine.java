/* Stand-in for Choco 1.x: the propagation engine; a queue of variable events (delivered to every constraint of the variable but the cause) and a queue of constraints awaiting awake()/propagate(). */
package choco.prop;

import choco.AbstractConstraint;
import choco.ContradictionException;
import choco.Entity;
import choco.integer.IntConstraint;
import choco.integer.IntDomainVar;
import choco.integer.var.IntDomainVarImpl;
import choco.mem.PartiallyStoredIntVector;
import choco.mem.PartiallyStoredVector;
import choco.util.IntIterator;
import java.util.ArrayDeque;

/**
 * Events posted to one variable are merged into a bit mask, and the variable sits in the queue at
 * most once until deliver() clears its fields; the cause index is kept only while every merged
 * event came from the same constraint, otherwise -1 skips no constraint. propagate() first runs
 * the owed awake() calls, then drains every pending variable event before it polls the next
 * constraint. On a contradiction, flushEvents() resets the fields of the queued variables, so none
 * stays marked as queued.
 */
public class ChocoEngine implements PropagationEngine {
    public static final int INF = 1, SUP = 2, INST = 4, REM = 8;

    private final ArrayDeque<IntDomainVarImpl> varQueue = new ArrayDeque<>();
    private final ArrayDeque<AbstractConstraint> constQueue = new ArrayDeque<>();
    private Entity contradictionCause;

    public Entity getContradictionCause() { return contradictionCause; }

    public void setContradictionCause(Entity e) { contradictionCause = e; }

    private void post(IntDomainVar v, int mask, int cIdx) {
        IntDomainVarImpl x = (IntDomainVarImpl) v;
        if (x.evMask == 0) x.evCause = cIdx;
        else if (x.evCause != cIdx) x.evCause = -1;
        x.evMask |= mask;
        if (!x.evQueued) {
            x.evQueued = true;
            varQueue.addLast(x);
        }
    }

    public void postUpdateInf(IntDomainVar v, int constraintIdx) { post(v, INF, constraintIdx); }

    public void postUpdateSup(IntDomainVar v, int constraintIdx) { post(v, SUP, constraintIdx); }

    public void postInstInt(IntDomainVar v, int constraintIdx) { post(v, INST, constraintIdx); }

    public void postRemoveVal(IntDomainVar v, int value, int constraintIdx) {
        IntDomainVarImpl x = (IntDomainVarImpl) v;
        if (x.evNbRemoved == x.evRemoved.length) x.evRemoved = java.util.Arrays.copyOf(x.evRemoved, x.evNbRemoved * 2);
        x.evRemoved[x.evNbRemoved++] = value;
        post(v, REM, constraintIdx);
    }

    /** schedules c: its awake() if init, else its propagate() */
    public void constAwake(AbstractConstraint c, boolean init) {
        if (init) c.needsAwake = true;
        if (!c.inConstQueue) {
            c.inConstQueue = true;
            constQueue.addLast(c);
        }
    }

    /** drops c from the constraint queue (c removed from the problem) */
    public void removeConstraint(AbstractConstraint c) {
        if (c.inConstQueue) {
            constQueue.remove(c);
            c.inConstQueue = false;
        }
    }

    /** runs the queues to a fixpoint; on a contradiction pending events are dropped and it is rethrown */
    public void propagate() throws ContradictionException {
        try {
            // owed awake() calls come first, so the constraints also get the events pending before them
            for (int n = constQueue.size(); n > 0; n--) {
                AbstractConstraint c = constQueue.pollFirst();
                if (c.needsAwake && c.isActive()) {
                    c.inConstQueue = false;
                    c.needsAwake = false;
                    c.awake();
                } else constQueue.addLast(c);
            }
            while (true) {
                IntDomainVarImpl x = varQueue.pollFirst();
                if (x != null) {
                    deliver(x);
                    continue;
                }
                AbstractConstraint c = constQueue.pollFirst();
                if (c == null) break;
                c.inConstQueue = false;
                if (!c.isActive()) continue;
                if (c.needsAwake) {
                    c.needsAwake = false;
                    c.awake();
                } else if (!c.isEntailedFlag()) {
                    ((IntConstraint) c).propagate();
                }
            }
        } catch (ContradictionException e) {
            if (e.getContradictionCause() != null) contradictionCause = e.getContradictionCause();
            flushEvents();
            throw e;
        }
    }

    private void deliver(IntDomainVarImpl x) throws ContradictionException {
        int mask = x.evMask, cause = x.evCause, nbRem = x.evNbRemoved;
        int[] removed = nbRem > 0 ? java.util.Arrays.copyOf(x.evRemoved, nbRem) : null;
        x.evMask = 0;
        x.evCause = -1;
        x.evNbRemoved = 0;
        x.evQueued = false;
        PartiallyStoredVector cs = x.getConstraintVector();
        PartiallyStoredIntVector idx = x.getIndexVector();
        int n = cs.capacity();
        for (int i = 0; i < n; i++) {
            if (i == cause) continue;
            Object o = cs.get(i);
            if (!(o instanceof AbstractConstraint)) continue;
            AbstractConstraint c = (AbstractConstraint) o;
            if (c.needsAwake || c.isEntailedFlag() || !(c instanceof IntConstraint)) continue;
            IntConstraint ic = (IntConstraint) c;
            int vi = idx.get(i);
            if ((mask & INST) != 0) {
                ic.awakeOnInst(vi);
            } else {
                if ((mask & INF) != 0) ic.awakeOnInf(vi);
                if ((mask & SUP) != 0) ic.awakeOnSup(vi);
                if ((mask & REM) != 0) ic.awakeOnRemovals(vi, new ArrayIterator(removed));
            }
        }
    }

    /** true when nothing is pending */
    public boolean isEmpty() { return varQueue.isEmpty() && constQueue.isEmpty(); }

    /** drops the pending variable events and propagate() calls; awake() calls still owed are kept */
    public void flushEvents() {
        for (IntDomainVarImpl x : varQueue) {
            x.evMask = 0;
            x.evCause = -1;
            x.evNbRemoved = 0;
            x.evQueued = false;
        }
        varQueue.clear();
        for (int n = constQueue.size(); n > 0; n--) {
            AbstractConstraint c = constQueue.pollFirst();
            if (c.needsAwake && c.isActive()) constQueue.addLast(c);
            else c.inConstQueue = false;
        }
    }

    private static final class ArrayIterator implements IntIterator {
        private final int[] vals;
        private int i = 0;

        ArrayIterator(int[] vals) { this.vals = vals; }

        public boolean hasNext() { return i < vals.length; }

        public int next() { return vals[i++]; }
    }
}
