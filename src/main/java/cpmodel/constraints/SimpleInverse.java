/*
 * Posts the equivalence x == i exactly when y == j between two integer variables and keeps both
 * sides in line during search. Removing i from x drops j from y and the reverse, instantiating
 * either side to its key value fixes the other, and bound changes recheck whether a key value is
 * still present. The main method counts all solutions on two 1..5 domains under random variable
 * and value orders.
 */
package cpmodel.constraints;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractBinIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;

public class SimpleInverse extends AbstractBinIntConstraint  {
	
	/**
	 * Key values: i belongs to v0 (x), j to v1 (y).
	 */
	public int i,j;
	
	public SimpleInverse(IntDomainVar x, int i, IntDomainVar y, int j) {
		super(x,y);
		this.i = i;
		this.j = j;
	}

	/**
	 * If i is no longer possible for x, y cannot take j, since y == j would force x == i.
	 */
	public void filterOnV0() throws ContradictionException {
		if( ! v0.canBeInstantiatedTo(i) ) {
			v1.removeVal(j, cIdx1);
		}
		 
	}
	public void filterOnV1() throws ContradictionException {
		if( ! v1.canBeInstantiatedTo(j) ) {
			v0.removeVal(i, cIdx0);
		}
	}
	
	/**
	 * Handles variables already fixed, or already stripped of a key value, before any event
	 * arrives.
	 */
	public void propagate() throws ContradictionException {
		if (v0.isInstantiated()) 
			awakeOnInst(0);
		if (v1.isInstantiated()) 
			awakeOnInst(1);
		
		filterOnV0();
		filterOnV1();
	}

	public void awakeOnRem(int idx, int val) throws ContradictionException {
		if (idx == 0) {
			if ( val == i )
				v1.removeVal(j, cIdx1);
		} else {
			if ( val == j )
				v0.removeVal(i, cIdx0);
		}
		
	}

	public void awakeOnInf(int idx) throws ContradictionException {
		if (idx == 0) 
			filterOnV0();
		else 
			filterOnV1();
		
	}

	public void awakeOnSup(int idx) throws ContradictionException {
		if (idx == 0) 
			filterOnV0();
		else
			filterOnV1();
		
	}

	/**
	 * Only the key value forces the partner; any other value leaves the partner unchanged here.
	 */
	public void awakeOnInst(int idx) throws ContradictionException {
		if (idx == 0) {
			int val = v0.getVal();
			if ( val == i )
				v1.instantiate(j, cIdx1);
			
		} else {
			int val = v1.getVal();
			if ( val == j )
				v0.instantiate(i, cIdx0);
			
		}
		
	}

	public boolean isSatisfied() {
		if( v0.getVal() == i )
			return v1.getVal() == j;
		else if ( v1.getVal() == j )
			return v0.getVal() == i;
		else if( v0.getVal() != i )
			return v1.getVal() != j;
		else if( v1.getVal() != i )
			return v0.getVal() != j;
		
		return false; 
	}
	
	public String toString() {
		return v0 + " == " + i + " <=> " + v1 + " == " + j;
	}
	
	public static void main(String[] args) {
		for(int seed=0; seed < 100; ++seed) {
			Problem pb = new Problem();
			IntDomainVar x = pb.makeEnumIntVar("x", 1, 5);
			IntDomainVar y = pb.makeEnumIntVar("y", 1, 5);
			
			pb.post(new SimpleInverse(x,2,y,3));
			
			pb.getSolver().setVarSelector(new RandomIntVarSelector(pb, seed));
			pb.getSolver().setValSelector(new RandomIntValSelector(seed));
			
			pb.solve();
			
			Boolean cont = Boolean.TRUE;
			while(cont == Boolean.TRUE) {
				System.out.println(x.getVal() + " ? " + y.getVal());
				cont = pb.nextSolution();
			}
			
			System.out.println("nbSol " + pb.getSolver().getNbSolutions());
			// Expected count: 1 pair with x=2 and y=3, plus 4*4=16 pairs with x≠2 and y≠3, gives
			// 17 of the 25 pairs.
			assert pb.getSolver().getNbSolutions() == 17;
		}
	}
}
