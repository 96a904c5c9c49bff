package galneren.impact;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import java.util.ArrayList;

import galneren.impact.impactMAC.IBSIntVarImpl;

/**
 * Class to keep tracks of impacts 
 */
public class ImpactStorage {
	/**
	 * Values of variable i are stored at blocks[i] + (val - offsets[i]), e.g. offset 2 and block 5
	 * put value 4 at cell 7.
	 */
	public int[] offsets; // smallest initial value of each enumerated domain
	public int[] sizes; // size of variable domains. This is useful so that for each value of each var, I can have an index in a vector
	public int[] blocks; // start address of each variable's block of values
	public AbstractProblem pb;

	/**
	 * This copy shares the three arrays with o and leaves pb unset.
	 */
	public ImpactStorage(ImpactStorage o) {
		this.offsets = o.offsets;
		this.sizes = o.sizes;
		this.blocks = o.blocks;
	}
	
	public ImpactStorage(AbstractProblem pb, ArrayList sVars) {
		this.pb = pb;
		offsets = new int[sVars.size()];
		sizes = new int[sVars.size()];
		blocks = new int[sVars.size()];
		// This line fails with an empty variable list, since blocks has length zero.
		blocks[0] = 0;
		for (int i = 0; i < sVars.size(); i++) {
			IntDomainVar var = (IntDomainVar) sVars.get(i);
			((IBSIntVarImpl) var).setIndex(i);
			if (var.hasEnumeratedDomain()) {
				offsets[i] = var.getInf(); // we are using absolute values, so all values will be from offset to sup (as they can)
				sizes[i] = var.getSup()-var.getInf()+1;
			}
			else { // bound domains: a single cell
				offsets[i] = 0;
				sizes[i] = 1;
			}
			if (i > 0)
				blocks[i] = blocks[i-1]+sizes[i-1];
		}	
	}
	
	/**
	 * The product of domain sizes is kept in a double because it overflows int on modest problems.
	 */
	public double computeCurrentTreeSize() {
		double res = 1;
		for (int i = 0; i < pb.getNbIntVars(); i++) 
			res *= ((IntDomainVar) pb.getIntVar(i)).getDomainSize();
		return res;
	}

	// NB: size = 1 for bounds
	public int getChoiceAddress(IntDomainVar var, int val) {
		int intrVarIdx = ((IBSIntVarImpl) var).getIndex();
		return blocks[intrVarIdx]+(val-offsets[intrVarIdx]);
	}
	
	/**
	 * Only currentPosition + val is used; the other parameter has no effect.
	 */
	public int getChoiceAddress(int intrVarIdx, int currentPosition, int val) {
		return currentPosition+val;
	}
}
