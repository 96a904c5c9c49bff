package cpmodel.chocoext;

import choco.Problem;
import choco.integer.IntDomainVar;

import java.util.Arrays;

public class TimeTablingProblem extends Problem{
	
	/**
	 * Both factory methods are overridden so that every variable this problem makes is an
	 * IndexedIntVar; the casts in the make methods depend on this.
	 */
	@Override
	protected IntDomainVar createIntVar(String name, int domainType, int min, int max) {
	     return new IndexedIntVar(this, name, domainType, min, max);
	}

	/**
	  * Creates an enumerated integer variable
	  */
	@Override
	protected IntDomainVar createIntVar(String name, int[] sortedValues) {
	    return new IndexedIntVar(this, name, sortedValues);
	}
	
	/**
	   * Creates an int variable with : <br>
	   *
	   * @param name the name.
	   * @param domainType the domain type.
	   * @param min initial lower bound.
	   * @param max initial upper bound.
	   * @return the created integer variable.
	   */
	  @Override
	  public IntDomainVar makeIntVar(String name,
	                                 int domainType,
	                                 int min, int max) {
	    // The index is set right after the add, so it equals the variable's position in intVars;
	    // moving setIdx before the add would make it one too small.
	    IntDomainVar v = createIntVar(name, domainType, min, max);
	    intVars.add(v);
	    ((IndexedIntVar) v).setIdx(intVars.size()-1);
	    return v;
	  }

	  /**
	   * Creates an enumerated integer variable
	   *
	   * @param name the name.
	   * @param min initial lower bound.
	   * @param max initial upper bound.
	   * @return the created integer variable.
	   */
	  @Override
	  public IntDomainVar makeEnumIntVar(String name,
	                                     int min, int max) {
	      // Domain type 0 is passed here for an enumerated domain, while makeBoundIntVar passes 1.
	      IntDomainVar v = createIntVar(name, 0, min, max);
	      intVars.add(v);
	      ((IndexedIntVar) v).setIdx(intVars.size()-1);
	      return v;
	  }

	  /**
	   * Creates an enumerated integer variable with any initial domain.
	   *
	   * @param sortedValues the values of the domain (a sorted copy is used)
	   * @param name the name.
	   * @return the created integer variable.
	   */
	  @Override
	  public IntDomainVar makeEnumIntVar(String name, int[] sortedValues) {
	    // The caller's array is copied before sorting, so it is never reordered.
	    int[] values = new int[sortedValues.length];
	    System.arraycopy(sortedValues, 0, values, 0, sortedValues.length);
	    Arrays.sort(values);
	    IntDomainVar v = createIntVar(name, values);
	    intVars.add(v);
	    ((IndexedIntVar) v).setIdx(intVars.size()-1);
	    return v;
	  }

	  /**
	   * Creates an bounded integer variable
	   *
	   * @param name the name.
	   * @param min initial lower bound.
	   * @param max initial upper bound.
	   * @return the created integer variable.
	   */
	  @Override
	  public IntDomainVar makeBoundIntVar(String name,
	                                      int min, int max) {
	      IntDomainVar v = createIntVar(name, 1, min, max);
	      intVars.add(v);
	      ((IndexedIntVar) v).setIdx(intVars.size()-1);
	      return v;
	  }
	  
	  /**
	   * Creates an bounded integer variable
	   *
	   * @param name the name.
	   * @param min initial lower bound.
	   * @param max initial upper bound.
	   * @param toAdd weither the variable should be add in the problem.
	   * @return the created integer variable.
	   */
	  @Override
	  public IntDomainVar makeBoundIntVar(String name,
              int min, int max, boolean toAdd) {
		  // When toAdd is false the variable is not put in intVars, and its index stays at the
		  // default 0, which matches the first registered variable.
		  IntDomainVar v = createIntVar(name, 1, min, max);
		  if(toAdd){
			  intVars.add(v);
			  ((IndexedIntVar) v).setIdx(intVars.size()-1);
		  }
		  return v;
	  }
}
