/*
 * Picks a value for a variable: its smallest value, or in contention mode the value with the
 * lowest contention[value-1], ties going to the smaller value.
 */
package cpmodel.heuristics;

import choco.integer.IntDomainVar;
import choco.integer.search.ValSelector;

public class MyValueSelector implements ValSelector {
	// contention values of the solver (same array as the abstrsolver)
	protected int useContention;
	/**
	 * Indexed by value-1, so domain values start at 1.
	 */
	protected double[] contention;

	public MyValueSelector(double[] c){
		contention=c;
		useContention=1;
	}

	public void setLex(){
		useContention=0;
	}

	public void setCon(){
		useContention=1;
	}

	public int getBestVal(IntDomainVar x){
		int bestval = x.getInf();
		if(useContention==1){
			int vali=bestval;
			do{
				if(contention[vali-1]<contention[bestval-1])
					bestval=vali;
				vali=x.getNextDomainValue(vali);
			}while(vali<=x.getSup());
		}
		return bestval ;
	}


}
