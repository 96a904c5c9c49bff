package galneren.impact;

import choco.integer.IntDomainVar;

/**
 * Interface for impact strategies
 */
public interface IImpactStrategie {

	/**
	 * return the impact of a variable
	 * @param var 
	 * @return the impact of the variable
	 */
	public abstract double getEnumImpactVar(IntDomainVar var);
	
	/**
	 * return the impact of a variable when using range search
	 * @param var 
	 * @return the impact of the variable
	 */
	public double getBoundImpactVar(IntDomainVar var);
	
	/**
	 * Returns the impact of assigning val to var.
	 */
	public double getImpactVal(IntDomainVar var, int val);
	
	/**
	 * Hooks called around propagation of a downward branch and after a failure; o is the branching
	 * object and index the branch.
	 */
	public void doBeforePropagDownBranch(Object o, int index);

	public void doAfterPropagDownBranch(Object o, int index);

	public abstract void doAfterFail(Object o, int index);
}
