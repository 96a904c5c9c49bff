package galneren.domwdeg;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.ContradictionException;
import choco.Entity;
import choco.branch.AbstractIntBranching;
import choco.integer.var.IntDomainVarImpl;
import choco.search.AbstractGlobalSearchLimit;
import choco.search.BranchAndBound;
import choco.search.IntBranchingTrace;

import galneren.domwdeg.domwdegMAC.DWDConstraintPlugin;

/**
 * A branch and bound that raises a constraint's weight each time it causes a failure, which feeds
 * the dom/wdeg heuristic.
 */
public class DWDBranchAndBound extends BranchAndBound {

	public DWDBranchAndBound(IntDomainVarImpl objective, boolean minimization) {
		super(objective, minimization);
	}

	/**
	* Search for the next solution, increasing the weight of the constraints causing failures.
	*/
	public Boolean nextSolution() {
	    // nbSolutions is compared against this snapshot at the end to tell whether this call found
	    // a solution.
	    int nbSol = this.nbSolutions;
	    encounteredLimit = null;

	    // The advanced search loop
	    IntBranchingTrace bTrace = null;
	    AbstractIntBranching brancher;
	    AbstractIntBranching b;
	    Object decision;
	    boolean searchCompleted = false;
	    // nextMove is -1 only before the first call; later calls carry on from the top trace and
	    // begin with the backtrack that was left pending.
	    if (nextMove == -1) {
	      // Before the first move
	      nextMove = 0;
	      bTrace = new IntBranchingTrace(mainGoal);
	    }else{
	      bTrace = topTrace();
	    }
	    // the loop stop when the search is completed
	    while (!searchCompleted) {
	      switch (nextMove) {
	        case 0: {
	          // Select an open branching
	          try {
	            newTreeNode();
	            decision = null;
	            brancher = (AbstractIntBranching) bTrace.getBranching();
	            // Walks the chain of branchings until one returns a decision; if all are
	            // exhausted, decision stays null and the node is a solution.
	            do {
	              b = brancher;
	              decision = b.selectBranchingObject();
	              brancher = (AbstractIntBranching) b.getNextBranching();
	            } while ((decision == null) && (brancher != null));

	            if (decision != null) {
	              // push a new trace
	              bTrace = pushTrace();
	              bTrace.setBranching(b);
	              bTrace.setBranchingObject(decision);
	              bTrace.setBranchIndex(b.getFirstBranch(bTrace.getBranchingObject()));
	              nextMove = 2;
	            } else {
	              // record the solution, stop here and backtrack on the next call
	              recordSolution();
	              // The backtrack is deferred to the next call, so each call returns at most one
	              // solution.
	              nextMove = 1;
	              searchCompleted = true;
	            }
	          } catch (ContradictionException e) {
	            //go to move 1
	            nextMove = 1;
	          }
	          break;
	        }
	        case 1: {
	          // if the first trace has been reach, stop;
	          if (currentTraceIndex < 0) {
	            searchCompleted = true;
	            break;
	          }
	          // Backtrack
	          try {
	            problem.worldPop();
	            endTreeNode();
	            // post a cut constraint (if in dynamic mode)
	            postDynamicCut();
	            bTrace.getBranching().goUpBranch(bTrace.getBranchingObject(), bTrace.getBranchIndex());
	            if (bTrace.getBranching().finishedBranching(bTrace.getBranchingObject(), bTrace.getBranchIndex())) {
	              bTrace = popTrace();
	            } else {
	              bTrace.setBranchIndex(bTrace.getBranching().getNextBranch(bTrace.getBranchingObject(), bTrace.getBranchIndex()));
	              nextMove = 2;
	            }
	          } catch (ContradictionException e) {
	            //go to move 1
	            bTrace = popTrace();

	              // Failures during backtracking add weight only when the cause is a Constraint;
	              // other causes add none.
	              Entity contradictionCauseObject = problem.getPropagationEngine().getContradictionCause();
	              // if the constraint caused a contradiction during propagation, we fetch it and increase its weight
	              if (contradictionCauseObject instanceof Constraint) {
	                  AbstractConstraint c = (AbstractConstraint) contradictionCauseObject;
	                  ((DWDConstraintPlugin) c.getPlugIn()).incWdeg();
	              }
	          }
	          break;
	        }
	        case 2:
	          // Branch down
	          try {
	            problem.getEnvironment().worldPush();
	            bTrace.getBranching().goDownBranch(bTrace.getBranchingObject(), bTrace.getBranchIndex());
	            nextMove = 0;
	          } catch (ContradictionException e) {
	            //go to move 1
	            nextMove = 1;
	              // increase the weight of the constraint that caused the failure, if a constraint did
	              Entity contradictionCauseObject = problem.getPropagationEngine().getContradictionCause();
	              if (contradictionCauseObject instanceof Constraint) {
	                  ((DWDConstraintPlugin) ((AbstractConstraint) contradictionCauseObject).getPlugIn()).incWdeg();
	              }
	          }
	          break;
	      }
	    }

	    // Limits are reset after each call, so their counts apply per solution search.
	    for (int i = 0; i < limits.size(); i++) {
	      ((AbstractGlobalSearchLimit) limits.get(i)).reset(false);
	    }

	    if (this.nbSolutions > nbSol) {
	      return Boolean.TRUE;
	    } else {
	      // null means stopped by a limit; FALSE means the tree has been explored to the end.
	      if (isEncounteredLimit()) {
	        return null;
	      } else {
	        return Boolean.FALSE;
	      }
	    }

	}

}
