package galneren.impact.impactMAC;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.search.DoubleHeuristicIntVarSelector;

import galneren.impact.ImpactStrategie;

/**
 * This class implements an Impact-based Variable Ordering
 *
 */
public class ImpactBasedVarSearch extends DoubleHeuristicIntVarSelector {

	protected ImpactStrategie ibs;

	public ImpactBasedVarSearch(AbstractProblem p, ImpactStrategie ibs){
		super(p);
		this.ibs=ibs;
	}
	
	public ImpactBasedVarSearch(IntDomainVar[] vs, ImpactStrategie ibs){
		// This requires a non-empty array, because the problem is taken from vs[0].
		super(vs[0].getProblem());
		this.vars=vs;
		this.ibs=ibs;
	}
	
	public ImpactStrategie getIbs() {
		return ibs;
	}

	

	/**
	 * Compute the heuristic value for v
	 *
	 * @param v the IntDomainVar for which the heuristic value is computed
	 * @return the heuristic value of v
	 */
	public double getHeuristic(IntDomainVar v) throws ContradictionException{
		// Enumerated and bound domains use separate impact measures.
		if(v.hasEnumeratedDomain())
			return ibs.getEnumImpactVar(v);
		return ibs.getBoundImpactVar(v);
	}


}
