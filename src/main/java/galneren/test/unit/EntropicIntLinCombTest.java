/*
 * Checks EntropicIntLinComb's probability estimate and the solution counts it gives to equality
 * constraints on sums. test0 probes probaLinCombLessThan at thresholds one apart. test1 and
 * genTest fix a sum to every possible value, then check that the counts rise to the middle, mirror
 * about it and add up to the number of assignments.
 */
package galneren.test.unit;

import choco.integer.IntExp;

import junit.framework.TestCase;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicConstraint;
import galneren.entropic.constraints.EntropicIntLinComb;

/**
 * The tolerance is relative, or absolute for values near 0 (an expected 0 has no usable ratio).
 */
public class EntropicIntLinCombTest extends TestCase {
	
	private static double epsilon=0.000001;
	static public void assertAlmostEquals(double expected, double actual)
	{
		assertTrue((1-epsilon < expected/actual && expected/actual < 1+epsilon) ||
				   (expected-epsilon < actual && actual < expected+epsilon));
	}

	/** 
	 * Proba(x <= c) checked at increasing thresholds.
	 **/
	public void test0 ()
	{
		// Thresholds step from -0.5 to 5.5 with the other arguments fixed; the expected cumulative
		// values climb strictly from 0 to 1.
		double p0 = EntropicIntLinComb.probaLinCombLessThan(-0.5,-0.5,5.5,0);
		double p1 = EntropicIntLinComb.probaLinCombLessThan( 0.5,-0.5,5.5,0);
		double p2 = EntropicIntLinComb.probaLinCombLessThan( 1.5,-0.5,5.5,0);
		double p3 = EntropicIntLinComb.probaLinCombLessThan( 2.5,-0.5,5.5,0);
		double p4 = EntropicIntLinComb.probaLinCombLessThan( 3.5,-0.5,5.5,0);
		double p5 = EntropicIntLinComb.probaLinCombLessThan( 4.5,-0.5,5.5,0);
		double p6 = EntropicIntLinComb.probaLinCombLessThan( 5.5,-0.5,5.5,0);
		assertAlmostEquals(0.0,p0);
		assertTrue(p0 < p1);
		assertTrue(p1 < p2);
		assertTrue(p2 < p3);
		assertTrue(p3 < p4);
		assertTrue(p4 < p5);
		assertTrue(p5 < p6);
		assertAlmostEquals(1.0,p6);
		// Differences between adjacent thresholds give the mass of each of the six steps.
		double pm0 = p1-p0;
		double pm1 = p2-p1;
		double pm2 = p3-p2;
		double pm3 = p4-p3;
		double pm4 = p5-p4;
		double pm5 = p6-p5;
		// The steps must mirror about the middle and grow towards it, so twice the three inner
		// sums must total 1.
		assertAlmostEquals(pm0, pm5);
		assertAlmostEquals(pm1, pm4);
		assertAlmostEquals(pm2, pm3);
		assertTrue(pm0 < pm1);
		assertTrue(pm1 < pm2);
		assertAlmostEquals(1.0, 2*pm0+2*pm1+2*pm2);
	}

	/** 
	 * Tests the distribution of solutions for boolean assignments.
	 */
	
	public void test1 ()
	{
		EntropicProblem p = new EntropicProblem();
		int[] coeffs = {1,1,1,1,1};
		IntExp i = p.scalar(p.makeBoundIntVarArray("X",5,0,1),coeffs);
		
		EntropicConstraint c0 = (EntropicConstraint)p.eq(i, 0);
		EntropicConstraint c1 = (EntropicConstraint)p.eq(i, 1);
		EntropicConstraint c2 = (EntropicConstraint)p.eq(i, 2);
		EntropicConstraint c3 = (EntropicConstraint)p.eq(i, 3);
		EntropicConstraint c4 = (EntropicConstraint)p.eq(i, 4);
		EntropicConstraint c5 = (EntropicConstraint)p.eq(i, 5);
		
		// eval a priori
		assertEquals(Math.round(Math.exp(c0.getLogNbAssignments())),32);

		// eval nb sol.
		assertEquals(Math.round(Math.exp(c0.getLogNbSolutions(false))),
				     Math.round(Math.exp(c5.getLogNbSolutions(false))));
		
		assertEquals(Math.round(Math.exp(c1.getLogNbSolutions(false))),
			         Math.round(Math.exp(c4.getLogNbSolutions(false))));

		assertEquals(Math.round(Math.exp(c2.getLogNbSolutions(false))),
		         	 Math.round(Math.exp(c3.getLogNbSolutions(false))));
		
		// Sums 0..5 pair up as mirrors, so twice v0+v1+v2 covers all 2^5 = 32 assignments.
		double v0 = Math.exp(c0.getLogNbSolutions(false));
		double v1 = Math.exp(c1.getLogNbSolutions(false));
		double v2 = Math.exp(c2.getLogNbSolutions(false));
		assertAlmostEquals(2.0*v0 + 2.0*v1 + 2.0*v2 , 32.0);
		// eval orders
		assertTrue(v0 < v1);
		assertTrue(v1 < v2);
		
		// The exact number of all-zero assignments is 1; the range 0.9 to 2.0 accepts an
		// approximate count.
		assertTrue(v0 >= 0.9);
		assertTrue(v0 <= 2.0);
	}
	
	public void genTest(final int width, final int dom)
	{
		EntropicProblem p = new EntropicProblem();
		IntExp i = p.sum(p.makeBoundIntVarArray("X",width,0,dom));
		
		// The largest possible sum is dom·width, so one eq constraint is made for each k in
		// 0..maxCons; genTest(10,2) builds 21 of them over 3^10 = 59049 assignments.
		int maxCons = dom*width;
		EntropicConstraint[] cons = new EntropicConstraint[maxCons+1];
		for (int k=0;k<maxCons+1;k++)
			cons[k] = (EntropicConstraint)p.eq(i, k);
		
		assertAlmostEquals(Math.round(Math.exp(cons[0].getLogNbAssignments())), Math.pow(dom+1, width));

		for (int k=0;k<maxCons/2;k++)
			assertAlmostEquals(Math.exp(cons[k].getLogNbSolutions(false)),
					Math.exp(cons[maxCons-k].getLogNbSolutions(false)));

		// eval order
		double []exp = new double[maxCons+1];
		for (int k=0;k<maxCons+1;k++)
			exp[k]=Math.exp(cons[k].getLogNbSolutions(false));
		// Strict rise is checked only up to index maxCons/2, and the mirror check covers the rest;
		// for width 5 and dom 1 the checks are 0<1<2.
		for (int k=0;k<=maxCons/2-1;k++)
			assertTrue(exp[k] < exp[k+1]);
		
		// Every assignment has exactly one sum, so the counts over all k must total (dom+1)^width.
		double cum = 0;
		for (int k=0;k<maxCons+1;k++)
			cum += exp[k]; 
		assertAlmostEquals(cum,Math.pow(dom+1, width));
	}
	
	public void test2 ()
	{
		genTest(5,1);
		genTest(10,1);
		genTest(10,2);
		genTest(10,3);
		genTest(15,5);
	}


}
