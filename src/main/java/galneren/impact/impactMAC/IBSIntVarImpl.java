package galneren.impact.impactMAC;

import choco.Problem;
import choco.integer.var.IntDomainVarImpl;

/**
 * IntVarImpl for IBS
 *
 */
public class IBSIntVarImpl extends IntDomainVarImpl {

	/**
	 * The index starts at -1 until setIndex assigns one, so -1 marks a variable that has not been
	 * indexed yet.
	 */
	public int index;
	
	
	/**
	 * Create a enumerated IntDomainVar
	 */
	public IBSIntVarImpl(Problem pb, String name, int[] values) {
		super(pb, name, values);
		index=-1;
	}
	
	
	/**
	 * Create an IntDomainVar over inf..sup with a domain of the given type
	 */
	public IBSIntVarImpl(Problem pb, String name, int type, int inf, int sup) {
		super(pb,name,type,inf,sup);
		index=-1;
	}
	
	public int getIndex(){
		return index;
	}
	
	public void setIndex(int i){
		index=i;
	}
	

}
