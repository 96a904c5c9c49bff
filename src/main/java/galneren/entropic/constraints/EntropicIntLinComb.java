package galneren.entropic.constraints;

import choco.Constraint;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.IntLinComb;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * A linear combination constraint able to estimate its own solution density.
 */
public class EntropicIntLinComb extends  IntLinComb implements EntropicConstraint {
	
	/**
	 * Constructor. see choco.integer.constraints.IntLinComb
	 */
	public EntropicIntLinComb(IntDomainVar[] variables, int[] coeffs, int sign, int min ,int max) {
		super(variables, coeffs, sign,min,max);
		// The plug-in built here memoises the density only when the problem's ecache flag is set;
		// otherwise every call recomputes it.
		hook = new EntropicIntLinCombPlugIn(this,(((EntropicProblem)variables[0].getProblem()).isEcache()));
	}

	//***********************************************************************************
	// SUM METHODS
	//***********************************************************************************
	
	public double getLogDensity(boolean worstCase) {
		return ((EntropicPlugin)hook).getLogDensity(worstCase);
	}
	
	public double getLogNbSolutions(boolean worstCase) {
		return computeLogDensity(worstCase)+getLogNbAssignments();
	}
	
	/**
	 * Computes the log of the estimated density of the constraint, the value of the
	 * linear combination being approximated by a triangular distribution over its bounds.
	 * @param worstCase
	 * @return the log of the estimated density
	 */
	public double computeLogDensity(boolean worstCase) 	{
		
		// The bounds of the sum are taken over the current domains, so every density below
		// reflects the present search state.
		int low=computeLowerBound();
		int up=computeUpperBound();
		// counting the free variables
		int freevars=0;
		for (IntDomainVar var : vars) {
			if (!(var).isInstantiated()) {
				freevars++;
			}
		}
		
		// The op value 1 is handled as "sum >= 0" and 0 as "sum == 0"; any other value falls
		// through to a density of 0, that is, a probability of 1.
		if ( op == GEQ) {
			
			// Entailed when the lowest reachable sum is already non-negative, so the log density
			// is 0.
			if (0<=low) {
				return 0;
			}
			// Unsatisfiable when even the highest reachable sum is negative.
			if (0 > up) {
				return Double.NEGATIVE_INFINITY;
			}
			// The bounds are widened by 0.5 to turn the integer range into a continuous one. For
			// example, low=-2 and up=2 give the interval [-2.5, 2.5], and -0.5 is the threshold
			// for sum >= 0.
			return Math.log(probaLinCombMoreThan( -0.5, low-0.5, up +0.5, freevars)) ;	
		}
		if ( op == EQ) { 
			if (0<low) {
				return Double.NEGATIVE_INFINITY;
			}
			if (0 >up) {
				return Double.NEGATIVE_INFINITY;
			}
			
			// P(sum == 0) is taken as the mass of [-0.5, 0.5], that is, one minus both tails.
			return Math.log( 1-probaLinCombMoreThan( 0.5,low-0.5,up+0.5,freevars)-probaLinCombLessThan( -0.5,low-0.5,up+0.5,freevars));
		}
		return 0;
	}
	
	/**
	 * Probability that a value following a triangular distribution over [lowcste, upcste]
	 * is less than x.
	 * 
	 * @param x the threshold
	 * @param lowcste lower bound of the distribution
	 * @param upcste upper bound of the distribution
	 * @param nbFree number of free variables
	 * @return the probability of being less than x
	 */
	public static double probaLinCombLessThan (double x, double lowcste, double upcste, int nbFree) {
		// The threshold is clamped to the support of the distribution; nbFree is carried along but
		// never used.
		if (x<=lowcste) return 0;
		if (x>=upcste) return 1;
		double m =(upcste+lowcste)/2;
		
		// Left half of the triangle: ((x-low)/(m-low))^2/2. For example, on [0,4], x=1 gives
		// (1/2)^2/2 = 0.125; the right half is obtained by symmetry around m.
		if (x<=m) return Math.pow((x-lowcste)/(m-lowcste),2)/2;
		else return 1-probaLinCombLessThan( lowcste+upcste-x, lowcste,upcste,nbFree );
		}
		
	/**
	 * Uses the symmetry of the triangle: P(X > x) = P(X < low+up-x).
	 */
	protected static double probaLinCombMoreThan( double x, double lowcste,double upcste,int nbFree ){
		if (x>upcste)
		 	return 0;
		else return probaLinCombLessThan(lowcste+upcste-x,lowcste,upcste,nbFree);
	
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
			// Each propagation event runs the base filtering first and then clears the cached
			// measure, so the next density query sees the reduced domains.
			super.propagate();
			((EntropicIntLinCombPlugIn)hook).resetMeasure();
		}

		@Override
		public void awakeOnInf(int idx) throws ContradictionException {
			super.awakeOnInf(idx);
			((EntropicIntLinCombPlugIn)hook).resetMeasure();

		}

		@Override
		public void awakeOnSup(int idx) throws ContradictionException {
			super.awakeOnSup(idx);
			((EntropicIntLinCombPlugIn)hook).resetMeasure();

		}

		@Override
		public void awakeOnInst(int idx) throws ContradictionException {
			super.awakeOnInst(idx);
			((EntropicIntLinCombPlugIn)hook).resetMeasure();

		}

		@Override
		public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
			super.awakeOnRemovals(idx, deltaDomain);
			((EntropicIntLinCombPlugIn)hook).resetMeasure();

		}

		@Override
		public void awake() throws ContradictionException {
			super.awake();
			((EntropicIntLinCombPlugIn)hook).resetMeasure();
		}

		//***********************************************************************************
		// Inner plugin
		//***********************************************************************************

		class EntropicIntLinCombPlugIn extends EntropicPlugin{

			/**
			 * Set from the problem's ecache flag; when false, nothing is ever stored in measure.
			 */
			protected boolean inc_active;
			public EntropicIntLinCombPlugIn(Constraint c,boolean inc_active) {
				super(c);
				this.inc_active=inc_active;
			}
			
			@Override
			public double getLogDensity(boolean worstcase) {
				if (inc_active) {
					// A value of -1 marks the cache as empty, which is the state resetMeasure is
					// expected to leave.
					if (measure.get() != -1.) {
						return measure.get();
					} else {
						measure.set(((EntropicIntLinComb)involvedConstraint).computeLogDensity(worstcase));
						return measure.get();
					}
				}else {
					return ((EntropicIntLinComb)involvedConstraint).computeLogDensity(worstcase);
				}
			}
		}
		
}
