/*
 * Wraps another branching to limit discrepancies. Every call is forwarded to the delegate. The
 * only addition is a counter, raised each time an alternative branch is taken. Once the counter
 * reaches maxDiscrepancy, finishedBranching reports true, so no further alternatives are opened.
 * The counter is a StoredInt in a trailing environment, so its value is restored when search
 * backtracks.
 */
package galneren.chocoAdd;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.branch.AbstractIntBranching;
import choco.branch.IntBranching;
import choco.mem.IStateInt;
import choco.mem.trailing.EnvironmentTrailing;
import choco.mem.trailing.StoredInt;
import choco.search.AbstractGlobalSearchSolver;

/**
 * A limited discrepancy search branching wrapping another branching.
 * Each alternative branch taken counts as a discrepancy; once the maximum is
 * reached, no further alternative branches are explored.
 */
public class LDS extends AbstractIntBranching implements IntBranching {

    protected AbstractIntBranching delegate;

    /**
     * Trailed, so an increment made at one node is undone when the solver pops back above that
     * node's world.
     */
    protected IStateInt discrepancyCount;

    protected int maxDiscrepancy;

    /**
     * The cast requires the problem to use an EnvironmentTrailing; any other environment type
     * throws ClassCastException here.
     */
    public LDS(AbstractProblem pb, AbstractIntBranching delegate, int max) {
        this.delegate = delegate;
        discrepancyCount = new StoredInt((EnvironmentTrailing) pb.getEnvironment(), 0);
        maxDiscrepancy = max;
    }

    /**
     * The solver is passed on as well, so the delegate works with the same solver as this wrapper.
     */
    public void setSolver(AbstractGlobalSearchSolver solver) {
        super.setSolver(solver);
        delegate.setSolver(solver);
    }

    public String getDecisionLogMsg(int branchIdx) {
        return "";
    }

    /**
     * Each move to a next branch costs one discrepancy before the delegate chooses the branch.
     */
    public int getNextBranch(Object decision, int currentBranch) {
        discrepancyCount.add(1);
        return delegate.getNextBranch(decision, currentBranch);
    }

    /**
     * Example: with max 0 this always returns true, so only each first branch is followed; with
     * max 2, at most two alternatives are counted.
     */
    public boolean finishedBranching(Object decision, int branchIdx) {
        if (discrepancyCount.get() < maxDiscrepancy) {
            return delegate.finishedBranching(decision, branchIdx);
        } else {
            return true;
        }
    }

    public Object selectBranchingObject() throws ContradictionException {
        return delegate.selectBranchingObject();
    }

    public int getFirstBranch(Object decision) {
        return delegate.getFirstBranch(decision);
    }

    public void goDownBranch(Object decision, int branchIdx) throws ContradictionException {
        delegate.goDownBranch(decision, branchIdx);
    }

    public void goUpBranch(Object decision, int branchIdx) throws ContradictionException {
        delegate.goUpBranch(decision, branchIdx);
    }

}
