package cpmodel.constraints;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractTernIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;
import choco.util.IntIterator;

/**
 * Channels a pair index v0 in [1, sizeA*sizeB] with its components v1 in [1, sizeA] and v2 in [1,
 * sizeB]; with sizeA=3, v0=8 gives v1=2 and v2=3.
 */
public class ModelChannel extends AbstractTernIntConstraint {
	protected int sizeA;
	protected int sizeB;
	
	// v0 = (v2-1)sizeA + v1
	// |v1| = sizeA
	// |v2| = sizeB
	// |v0| = sizeA*sizeB
	//
	// v1 = v0 modulo sizeA, si le reste vaut 0 alors v1 <- sizeA
	// v2 = ceil(v0 / sizeA)
	//
	public ModelChannel(IntDomainVar prod, IntDomainVar first, IntDomainVar second, int sizeA, int sizeB) {
		super(prod, first, second);
		
		this.sizeA = sizeA;
		this.sizeB = sizeB;
		
		// Only the upper bound of v0 is checked; all three domains are assumed to start at 1.
		assert(prod.getSup() == sizeA*sizeB);
	}
	
	/**
	 * Initial propagation replays every value already missing from a domain through awakeOnRem, so
	 * values absent before posting get the same pruning as later removals.
	 */
	public void propagate() throws ContradictionException {
		// traiter chaque valeur absente des domaines de v0, v1 et v2
		// comme une suppression
		
		for(int i=1;i<=sizeA*sizeB;++i) 
			if( ! v0.canBeInstantiatedTo(i) )
				awakeOnRem(0, i);
			
		for(int i=1;i<=sizeA;++i) 
			if( ! v1.canBeInstantiatedTo(i) )
				awakeOnRem(1, i);
		
		for(int i=1;i<=sizeB;++i) 
			if( ! v2.canBeInstantiatedTo(i) )
				awakeOnRem(2, i);
	}
	
	public void awakeOnInf(int idx) throws ContradictionException {
		int k;
		if ( idx == 0 ) {
			// nouvelles bornes inf de v1 et v2 deduites de la borne inf de v0
			
			k = v0.getInf();
			
			// Bound on v1 from the smallest v0: any v0 >= k has v1 >= k-(sizeB-1)*sizeA; with
			// sizeA=3, sizeB=4 and k=11, v1 >= 2.
			v1.updateInf(k-(sizeB-1)*sizeA, cIdx1 );
			// With sizeA=3 and inf(v0)=7, v2 >= ceil(7/3)=3.
			v2.updateInf( (int)Math.ceil((double)k/(double)sizeA), cIdx2);
			
			
		} else if ( idx == 1 ) {
			k = v1.getInf();
			
			// les valeurs de v1 inferieures a k ont disparu
			for (int i=1; i < k; ++i) awakeOnRem(1,i);
		} else {
			// v0 >= (k-1)sizeA + 1
			k = v2.getInf();
			
			v0.updateInf((k-1)*sizeA+1, cIdx0 );
		}
	}
	
	public void awakeOnSup(int idx) throws ContradictionException {
		
		int k;
		if ( idx == 0 ) {
			k = v0.getSup();
			
			// Sound because v1 <= v0 always holds when v2 >= 1.
			v1.updateSup(k, cIdx1);
			// With sizeA=3 and sup(v0)=8, v2 <= ceil(8/3)=3.
			v2.updateSup((int)Math.ceil((double)k/(double)sizeA), cIdx2);
			
		} else if ( idx == 1 ) {
			k = v1.getSup();
			
			// les valeurs de v1 superieures a k ont disparu
			for (int i=k+1; i<=sizeA; ++i) awakeOnRem(1,i);
		} else {
			// v0 <= k sizeA
			k = v2.getSup();
			
			v0.updateSup(k*sizeA, cIdx0 );
		}
	}
	
	public void awakeOnInst(int idx) throws ContradictionException {
		
		if ( idx == 0 ) {
			
			int k = v0.getVal();
			
			// remonter l'info de v0 vers v1...
			int v1val = k % sizeA;
			// A remainder of 0 maps to sizeA because v1 ranges over 1..sizeA; with sizeA=3, v0=6
			// gives v1=3.
			if(v1val == 0) v1val = sizeA;
			
			v1.instantiate(v1val, cIdx1);
			// et v0 vers v2...
			v2.instantiate((int)Math.ceil((double)k/(double)sizeA), cIdx2);
			
		} else if ( idx == 1 ) {
			int k = v1.getVal();
			
			// passer toute la liste v0 et remove toute les val tq : (val-k) modulo sizeA != 0 
			IntIterator it = v0.getDomain().getIterator();
			while(it.hasNext()){
				int v = it.next();
				// Keeps only the v0 values whose remainder matches k; with sizeA=3 and k=2 these
				// are 2, 5, 8, 11.
				if ((v-k) % sizeA != 0)
					v0.removeVal(v, -1);
			}
			
		} else {
			// v0 restreint a [ (k-1)sizeA + 1 ; ksizeA ]
			int k = v2.getVal();
			
			v0.updateInf((k-1)*sizeA+1, cIdx0 );
			v0.updateSup(k*sizeA, cIdx0 );
		}
	}
	
	public void awakeOnRem(int idx, int k) throws ContradictionException {
		
		if ( idx == 0 ) {	//pruneV1
			// reste de k modulo sizeA, ramene dans [1..sizeA]
			// si aucune valeur de v0 n'a plus ce reste, on le retire de v1
			int rest = k % sizeA;
			// Remainder brought into 1..sizeA, the same mapping as in awakeOnInst.
			if (rest == 0) rest = sizeA;
			
			boolean pruneV1 = true;
			// k modulo sizeA est-il toujours dans l'ensemble
			for (int i=0; i < sizeB; ++i)
				if ( v0.canBeInstantiatedTo(i*sizeA+rest) ) {
					pruneV1 = false;
					break;
				}
			if (pruneV1)
				v1.removeVal(rest, cIdx1);
			
			
			// pruneV2
			// si aucune valeur de v0 ne reste dans [ (div-1)sizeA + 1 ; div sizeA ], on retire div de v2
			int div = (int)Math.ceil((double)k/(double)sizeA),
			lb = (div-1)*sizeA+1,
			ub= div*sizeA;
			
			boolean pruneV2 = true;
			for (int i=lb; i<=ub; ++i)
				if (v0.canBeInstantiatedTo(i)) {
					pruneV2 = false; 
					break;
				}
			if (pruneV2)
				v2.removeVal(div, cIdx2);
			
		} else if ( idx == 1 ) {	//pruneV0Mod
			// passer toute la liste v0 et remove toute les val tq : (val-k) modulo sizeA == 0 
			IntIterator it = v0.getDomain().getIterator();
			while(it.hasNext()){
				int v = it.next();
				if ((v-k) % sizeA == 0)
					v0.removeVal(v, -1);
			}
			
			
		} else {	//pruneV0DivK
			// retirer de v0 l'intervalle [ (k-1)sizeA + 1 ; k sizeA ]
			v0.removeInterval((k-1)*sizeA+1,k*sizeA, cIdx0);
		}
	}
	
	
	public String toString(){
		return "model channel : " + v0.getVal() + " = " + v1.getVal() + " + " + (v2.getVal()-1)*sizeA;
	}
	
	
	public boolean isSatisfied() { 
		// Needs all three variables instantiated, since getVal is called on each.
		return v0.getVal() == v1.getVal() + (v2.getVal()-1)*sizeA;
	}
	
	
	/**
	 * Test driver for 3x4: each run enumerates the solutions, which should be the 12 pairs.
	 */
	public static void main(String[] args) {
		for (int seed=0; seed < 200; seed++) {
			Problem pb = new Problem();
			IntDomainVar v0 = pb.makeEnumIntVar("v0", 1, 12),
			v1 = pb.makeEnumIntVar("v0", 1, 3),
			v2 = pb.makeEnumIntVar("v0", 1, 4);
			
			pb.post( new ModelChannel(v0,v1,v2,3,4) );
			
			pb.getSolver().setVarSelector(new RandomIntVarSelector(pb, seed));
			pb.getSolver().setValSelector(new RandomIntValSelector(seed));
			
			pb.solve();
			
			Boolean cont = Boolean.TRUE;
			while(cont == Boolean.TRUE){
				System.out.println(v0.getVal() + " = " + v1.getVal() +" "+ v2.getVal());
				cont = pb.nextSolution();
			}
			System.out.println("nbSol = " + pb.getSolver().getNbSolutions());
		}
	}
	
}
