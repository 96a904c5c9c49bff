package localsearch.greedy.acogreedy;

import choco.integer.IntDomainVar;
import choco.integer.search.ValSelector;
import choco.util.DisposableIntIterator;

import cpmodel.chocoext.IndexedIntVar;

import java.util.Random;

public class ProbabilisticValueChooser implements ValSelector {

	public float[][] w;
	
	public Random rand;
	
	
	public ProbabilisticValueChooser(float[][] w,Random rand) {
		this.w=w;
		this.rand=rand;
	}

	@Override
	public int getBestVal(IntDomainVar x) {
		// Requires the variable to be an IndexedIntVar whose index is the event's row in w.
		final int evt = ((IndexedIntVar) x).getIdx();
		int[] dom = getDomain(x);
		float[] proba = new float[dom.length];
		float total=0;
		for(int i=0;i<proba.length;i++) {
			// Domain values are 1-based timeslots, hence the -1 column offset. With weights 1 and
			// 3 the probabilities become 0.25 and 0.75.
			proba[i]=w[evt][dom[i]-1];
			total+=proba[i];
		}
		
		for(int i=0;i<proba.length;i++) {
			proba[i]/=total;
		}
		
		return dom[nextInt(proba)];
	}
	
	public int[] getDomain(IntDomainVar x) {
		int[] dom = new int[x.getDomainSize()];
		int cpt=0;
		DisposableIntIterator it = x.getDomain().getIterator();
		while(it.hasNext()) {
			dom[cpt]=it.next();
			cpt++;
		}
		it.dispose();
		return dom;
	}
	/**
	 * successive cumulation of probability until a random number falls into the list
	 * @param distribution the probability of each index
	 * @return the drawn index
	 */
	public int nextInt(float[] distribution) {
		final float rval =rand.nextFloat();
		float cumulProba=0;
		for(int i=0;i<distribution.length;i++) {
			cumulProba+=distribution[i];
			// Float rounding can leave the cumulative total just under 1, so a draw close to 1 that
			// passes every entry takes the last one; only an empty distribution reaches the Error.
			if(cumulProba>=rval || i==distribution.length-1) {
				return i;
			}
		}
		System.out.println("rval: "+rval);
		for(int i=0;i<distribution.length;i++) {
			System.out.println(distribution[i]);
		}
		throw new Error("nextInt for non uniform distribution didn't terminate properly");
		
	}
	/**
	 * rejection method
	 * @param distribution the probability of each index
	 * @return the drawn index
	 */
	public int nextRejectionInt(float[] distribution) {
		int idx;
		float rval;
		do {
			idx=rand.nextInt(distribution.length);
			rval=rand.nextFloat();
			if(rval<=distribution[idx]) {
				return idx;
			}
		}while(true);
	}
	
	/**
	 * Prints how often each index was drawn out of nbTirage draws from nextInt, for comparison
	 * with dist.
	 */
	public void checkNonUniformDist(float[] dist,int nbTirage) {
		int[] nbVal = new int[dist.length];
		for(int i=0;i<nbTirage;i++) {
			nbVal[nextInt(dist)]++;
		}
		for(int i=0;i<nbVal.length;i++) {
			System.out.print(" "+(float)nbVal[i]/nbTirage);
		}
		System.out.println("");
	}

}
