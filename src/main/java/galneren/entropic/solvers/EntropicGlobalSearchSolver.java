/*
 * Depth-first search that stops at each solution and can resume on the next call from a stack of
 * branching traces. A state machine in nextSolution drives it: move 0 picks the next branching
 * object or records a solution, move 2 pushes a world and goes down the chosen branch, and move 1
 * pops a world and either takes the next branch or backtracks. nextMove and the trace stack
 * persist between calls, and nextMove set to -1 restarts the search from the main goal.
 */
package galneren.entropic.solvers;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.Solver;
import choco.branch.AbstractIntBranching;
import choco.search.AbstractGlobalSearchLimit;
import choco.search.AbstractGlobalSearchSolver;
import choco.search.IntBranchingTrace;

public class EntropicGlobalSearchSolver extends AbstractGlobalSearchSolver {

	public EntropicGlobalSearchSolver(final AbstractProblem p) {
		super(p);
	}
	
	public Boolean nextSolution() {

		// Solution count on entry; comparing it at the end tells whether this call found a
		// solution.
		int baseSol = nbSolutions;
		
		encounteredLimit = null;
		IntBranchingTrace tr = null;
		boolean end = false;

		//entering: nextMove == -1 iff reset of solver
		if (nextMove == -1) {
			nextMove = 0;
			tr = new IntBranchingTrace(mainGoal);
		}
		else
			tr = topTrace();

		
		AbstractIntBranching b;
		while (!end) {
			switch (nextMove) {
				case 0:
					//Find next Object
					try {
						newTreeNode();
						b = (AbstractIntBranching) tr.getBranching();
						AbstractIntBranching current;
						Object branchingObject;

						// look for the first branching that still has an object to branch on
						do {
							current = b;
							branchingObject = current.selectBranchingObject();
							b = (AbstractIntBranching) current.getNextBranching();
						} while (branchingObject == null && b != null);


						if (branchingObject != null) 
						{
							tr = pushTrace();
							tr.setBranching(current);
							tr.setBranchingObject(branchingObject);
							tr.setBranchIndex(current.getFirstBranch(tr.getBranchingObject()));
							// Integer.MAX_VALUE means there is no branch to take, so the new trace
							// is dropped and the search backtracks.
							if (tr.getBranchIndex() == Integer.MAX_VALUE)
							{
								tr = popTrace();
								nextMove = 1;
							}
							else
								nextMove = 2;
						}
						else {
							// nextMove stays 1, so the next call backtracks from this solution
							// instead of recording it again.
							recordSolution();
							nextMove = 1;
							end = true;
						}
					} catch (ContradictionException ce) {
						nextMove = 1;
					}
					break;
				case 1:
					// An empty trace stack means the whole tree has been explored.
					if (currentTraceIndex < 0)
						end = true;
					else {
						try {
							// Undoes the last descent before the branching moves up; a
							// contradiction here closes this trace as well.
							problem.worldPop();
							problem.propagate();
							endTreeNode();
							
							postDynamicCut();
							
							tr.getBranching().goUpBranch(tr.getBranchingObject(), tr.getBranchIndex());
							Solver.flushLogs();
					    	
							if (!(tr.getBranching().finishedBranching(tr.getBranchingObject(), tr.getBranchIndex()))) {
								tr.setBranchIndex(tr.getBranching().getNextBranch(tr.getBranchingObject(), tr.getBranchIndex()));
								if (tr.getBranchIndex() == Integer.MAX_VALUE)
								 {
									tr = popTrace();
									nextMove = 1;
								}
								else
									nextMove = 2;
							}
							else {
								tr = popTrace();
								nextMove = 1;
							}
						} catch (ContradictionException ce) {
							tr = popTrace();
							nextMove = 1;
						}
					}
					break;
				case 2:
					try {
						// Each descent saves a world so that move 1 can restore it.
						problem.getEnvironment().worldPush();
						tr.getBranching().goDownBranch(tr.getBranchingObject(), tr.getBranchIndex());
						nextMove = 0;
					} catch (ContradictionException ce) {
						nextMove = 1;
					}
					break;
			}
		}

		for (int i = 0; i < limits.size(); i++) {
			((AbstractGlobalSearchLimit) limits.get(i)).reset(false);
		}

		// Returns TRUE on a new solution, null if a search limit stopped the run, and FALSE when
		// the tree is exhausted.
		if (nbSolutions > baseSol)
		  return Boolean.TRUE;
		else
		  return (isEncounteredLimit() ? null : Boolean.FALSE);

	}

}
