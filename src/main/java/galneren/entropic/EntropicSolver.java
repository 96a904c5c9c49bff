/*
 * Picks the search algorithm for an entropic problem from the objective and the restart setting.
 * It then configures that search and attaches its goal.
 */
package galneren.entropic;

import choco.AbstractProblem;
import choco.Solver;
import choco.integer.IntDomainVar;
import choco.integer.var.IntDomainVarImpl;
import choco.real.RealVar;
import choco.search.NodeLimit;
import choco.search.TimeLimit;

import galneren.entropic.solvers.EntropicBandB;
import galneren.entropic.solvers.EntropicGlobalSearchSolver;
import galneren.entropic.solvers.EntropicOptimizeWithRestarts;

public class EntropicSolver extends Solver {

  public EntropicSolver(AbstractProblem f) {
    super(f);
  }

  /** Generate a solver, in charge of performing the search
   *  @param f - The problem to solve
   */
  public void generateSearchSolver(AbstractProblem f) {
    problem = f;

    // An integer objective uses EntropicOptimizeWithRestarts with restarts and EntropicBandB
    // without them. A RealVar objective throws Error in both cases. With no objective, a plain
    // EntropicGlobalSearchSolver is used.
    if(null != objective){
	    if(restart){
	      if(objective instanceof IntDomainVar){
		solver = new EntropicOptimizeWithRestarts((IntDomainVarImpl)objective, doMaximize);
	      }else if(objective instanceof RealVar){
          throw new Error("Variables rÈelles (RealVar) comme objectif non pris en compte par l'entropie");
        }
      }else {
        if(objective instanceof IntDomainVar){
          solver = new EntropicBandB((IntDomainVarImpl)objective, doMaximize);
        }else if(objective instanceof RealVar){
          throw new Error("Variables rÈelles (RealVar) comme objectif non pris en compte par l'entropie");
        }
      }
    }else{
    	solver = new EntropicGlobalSearchSolver(f);
    }
    // These settings are copied after the branch, so whichever search was chosen gets the same
    // stop rule, logging depth, and time and node limits.
    solver.stopAtFirstSol = this.firstSolution;
    solver.setLoggingMaxDepth(loggingMaxDepth);
    solver.limits.add(new TimeLimit(solver, timeLimit));
    solver.limits.add(new NodeLimit(solver, nodeLimit));

    // A pending tempGoal is attached and then cleared, so it serves one generated search only;
    // otherwise a default goal is generated.
    if (null == tempGoal) {this.generateGoal(f);}
    else {this.attachGoal(tempGoal); tempGoal=null;}
  }

}
