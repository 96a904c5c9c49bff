package galneren.domwdeg;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.ContradictionException;
import choco.Entity;
import choco.branch.AbstractIntBranching;
import choco.integer.var.IntDomainVarImpl;
import choco.search.AbstractGlobalSearchLimit;
import choco.search.IntBranchingTrace;
import choco.search.OptimizeWithRestarts;

import galneren.domwdeg.domwdegMAC.DWDConstraintPlugin;

/**
 * An optimization with restarts that increases the weight of the constraints causing failures.
 */

public class DWDOptimizeWithRestarts extends OptimizeWithRestarts {

	/**
	 * Same search loop as DWDBranchAndBound, built on the restart-based optimizer, so failure
	 * weights carry over from one restart to the next.
	 */
	public DWDOptimizeWithRestarts(IntDomainVarImpl objective, boolean minimization) {
		super(objective, minimization);
	}

	  public Boolean nextSolution() {
		    // Snapshot used to decide whether this call produced a new solution.
		    int nbSol = this.nbSolutions;
		    encounteredLimit = null;

		    // The advanced search loop
		    IntBranchingTrace bTrace = null;
		    AbstractIntBranching brancher;
		    AbstractIntBranching b;
		    Object decision;
		    boolean searchCompleted = false;

		      // Only the first call builds a trace from mainGoal; later calls resume from the top
		      // trace with a pending backtrack.
		      if (nextMove == -1) {
		        // Before the first move
		        nextMove = 0;
		          bTrace = new IntBranchingTrace(mainGoal);
		      } else {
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
		              // Tries each chained branching in turn; a null decision from all of them
		              // means every variable is assigned.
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
		                // Stops after recording, and the next call starts by backtracking from
		                // this solution.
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
		              // The world is popped before goUpBranch, so the branching sees the state
		              // from before its move down.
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
		                // During backtracking, only a Constraint that causes the failure gets its
		                // weight raised.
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
		                //we've failed, so we must backtrack
		                nextMove = 1;
		                // As in the backtrack case, only a Constraint that causes the failure gets
		                // its weight raised.
		                Entity contradictionCauseObject = problem.getPropagationEngine().getContradictionCause();
		                if (contradictionCauseObject instanceof Constraint) {
		                    ((DWDConstraintPlugin) ((AbstractConstraint) contradictionCauseObject).getPlugIn()).incWdeg();
		                }
		            }
		            break;
		        }
		      }

		      for (int i = 0; i < limits.size(); i++) {
		        ((AbstractGlobalSearchLimit) limits.get(i)).reset(false);
		      }

		      // Returns TRUE for a new solution, null for a hit limit, and FALSE once search is
		      // complete.
		      if (this.nbSolutions > nbSol) {
		        return Boolean.TRUE;
		      } else {
		        if (isEncounteredLimit()) {
		          return null;
		        } else {
		          return Boolean.FALSE;
		        }
		      }
	 }

	}
