/*
 * Integer domain variable with an extra int index that is read and written only through getIdx and
 * setIdx; the index stays zero until setIdx is called.
 */
package cpmodel.chocoext;

import choco.AbstractProblem;
import choco.integer.var.IntDomainVarImpl;

public class IndexedIntVar extends IntDomainVarImpl {

	private int idx;
	
	public IndexedIntVar(AbstractProblem pb, String name, int domainType,
			int min, int max) {
		super(pb, name, domainType, min, max);
	}

	public IndexedIntVar(AbstractProblem pb, String name, int[] sortedValues){
		super(pb, name, sortedValues);
	}
	
	public int getIdx(){
		return idx;
	}
	
	public void setIdx(int idx){
		this.idx = idx;
	}
}
