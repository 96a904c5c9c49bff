/*
 * Builds the default search goal for impact-based search, optionally wrapped in limited
 * discrepancy search with nbd as its discrepancy argument. setLDS must be called before the goal
 * is generated for the wrapping to take effect.
 */
package galneren.impact.impactMAC;

import choco.AbstractProblem;
import choco.Problem;
import choco.Solver;
import choco.integer.search.IncreasingDomain;

import galneren.chocoAdd.LDS;

/**
 * A solver for Impact-based Search
 *
 */
public class IBSSolver extends Solver {

	protected boolean lds=false;
	protected int nbd=0;
	
	public IBSSolver(Problem p) {
		super(p);
	}

	public void setLDS(int nb){
		lds=true;
		nbd=nb;
	}
	
    /**
     * Create a default search goal for integer variables.
     *
     * @param pb is the current problem
     */
    protected void generateGoal(AbstractProblem pb) {
        if (varIntSelector == null) {
        	varIntSelector = new ImpactBasedVarSearch(pb,((IBSProblem) pb).getIbs());
        }
        // A value iterator is only defaulted when no value selector was set; when both are present
        // the iterator wins, as the branch below checks it first.
        if (valIntIterator == null && valIntSelector == null) {
            valIntIterator = new IncreasingDomain();
        }
        if (valIntIterator != null) {
        	if(!lds)
        		attachGoal(new IBSAssignVar(varIntSelector, valIntIterator));
        	else
        		attachGoal(new LDS(pb,new IBSAssignVar(varIntSelector, valIntIterator),nbd));
        } else {
        	if(!lds)
        		attachGoal(new IBSAssignVar(varIntSelector, valIntSelector));
        	else
        		attachGoal(new LDS(pb,new IBSAssignVar(varIntSelector, valIntSelector),nbd));
        	
        }
    }
	
    
	
	
}
