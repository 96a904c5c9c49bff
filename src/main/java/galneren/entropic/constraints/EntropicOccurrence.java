/*
 * Counts the solutions of an occurrence constraint in which the last variable bounds how many of
 * the other variables equal cste. The other variables fall into three groups. Closed variables can
 * no longer take cste and add their full domain. Variables already bound to cste add nothing. Open
 * variables can still take cste, and their count comes from computeBeta, a memoised recursion on
 * how many of them take cste. getLogNbSolutions refills openVars and dynProgTable before
 * computeBeta reads them, so both hold valid data only during one call. Each propagation event
 * resets the plugin's measure after the inherited filtering.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.global.Occurrence;
import choco.integer.IntDomainVar;
import choco.util.IntIterator;

import java.util.ArrayList;
import java.util.List;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * The Occurrence constraint, able to estimate the number of its solutions
 * by dynamic programming over the variables that may still take the counted value.
 */
public class EntropicOccurrence extends Occurrence implements EntropicConstraint {

	//***********************************************************************************
	// CONSTRUCTOR
	//***********************************************************************************
	
	/**
	 * Constructor. see choco.global.Occurrence
	 */
	public EntropicOccurrence(IntDomainVar[] variables,int y, boolean strict, boolean atLeast) {
		super(variables, y, strict, atLeast);
		hook = ((EntropicProblem)getProblem()).makeConstraintPlugin(this);
	}

	
	//***********************************************************************************
	// Begin Entropic Constraint method
	//***********************************************************************************
	
	
	public double getLogDensity(boolean worstcase) {
		return  ((EntropicPlugin)hook).getLogDensity(worstcase);
	}

   public  long[][] dynProgTable;   //cache of the dynamic programming
   public List<IntDomainVar> openVars = new ArrayList<IntDomainVar>();
	
	/**
	 * Returns the log of the number of solutions of the constraint, computed
	 * by dynamic programming over the open variables.
	 */
	public double getLogNbSolutions(boolean worstcase) {
		// The last variable bounds the sum: its sup caps k and its inf sets the smallest k added
		// in the loop below.
		IntDomainVar stateVar = vars[getNbVars()-1];
		// getOpenVars must run first, because it refills openVars, which initDynProg and
		// computeBeta size and read.
		double  closedLogSize = getOpenVars();
		
		// k is the largest number of open variables that may still take cste, after subtracting
		// the counter nbSure kept by Occurrence. A negative k means no count is reachable, so
		// there is no solution.
		int k = Math.min(stateVar.getDomain().getSup(),nbPossible.get())-nbSure.get();
		
		if ( k<0){ 
			return Double.NEGATIVE_INFINITY;
		}
		
		// With no open variable, the closed domains make up the whole count; variables bound to
		// cste contribute log 1 = 0.
		if ( openVars.isEmpty()){ 
			return closedLogSize;
		}
		
		// The table is cleared on every call, because its entries depend on the current open
		// variables.
		initDynProg(openVars.size(),k);
		
		long nbsolc = 0;
		int kmax =k;
		// Adds the counts for each number of open variables taking cste, within the last
		// variable's bounds shifted by nbSure. Example: 3 open variables of size 2 with k from 0
		// to 1 give beta(0,0) = 1 and beta(0,1) = 3, so the total is 4.
		k= Math.max(0,stateVar.getInf()-nbSure.get());
		while (k <=kmax ){
			nbsolc += computeBeta(0,k);
			k++;
		}
		if (nbsolc>0)
			return closedLogSize+Math.log(nbsolc);
		else
			return closedLogSize+Math.log(Long.MAX_VALUE);
	}

	private void showDynProgTable(int nbcols) {
		for (int k=0;k<=nbcols; k++){
			System.out.print("line k = "+k+" [\t");
			for (int x=0;x<openVars.size(); x++){
				System.out.print(dynProgTable[x][k] + "\t");
			}
			System.out.println("]");
		}
	}

	//POSITION VAR, NbNonSelectedDifferentValue(Y)
	private void initDynProg(int openvarsize, int k) {
		if (openvarsize<0) return;
		// The table is reallocated only when it is too small for the open variables or for k, and
		// its rows are sized for all variables.
		if ((dynProgTable==null)||
			(dynProgTable.length < openvarsize)	||
			(dynProgTable[0].length < k+1)	  ){
			dynProgTable = new long[getNbVars()][k+1];
		}
		for (int x=0;x< openvarsize; x++){
			for (int y=0;y<= k; y++){
				    // -9999 marks an entry as not yet computed; computeBeta reuses only entries
				    // that are 0 or more.
				    dynProgTable[x][y]=-9999;
			}
		}
	}
	
	private double getOpenVars() {
		// The last variable is left out because it bounds the count and is not one of the counted
		// variables.
		int last = getNbVars()-2;
		openVars.clear();
		double closedLogSize =0;
		for (int i=0;i<=last; i++){
			// Variables that cannot take cste add their domain size to the closed count. Variables
			// already bound to cste add nothing. All others are open.
			if (!vars[i].canBeInstantiatedTo(cste)){
				closedLogSize+=Math.log(vars[i].getDomainSize());
			}else if(!vars[i].isInstantiatedTo(cste)){
					openVars.add(vars[i]);
			}
		}
		return closedLogSize;
	}

	  // Number of assignments of the open variables from index x on where y of them take the counted value
	  public long computeBeta(int x, int y){
		  int nbLines = openVars.size();
		  long result = 0;
		  int nbAllowedValues=1;
		  
		  if (x>=nbLines){return 1;}
		  if (dynProgTable[x][y]>=0) return dynProgTable[x][y];
		  nbAllowedValues = openVars.get(x).getDomainSize();
		  if (y == (nbLines - x)) {
			  result =1; 
		  }else if (y==0){
			  // With y at 0 every remaining variable avoids cste, so beta(x,0) is the product of
			  // (size - 1) over the remaining variables.
			  result = (nbAllowedValues-1)*computeBeta(x+1,y);
		  }else{
			  result = computeBeta(x+1,y-1)+(nbAllowedValues-1)*computeBeta(x+1,y);
		  }
		  dynProgTable[x][y]= result;
		  return dynProgTable[x][y];
	  }

	private double logSum(double a, double b) {
	return 	Math.log(Math.exp(a)+Math.exp(b));
}

	/**
	 * Computes log(#number of assignments in the domain of the variables)
	 * @return
	 */
	
	public double getLogNbAssignments() {
		double result = 0.0;
		for (IntDomainVar var : vars) {
			result+=Math.log(var.getDomainSize());
		}
		return result;
	}

	
	
	/**
	 * Factorial: fact(n,low) = (n) *....* (low+1)
	 * @param n
	 * @param low
	 * @return	(n) *....* (low+1) with fact(n,n)=1
	 * @throws IllegalArgumentException if n < low
	 */
	private static long fact(int n, int low){
		if(n<low) throw new IllegalArgumentException("fact("+n+","+low+")");
		if(n==low) return 1;
		return n*fact(n-1,low);
	}
	
	private static long fact(int n){
		if(n==0) return 1;
		return fact(n,0);
	}
	
	private static long binomial(int n, int k){
		if(k>n || k<0 || n<0){
			throw new IllegalArgumentException();
		}
		if(2*k<n) return binomial(n,n-k); //Using symmetry
		return (fact(n,k)/fact(n-k));
	}
	
	@Override
	public String toString() {
		String str = "Occurence(";
		for (int i = 0; i< vars.length;i++) {
			str+=vars[i].toString()+" ";
		}
		str+=")";
		return str;
	}

	//***********************************************************************************
		// Propagation methods
		//***********************************************************************************
		
			@Override
			public void propagate() throws ContradictionException {
				super.propagate();
				((EntropicPlugin)hook).resetMeasure();
			}

			@Override
			public void awakeOnInf(int idx) throws ContradictionException {
				super.awakeOnInf(idx);
				((EntropicPlugin)hook).resetMeasure();

			}

			@Override
			public void awakeOnSup(int idx) throws ContradictionException {
				super.awakeOnSup(idx);
				((EntropicPlugin)hook).resetMeasure();

			}

			@Override
			public void awakeOnInst(int idx) throws ContradictionException {
				super.awakeOnInst(idx);
				((EntropicPlugin)hook).resetMeasure();

			}

			@Override
			public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
				super.awakeOnRemovals(idx, deltaDomain);
				((EntropicPlugin)hook).resetMeasure();

			}

			@Override
			public void awake() throws ContradictionException {
				super.awake();
				((EntropicPlugin)hook).resetMeasure();
			}
}
