/*
 * Builds the search for a DWDProblem: a plain DWDGlobalSearchSolver when there is no objective,
 * otherwise a restart or branch-and-bound optimizer chosen by the objective's kind. Time and node
 * limits are attached, and a DWDAssignVar goal is set whose default variable ordering is
 * DomOverWdeg.
 */
package galneren.domwdeg.domwdegMAC;

import choco.AbstractProblem;
import choco.Problem;
import choco.Solver;
import choco.integer.IntVar;
import choco.integer.search.IncreasingDomain;
import choco.integer.var.IntDomainVarImpl;
import choco.real.RealVar;
import choco.real.search.RealBranchAndBound;
import choco.real.search.RealOptimizeWithRestarts;
import choco.search.NodeLimit;
import choco.search.TimeLimit;

import galneren.domwdeg.DWDBranchAndBound;
import galneren.domwdeg.DWDOptimizeWithRestarts;
import galneren.domwdeg.DomOverWdeg;

public class DWDSolver extends Solver {

	public DWDSolver(AbstractProblem pb) {
		super(pb);
	}

	public void generateSearchSolver(AbstractProblem prob){
		this.problem = prob;
		if (null == this.objective) {
            // The cast requires the problem to be a DWDProblem.
            solver = new DWDGlobalSearchSolver((DWDProblem) prob);
        } else {
        	if(this.restart){
        		if (this.objective instanceof IntVar) {
        			solver = new DWDOptimizeWithRestarts((IntDomainVarImpl) this.objective, this.doMaximize);
        		} else if (this.objective instanceof RealVar) {
        			solver = new RealOptimizeWithRestarts((RealVar) this.objective, this.doMaximize);
        		}
        	}else{
        		if (this.objective instanceof IntVar) {
        			solver = new DWDBranchAndBound((IntDomainVarImpl) this.objective, this.doMaximize);
        		} else if (this.objective instanceof RealVar) {
        			solver = new RealBranchAndBound((RealVar) this.objective, this.doMaximize);
        		}
        	}
        }
        solver.stopAtFirstSol = this.firstSolution;
        // Both limits come from the solver's timeLimit and nodeLimit fields;
        // DWDGlobalSearchSolver.nextSolution resets them before returning.
        solver.limits.add(new TimeLimit(this.solver, this.timeLimit));
        solver.limits.add(new NodeLimit(this.solver, this.nodeLimit));
        generateGoal(prob);
	}

	protected void generateGoal(AbstractProblem problem) {
		if (this.varIntSelector == null){
			this.varIntSelector = new DomOverWdeg(problem);
		}
		// The IncreasingDomain default applies only when neither a value iterator nor a value
		// selector was set, and an iterator is preferred when both exist.
		if (this.valIntIterator == null && this.valIntSelector == null) {
            this.valIntIterator = new IncreasingDomain();
        }
		if (this.valIntIterator != null) {
            attachGoal(new DWDAssignVar(this.varIntSelector, this.valIntIterator));
        } else {
        	attachGoal(new DWDAssignVar(this.varIntSelector, this.valIntSelector));
        }
	}

}
