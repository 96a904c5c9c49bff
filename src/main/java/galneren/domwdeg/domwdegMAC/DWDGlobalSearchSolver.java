/*
 * Depth-first search loop that also raises constraint weights: each time going down a branch or
 * refuting one fails, the constraint reported as the contradiction cause gets its weight raised
 * through its DWDConstraintPlugin. nextSolution runs a three-state machine over a stack of
 * branching traces and world saves, and returns at the first new solution or when the stack is
 * exhausted. nextMove keeps its state between calls, so the next call resumes by backtracking from
 * the last solution.
 */
package galneren.domwdeg.domwdegMAC;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.ContradictionException;
import choco.Entity;
import choco.branch.AbstractIntBranching;
import choco.search.AbstractGlobalSearchLimit;
import choco.search.AbstractGlobalSearchSolver;
import choco.search.IntBranchingTrace;

public class DWDGlobalSearchSolver extends AbstractGlobalSearchSolver {

	public DWDGlobalSearchSolver(DWDProblem p) {
		super(p);
	}

	public Boolean nextSolution() {
        int oldSolSize = nbSolutions;
        this.encounteredLimit = null;
        IntBranchingTrace currentTrace = null;
        boolean finished = false;
        // moves: -1 = search not started, 0 = forward, 1 = backtrack, 2 = down branch
        if (this.nextMove == -1) {
            this.nextMove = 0;
            currentTrace = new IntBranchingTrace(mainGoal);
        } else {
        	currentTrace = topTrace();
        }
		while(!finished){
			switch(this.nextMove){
			case 0 :
				try {
					newTreeNode();
					AbstractIntBranching currentGoal = null;
					// Walks the chain of branchings until one selects an object; a null object at
					// the end of the chain means no branching has anything left to decide, so the
					// current node is recorded as a solution.
					AbstractIntBranching goal = (AbstractIntBranching)currentTrace.getBranching();
					Object object;
					do {
						// design the next variable
						currentGoal = goal;
						object = goal.selectBranchingObject();
						goal = (AbstractIntBranching)goal.getNextBranching();
					} while((object == null) && (goal != null)); //Be careful, the two lines must be used to make sure that the object and the goal are referring to the same branching structure !
					if(object != null) {
                        // build a new trace
                        currentTrace = pushTrace();
                        currentTrace.setBranching(currentGoal);
                        currentTrace.setBranchingObject(object);
                        // design the first branch of the variable
                        int curBranchIdx = currentGoal.getFirstBranch(currentTrace.getBranchingObject());
                        currentTrace.setBranchIndex(curBranchIdx);
                        // update move
                        this.nextMove = 2;
                    } else {
                        // nextMove is left at backtrack so that a later call continues with the
                        // next branch.
                        recordSolution();
                        this.nextMove = 1;
                        finished = true;
                    }
				} catch (ContradictionException e) {
					this.nextMove = 1;
				}
				break;
				
			case 1 :
				// A negative trace index means the whole tree has been explored.
				if (this.currentTraceIndex >= 0) {
					// The world popped here is the one pushed in state 2 when this branch was
					// entered, so domains are restored before the branch is refuted.
					try {
	                    // remonte d'un niveau dans l'arbre de recherche
	                    this.problem.worldPop();
	                    endTreeNode();
	
	                    postDynamicCut();
	                    Object currentObject = currentTrace.getBranchingObject();
	
	                    // refute the current branch
	                    currentTrace.getBranching().goUpBranch(currentObject, currentTrace.getBranchIndex());
	                    // With DWDAssignVar the refutation removes the tried value and propagates;
	                    // if more branches remain, the next is taken in state 2, else the level is
	                    // popped and backtracking continues.
	                    if (!currentTrace.getBranching().finishedBranching(currentObject, currentTrace.getBranchIndex())) {
	                    	currentTrace.setBranchIndex(currentTrace.getBranching().getNextBranch(currentObject, currentTrace.getBranchIndex()));
	                        this.nextMove = 2;
	                    } else {
	                        currentTrace = popTrace();
	                    }
	                } catch (ContradictionException e2) {
	                	// A failed refutation exhausts this level too, so it is popped and
	                	// backtracking goes on, after raising the weight of the failing
	                	// constraint; a cause that is not a Constraint raises nothing.
	                	currentTrace = popTrace();
	                	this.nextMove = 1;
	                	Entity contradictionCause = this.problem.getPropagationEngine().getContradictionCause();
						if(contradictionCause instanceof Constraint) {
							DWDConstraintPlugin plugin =
								(DWDConstraintPlugin) ((AbstractConstraint)contradictionCause).getPlugIn();
							plugin.incWdeg();
						}
	                } 
	    		} else {
	    			finished = true;
	    		}
            break;
				
			case 2 :
				// The world is saved first so that state 1 can restore the domains once this
				// branch fails or is finished.
				try {
	                // save the current state of the variables
	                this.problem.getEnvironment().worldPush();
	                Object currentObject = currentTrace.getBranchingObject();
	                currentTrace.getBranching().goDownBranch(currentObject, currentTrace.getBranchIndex());
	                // apres mises a jour : on va choisir une autre variable
	                this.nextMove = 0;
	            } catch (ContradictionException e1) {
	            	this.nextMove = 1;
	            	Entity contradictionCause = this.problem.getPropagationEngine().getContradictionCause();
					if(contradictionCause instanceof Constraint) {
						DWDConstraintPlugin plugin =
							(DWDConstraintPlugin) ((AbstractConstraint)contradictionCause).getPlugIn();
						plugin.incWdeg();
					}
	            }
				break;
			}
		}
		// reinitialise les limites
		for (int iLimit = 0; iLimit < this.limits.size(); iLimit++) {
            AbstractGlobalSearchLimit limit = (AbstractGlobalSearchLimit) this.limits.get(iLimit);
            limit.reset(false);
        }
      //etat de la recherche
        if (this.nbSolutions > oldSolSize) {
            // TRUE for a new solution, null when a limit was hit, FALSE when the tree is
            // exhausted.
            return Boolean.TRUE;
        }
        if (this.isEncounteredLimit()){
           return null;
        }
        return Boolean.FALSE;
	}

}
