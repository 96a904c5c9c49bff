package cpmodel.constraints;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;

/**
 * Forbids every variable taking one and the same value; acts only once at most one variable is
 * still free.
 */
public class NotAllEqual extends AbstractLargeIntConstraint {
	
	/**
	 * Constructor
	 * @param vars
	 */
	public NotAllEqual(IntDomainVar[] vars ) {
		super(vars);
	}
	
	/**
	 * Seek for supports or consistency
	 * @throws ContradictionException 
	 */
	public void filter() throws ContradictionException {
		// cas dégénéré, 1 SEULE variable est libre ou toute les var sont initialisé
		
		int firstValueFound = Integer.MIN_VALUE, nbUnInstantiated = 0, freeVar = -1;
		boolean filtering = true;
		// The loop stops once two free variables are seen, since nothing can be pruned then.
		for (int i = 0 ; (i<vars.length) && (nbUnInstantiated <= 1); ++i){
			if(vars[i].isInstantiated()){
				int val=vars[i].getVal();
				// Integer.MIN_VALUE marks that no value is recorded yet, so a variable really
				// fixed to MIN_VALUE is not told apart.
				if(firstValueFound == Integer.MIN_VALUE){
					firstValueFound = val;
				} else {
					if (val != firstValueFound){
						filtering = false;
						// Two different fixed values satisfy the constraint for good, so it is
						// marked entailed.
						this.setEntailed();
						break;
					}
				}
			} else {
				nbUnInstantiated++;
				freeVar = i;
			}
		}
		
		// All variables fixed to one value breaks the constraint.
		if((nbUnInstantiated == 0)&&(filtering)) 
			fail();
		
		// Only one free variable is left and the rest are equal, so it must avoid their shared
		// value.
		if((nbUnInstantiated == 1)&&(filtering))
			vars[freeVar].removeVal(firstValueFound, cIndices[freeVar]);
	}
	
	/**
	 * Initial filtering
	 * @throws ContradictionException 
	 */
	public void propagate() throws ContradictionException {
		filter();
	}
	
	/**
	 * awakeOnInf (int x);
	 * x -- the index of the variable that is revised
	 */
	public void awakeOnInf(int idx) throws ContradictionException { }
	
	/**
	 * awakeOnSup (int x);
	 */
	public void awakeOnSup(int idx) throws ContradictionException { }
	
	/**
	 * awakeOnInst (int x);
	 * @throws ContradictionException 
	 */
	public void awakeOnInst(int idx) throws ContradictionException { filter(); }
	
	/**
	 * awakeOnRem (int x, int val);
	 */
	public void awakeOnRem(int idx, int x) throws ContradictionException { }
	
	/**
	 * isSatisfied
	 */
	public boolean isSatisfied() {
		throw new Error("isSatisfied of NotAllEqual normaly not called");
	}
	
	
	public static void main(String[] args) {
		for (int i=0; i < 100; ++i) {
			Problem pb = new Problem();
			IntDomainVar[] vs = pb.makeEnumIntVarArray("tab", 5, 0, 2);
			pb.post( new NotAllEqual(vs) );
			
			pb.getSolver().setVarSelector(new RandomIntVarSelector(pb, i));
			pb.getSolver().setValSelector(new RandomIntValSelector(i));
			
			pb.solveAll();
			
			System.out.println("nb sol " + pb.getSolver().getNbSolutions());
			
		}
		
	}
}
