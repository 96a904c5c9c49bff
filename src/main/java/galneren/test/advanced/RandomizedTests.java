/*
 * Checks entropic constraints by comparing the solution count each one claims with a count done by
 * brute force over random domains. The claimed count is exp(getLogNbSolutions(false)) rounded to a
 * long. The unary and binary checks build each constraint by reflection from a (var, int) or (var,
 * var, int) constructor and test every domain value or value pair, with worldPush/worldPop around
 * each trial. The occurrence check compares the claim with solveAll's solution count instead.
 * Every iteration replaces the shared pb with a fresh EntropicProblem before makeRandomVar creates
 * variables in it. rnd is seeded with 0, so every run draws the same instances.
 */
package galneren.test.advanced;

import choco.Constraint;
import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import junit.framework.TestCase;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicConstraint;
import galneren.entropic.constraints.EntropicEqualXC;
import galneren.entropic.constraints.EntropicEqualXYC;
import galneren.entropic.constraints.EntropicGreaterOrEqualXC;
import galneren.entropic.constraints.EntropicGreaterOrEqualXYC;
import galneren.entropic.constraints.EntropicLessOrEqualXC;
import galneren.entropic.constraints.EntropicNotEqualXC;
import galneren.entropic.constraints.EntropicOccurrence;

/**
 * The Randomized tests are intended to generate random constraints of certain
 * types, and to compare their claimed working with the real results.
 */
public class RandomizedTests extends TestCase {

	/**
	 * The problem on which we'll work,
	 */
	private Problem pb = new Problem();
	
	/**
	 * The random generator I use
	 */
	private Random rnd = new Random(0);
	
	/**
	 * The range on which we can test the variables. Should be positive, and
	 * variable will be tested in -MAXVAL..+MAXVAL.
	 */
	private int MAXVAL = 10;	
	
	/**
	 * Those constants and objects are used to declare which constructors
	 * I have for unary and binary constraints.
	 */

	private static Class[] unaryParams = {IntDomainVar.class, int.class};
	/**
	 * Must match the public constructor signature looked up in checkAbstractBinIntConstraint; a
	 * class without a (IntDomainVar, IntDomainVar, int) constructor makes getConstructor throw
	 * NoSuchMethodException.
	 */
	private static Class[] binaryParams = {IntDomainVar.class, IntDomainVar.class, int.class};

	/**
	 * Number of random instances drawn per constraint class in each check, so testBound alone
	 * builds 6*N constraints.
	 */
	private static final int N = 1000;
	
	/**
	 * Bound variables hold only an interval, so every value between inf and sup is counted.
	 */
	public void testBound() 
	throws 
		IllegalAccessException,
		NoSuchMethodException, 
		InvocationTargetException, 
		InstantiationException,
		ContradictionException
	{
		checkAbstractUnIntConstraint(EntropicEqualXC.class, N, false);
		checkAbstractUnIntConstraint(EntropicGreaterOrEqualXC.class, N, false);
		checkAbstractUnIntConstraint(EntropicLessOrEqualXC.class, N, false);
		checkAbstractUnIntConstraint(EntropicNotEqualXC.class, N, false);

		// Only the binary classes with a (var, var, int) constructor can go through the reflective
		// binary check.
		checkAbstractBinIntConstraint(EntropicGreaterOrEqualXYC.class, N, false);
		checkAbstractBinIntConstraint(EntropicEqualXYC.class, N, false);
	}
	

	/**
	 * Same unary checks on enumerated domains with random holes; only EntropicEqualXYC is checked
	 * among the binary constraints here.
	 */
	public void testEnum() 
	throws 
		IllegalAccessException,
		NoSuchMethodException, 
		InvocationTargetException, 
		InstantiationException,
		ContradictionException
	{
		checkAbstractUnIntConstraint(EntropicEqualXC.class, N, true);
		checkAbstractUnIntConstraint(EntropicGreaterOrEqualXC.class, N, true);
		checkAbstractUnIntConstraint(EntropicLessOrEqualXC.class, N, true);
		checkAbstractUnIntConstraint(EntropicNotEqualXC.class, N, true);

		checkAbstractBinIntConstraint(EntropicEqualXYC.class, N, true);
	}

	
	public void testOccur() 
	throws ContradictionException
	{
		checkOccurrence(N);
	}

	/**
	 * Build a random 'enum' or 'bound' IntDomainVar
	 */
	private IntDomainVar makeRandomVar(boolean isEnumerated, String name, int min, int max) 
	throws ContradictionException
	{
		IntDomainVar var;
		
		// inf is uniform over [min, max]: with min=-10 and max=10, nextInt(21) gives 0..20,
		// shifted to -10..10.
		int inf = rnd.nextInt(max - min + 1) + min;
		// sup is drawn in [inf, max], so the domain is never empty; when inf equals max the
		// variable has a single value.
		int sup = inf + rnd.nextInt(max - inf + 1);
				
		if(isEnumerated) {
			var = pb.makeEnumIntVar(name, inf, sup);
			
			// Holes are removed strictly between inf and sup, so the drawn bounds stay in the
			// domain.
			for(int i=inf+1; i<sup; i++) {
				if (rnd.nextBoolean()) {
					var.remVal(i);
				}
			}
			
			// Propagates the pending removals in pb before the caller builds a constraint on the
			// variable.
			pb.propagate();
						
		} else {
			// A bound variable keeps only the interval, so no holes are drawn for it.
			var = pb.makeBoundIntVar(name, inf, sup);
		}

		return var;
	}

	/**
	 * Draws the variable over [-MAXVAL, MAXVAL].
	 */
	private IntDomainVar makeRandomVar(boolean isEnumerated, String name) throws ContradictionException {
		return makeRandomVar(isEnumerated, name, -MAXVAL, MAXVAL);
	}
	
	/**
	 * Tests a unary constraint.
	 */
	private void checkAbstractUnIntConstraint(Class constraintClass, int times, boolean enumeration) 
	throws 
		NoSuchMethodException, 
		IllegalAccessException, 
		InvocationTargetException, 
		InstantiationException,
		ContradictionException
	{
		System.out.println(
			"Checking unary constraint " + constraintClass + 
			" (" + times + " times, enum="+enumeration+")");
		Constructor constructor = constraintClass.getConstructor(unaryParams);
		
		while(times>0) {
			// Reset (entropic constraints need an EntropicProblem for their plugin)
			pb = new EntropicProblem();
			
			// Generate random constraint : x = cste / x <= cste / x = cste
			IntDomainVar var1 = makeRandomVar(enumeration, "V1");
			// Uniform constant in -MAXVAL..MAXVAL: nextInt(21) minus 10 gives -10..10.
			int cste = rnd.nextInt(2*MAXVAL+1) - MAXVAL;
			// The constraint is built on var1 but never posted to pb; it is only queried for its
			// count and satisfaction.
			EntropicConstraint entCons = (EntropicConstraint)constructor
				.newInstance(var1, cste);

			// Get claimed result
			long claimed = Math.round(
				Math.exp(
					entCons.getLogNbSolutions(false)));
			
			// Get real result
			long real = 0;

			// Walks the interval and skips holes with canBeInstantiatedTo, so only values in the
			// domain are counted.
			for (int i=var1.getInf(); i<=var1.getSup(); i++) {
				if (var1.canBeInstantiatedTo(i)) {
					// The push/pop pair restores var1's domain after each setVal; without the pop,
					// var1 would stay fixed and the next setVal would conflict.
					pb.worldPush();
					var1.setVal(i);
					if (entCons.isSatisfied()) {
						real++;
					}
					pb.worldPop();
				}
			}
			
			System.out.println("For "
			+ entCons.pretty() + "(" + var1.pretty() + ")"
			+" claimed="+claimed+", real="+real);
			
			// Requires an exact match, so the rounding of exp(log count) must land on the true
			// count.
			assertEquals(real, claimed);
				
			times--;
		}
	}

	/**
	 * Tests a binary constraint.
	 */
	private void checkAbstractBinIntConstraint(Class constraintClass, int times, boolean enumeration) 
	throws 
		NoSuchMethodException, 
		IllegalAccessException, 
		InvocationTargetException, 
		InstantiationException,
		ContradictionException
	{
		System.out.println(
			"Checking binary constraint " + constraintClass + 
			" (" + times + " times, enum="+enumeration+")");

		Constructor constructor = constraintClass.getConstructor(binaryParams);
		
		while(times>0) {
			// Reset (entropic constraints need an EntropicProblem for their plugin)
			pb = new EntropicProblem();
			
			// Generate random constraint between two variables and a constant
			IntDomainVar var1 = makeRandomVar(enumeration, "V1");
			IntDomainVar var2 = makeRandomVar(enumeration, "V2");

			int cste = rnd.nextInt(2*MAXVAL+1) - MAXVAL;
			EntropicConstraint entCons = (EntropicConstraint)constructor
				.newInstance(var1, var2, cste);

			// Get claimed result
			long claimed = Math.round(
				Math.exp(
					entCons.getLogNbSolutions(false)));
			
			// Get real result
			long real = 0;

			// At most 21 × 21 = 441 pairs are tried per instance when MAXVAL is 10.
			for (int i=var1.getInf(); i<=var1.getSup(); i++) {
				if (var1.canBeInstantiatedTo(i)) {
					for (int j=var2.getInf(); j<=var2.getSup(); j++) {
						if (var2.canBeInstantiatedTo(j)) {

							// One push before both setVal calls lets a single pop undo both
							// instantiations.
							pb.worldPush();
							var1.setVal(i);
							var2.setVal(j);
							if (entCons.isSatisfied()) {
								real++;
							}
							pb.worldPop();
						}
					}
				}
			}
			
			System.out.println("For "
			+ entCons.pretty() + "(" + var1.pretty() + "," + var2.pretty() + ")"
			+" claimed="+claimed+", real="+real);
			
			assertEquals(real, claimed);
				
			times--;
		}
	}	
	
	private void checkOccurrence(int times) 
	throws 
		ContradictionException
	{
		System.out.println(
			"Checking occurence constraint" +
			" (" + times + " times)");
		int casType = rnd.nextInt(3); 
		while(times>0) {
			try {
				// Reset
				pb = new EntropicProblem();
				
				// Array length is 1..20.
				int arraySize = 1 + rnd.nextInt(20);
				IntDomainVar[] array = new IntDomainVar[arraySize];
				for (int i=0; i<arraySize; i++) {
					array[i] = makeRandomVar(true, "V"+i);
				}
				
				// The count variable ranges over 0..arraySize, since no more than arraySize
				// entries can hold the value.
				IntDomainVar occVar = makeRandomVar(false, "n", 0, arraySize);
				int value = rnd.nextInt(2*MAXVAL+1) - MAXVAL;
		
				// The cast holds only if occurrence on this EntropicProblem returns an
				// EntropicOccurrence.
				EntropicOccurrence occurConstraint 
					= (EntropicOccurrence) pb.occurrence(array, value, occVar);
				pb.post(occurConstraint);
				// If posting or propagating finds the instance inconsistent, the
				// ContradictionException skips the instance, and times is still decremented at the
				// bottom.
				pb.propagate();
				
				// vars holds the array entries followed by the count variable, so vars[arraySize]
				// is occVar.
				System.out.print("Occur: "+occurConstraint.cste+" in [");
				for (int i=0; i<arraySize; i++) {
					System.out.print(occurConstraint.vars[i].pretty()+"; ");
				}
				System.out.println("] = "+occurConstraint.vars[arraySize].pretty());
				
				// Get claimed results
				long claimed = Math.round(
					Math.exp(
						occurConstraint.getLogNbSolutions(false)));
				// Enumeration is only affordable for small counts: the random arrays reach 10^11
				// solutions, so larger instances are not counted.
				if (claimed > 100000) {
					// Decremented here because continue skips the decrement at the end of the
					// loop, so every iteration counts exactly once.
					times--;
					continue;
				}
				// Get real results
				pb.solveAll();

				// Counts the solutions solveAll found over every variable in pb, which are the
				// array variables and occVar.
				long real = pb.getSolver().getNbSolutions();
				
				System.out.println(" claimed="+claimed+", real="+real);
				
				assertEquals(real, claimed);
				
			} catch (ContradictionException e) {
				// ignore
			}
			times--;
		}
	}	

	/**
	 * Builds a >= constraint over a weighted sum of three random variables with coefficients drawn
	 * from the whole int range. It then checks only that the claimed count is less than ten times
	 * the enumerated count.
	 */
	private void checkAbstractIntLinCombConstraint(int times, boolean enumeration) 
	throws
		ContradictionException
	{
		System.out.println(
			"Checking Int Lin Comb constraint" + 
			" (" + times + " times, enum="+enumeration+")");
		
		// The arrays are reused: each iteration overwrites all three slots before use.
		int[] coeffs = new int[3];
		IntDomainVar[] vars = new IntDomainVar[3];
		
		while(times>0) {
			// Reset
			pb = new EntropicProblem();
			
			vars[0] = makeRandomVar(enumeration, "V1");			
			vars[1] = makeRandomVar(enumeration, "V2");
			vars[2] = makeRandomVar(enumeration, "V3");
			coeffs[0] = rnd.nextInt();
			coeffs[1] = rnd.nextInt();
			coeffs[2] = rnd.nextInt();
			
			int cste = rnd.nextInt(2*MAXVAL+1) - MAXVAL;

			// Generate random constraint a*var1 + b*var2 + c*var3 >= cste
			Constraint cons = pb.geq(pb.scalar(vars,coeffs),cste);

			System.out.println("generated "+ cons);
			System.out.flush();

			pb.post(cons);
			// The cast holds only if geq on this EntropicProblem returns an EntropicConstraint.
			EntropicConstraint entCons = (EntropicConstraint)cons;

			// Get claimed result
			long claimed = Math.round(
				Math.exp(
					entCons.getLogNbSolutions(false)));
			
			// Get real result
			long real = 0;

			// Tries up to 21^3 = 9261 triples per instance.
			for (int i=vars[0].getInf(); i<=vars[0].getSup(); i++) {
				if (vars[0].canBeInstantiatedTo(i)) {
					for (int j=vars[1].getInf(); j<=vars[1].getSup(); j++) {
						if (vars[1].canBeInstantiatedTo(j)) {
							for (int k=vars[2].getInf(); k<=vars[2].getSup(); k++) {
								if (vars[2].canBeInstantiatedTo(k)) {

									pb.worldPush();
									vars[0].setVal(i);
									vars[1].setVal(j);
									vars[2].setVal(k);
									
									if (entCons.isSatisfied()) {
										real++;
									}

									pb.worldPop();
								}
							}
						}
					}
				}
			}
			
			System.out.println("For "
			+ entCons.pretty() + "(" + vars[0].pretty() + "," + vars[1].pretty() + "," + vars[2].pretty() + ")"
			+" claimed="+claimed+", real="+real);
			
			// Only checks that the claimed count is within a factor 10 of the real one
			assertTrue(10*real>claimed);
	
			// Each iteration consumes one unit of times whatever the assertion's outcome.
			times--;
		}		
				
	}
	
}
