/*
 * Estimates how many assignments of two rows x and y, each of n variables, satisfy a lexicographic
 * order, strict or not, by working from the last position back to the first. At each position it
 * combines pairs where x is below y, which leave all later positions free, with pairs where they
 * match, which defer to the count already found for the next position. Density is taken from the
 * plugin, and each propagation event resets the plugin's measure after the inherited filtering.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.global.Lex;
import choco.integer.IntDomainVar;
import choco.integer.var.IntDomain;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

public class EntropicLex extends Lex implements EntropicConstraint {

	//***********************************************************************************
	// CONSTRUCTOR
	//***********************************************************************************
	
	/**
	 * Lexicographic ordering constraint.
	 * @param vars
	 */
	public EntropicLex(IntDomainVar[] vars, int offset, boolean strict) {
		super(vars, offset, strict);
		hook = ((EntropicProblem)getProblem()).makeConstraintPlugin(this);
	}


	//***********************************************************************************
	// ENTROPIC METHODS
	//***********************************************************************************

	public double getLogDensity(boolean worstCase) {
		return  ((EntropicPlugin)hook).getLogDensity(worstCase);
	}
	
	public double getLogNbSolutions(boolean worstCase) {
		double[] sol = new double[n];

		// At the last position only x below y counts, plus matching pairs when the order is not
		// strict.
		sol[n-1] = getNbSolXLessThanY(x[n-1],y[n-1]);
		if (!strict){
			sol[n-1] += getNbSolXEqualY(x[n-1], y[n-1]);
		}
		// nb_precedent holds the number of unconstrained assignments of every position after i.
		double nb_precedent = x[n-1].getDomainSize()*y[n-1].getDomainSize();
		for (int i = n-2; i >=0 ; i--) {
			double egal = getNbSolXEqualY(x[i], y[i]);
			double inf = getNbSolXLessThanY(x[i],y[i]);
			// sol[i] = (assignments of later positions) × (pairs with x[i] below y[i]) + (matching
			// pairs) × sol[i+1]. Example with n = 2 and domains {0,1}, where each position has 1
			// pair below and 2 matching pairs, not strict: sol[1] = 1 + 2 = 3, nb_precedent = 4,
			// sol[0] = 4×1 + 2×3 = 10.
			sol[i] = nb_precedent*inf+ egal*sol[i+1];
			nb_precedent*= x[i].getDomainSize()*y[i].getDomainSize();
			if (nb_precedent<0)throw new Error("Overflow within the computation of Lex Density");
		}
		// sol[0] covers all n positions, so its log is the log of the full count.
		return Math.log(sol[0]);
	}
	
	/**
	 * Counts pairs (a, b) with a from x's domain, b from y's domain and a < b. For each y value b,
	 * taken in increasing order, j moves forward over the x values below b, so subtotal is the
	 * number of x values below b and is added once per b. Example: x {1,2,5} and y {2,4,6} give 1
	 * + 2 + 3 = 6.
	 */
	public int getNbSolXLessThanY(IntDomainVar x , IntDomainVar y){
		int value = 0;
		int subtotal = 0;
		int min = Math.max(y.getInf(),x.getInf()+1);
		IntDomain domY = y.getDomain();
		IntDomain domX = x.getDomain();
		// Starts at the first y value that is at least min; smaller y values have no x value below
		// them.
		int i = domY.getNextValue(min-1);
		int j = x.getInf();
		while (i<=y.getSup()){
			// j is never reset, so each x value is stepped over at most once in the whole method.
			while (j+1<=i && j<=domX.getSup()){
				subtotal++;
				j=domX.getNextValue(j);
			}
			value += subtotal;
			i=domY.getNextValue(i);
		}
		return value;
	}
	
	/**
	 * Counts the x values v for which y can take v - cste, one test per value of x.
	 */
	public int getNbSolXEqualY(IntDomainVar x , IntDomainVar y){
		int count =0;
		for (IntIterator it = x.getDomain().getIterator();it.hasNext();){
			int value = it.next();
			if (y.canBeInstantiatedTo(value-cste)){
				count++;
			}
		}
		return count;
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
