package galneren.impact.impactMAC;

import choco.integer.IntDomainVar;

import galneren.chocoAdd.DoubleHeuristicIntValSelector;
import galneren.impact.ImpactStrategie;

/**
 * This class implements an Impact-based Value Ordering
 * @see ImpactBasedVarSearch
 *
 */
public class ImpactBasedValSearch extends DoubleHeuristicIntValSelector {

	protected ImpactStrategie ibs;
	
	/**
	 * Create an Impact-based Value Selector
	 */
	public ImpactBasedValSearch(ImpactStrategie ibs){
		super();
		this.ibs=ibs;
	}
	
	public ImpactStrategie getIbs() {
		return ibs;
	}
	
 	/**
	 * Compute the heuristic value for v
	 * @param v the IntDomainVar for which the heuristic value is computed
	 * @param a the value of v for which the heuristic value is computed
	 * @return the heuristic value of a for v
	 */
	public double getHeuristic(IntDomainVar v,int a){
		// The value score is taken directly from the impact strategy for value a of v.
		return ibs.getImpactVal(v,a);
	}
	
	

}
