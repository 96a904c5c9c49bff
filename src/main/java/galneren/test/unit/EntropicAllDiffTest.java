/*
 * Checks the entropic all-different constraint's solution counting against cases that can be
 * counted by hand. Each test builds an EntropicProblem, posts an allDifferent over enumerated
 * variables, narrows some domains and propagates. It then compares getLogNbSolutions(false) with
 * the log of the expected count, and a ContradictionException fails the test. testa calls the
 * static SCC helper directly, and test6 checks that counts over disjoint value ranges add in log
 * space.
 */
package galneren.test.unit;

import choco.ContradictionException;
import choco.integer.IntDomainVar;

import junit.framework.TestCase;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicAllDifferent;
import galneren.entropic.constraints.EntropicConstraint;

public class EntropicAllDiffTest extends TestCase{
	
	private static double epsilon=1e-6;
	/**
	 * Passes when the ratio is within 1±epsilon or the values differ by less than epsilon; the
	 * absolute branch covers an actual of 0, where the ratio is infinite or NaN and every
	 * comparison is false.
	 */
	static public void assertAlmostEquals(double expected, double actual)
	{
		assertTrue((1-epsilon < expected/actual && expected/actual < 1+epsilon) ||
				   (expected-epsilon < actual && actual < expected+epsilon));
	}
	
	public void testa() {
		// When the third argument equals the product of the first two, a and b, the expected value
		// is log of b!/(b-a)!: 5,5 gives 120, 5,6 gives 720, and 5,7 gives 5040/2 = 2520.
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5,5,5*5),EntropicAllDifferent.LogFact(5));
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5,6,5*6),EntropicAllDifferent.LogFact(6));
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5,7,5*7),
				EntropicAllDifferent.LogFact(7)-EntropicAllDifferent.LogFact(2));
		// With smaller third arguments the expected counts are small: 10, 11 and 12 give 2, 3 and
		// 4, and 5,7,12 also gives 4.
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5, 5, 10),java.lang.Math.log(2));
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5, 5, 11),java.lang.Math.log(3));
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5, 5, 12),java.lang.Math.log(4));
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5, 7, 12),java.lang.Math.log(4));
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5, 15, 15),java.lang.Math.log(2));
		assertAlmostEquals(EntropicAllDifferent.getLogNbSolutionsInSCC(5, 15, 16),java.lang.Math.log(3));
	}
	
	
	public void test0() {
		EntropicProblem p;
		int nb=5;
		p = new EntropicProblem();
		EntropicConstraint c = (EntropicConstraint)p.allDifferent(
				p.makeEnumIntVarArray("X",nb, 0,nb-1));
		p.post(c);
		try {
			p.propagate();
		} catch (ContradictionException e) {
			assertFalse(true);
		}
		// Five variables over 0..4 with no other restriction make every permutation a solution, so
		// the count is 5! = 120.
		assertAlmostEquals(
			c.getLogNbSolutions(false), EntropicAllDifferent.LogFact(nb));
	}

	public void test1() {
		EntropicProblem p;
		int nb=5;
		p = new EntropicProblem();
		IntDomainVar []vars = p.makeEnumIntVarArray("X",nb, 0,nb-1);
		EntropicConstraint c = (EntropicConstraint)p.allDifferent(vars);
		p.post(c);
		try {
			for (int i=0;i<nb;i++)
				vars[i].setVal(i);
			p.propagate();
		} catch (ContradictionException e) {
			assertFalse(true);
		}
		// Fixing variable i to i leaves exactly one assignment, so exp of the count must be 1.
		assertAlmostEquals(
			java.lang.Math.exp(c.getLogNbSolutions(false)),1.0);
	}

	public void test2() {
		EntropicProblem p;
		int nb=5;
		p = new EntropicProblem();
		IntDomainVar []vars = p.makeEnumIntVarArray("X",nb, 0,nb-1);
		EntropicConstraint c = (EntropicConstraint)p.allDifferent(vars);
		p.post(c);
		try {
			// Variables 0..3 are cut to {i, i+1} and variable 4 to {0, 4}; choosing 0 for variable
			// 4 forces 1,2,3,4 on the others, and choosing 4 forces 0,1,2,3, so there are two
			// solutions.
			for (int i=0;i<nb-1;i++) {
				vars[i].setInf(i);
				vars[i].setSup(i+1);
			}
			for (int i=1;i<nb-1;i++)
				vars[nb-1].remVal(i);
			p.propagate();
		} catch (ContradictionException e) {
			assertFalse(true);
		}
		assertAlmostEquals(
			java.lang.Math.exp(c.getLogNbSolutions(false)),2.0);
	}

	public void test3() {
		EntropicProblem p;
		int nb=7;
		p = new EntropicProblem();
		IntDomainVar []vars = p.makeEnumIntVarArray("X",nb, 0,nb-1);
		EntropicConstraint c = (EntropicConstraint)p.allDifferent(vars);
		p.post(c);
		try {
			// Variables 0 and 1 share {0,1} in 2 ways, leaving values 2..6 for the other five in
			// 5! ways: log 2 + log 120.
			vars[0].setSup(1);
			vars[1].setSup(1);
			p.propagate();
		} catch (ContradictionException e) {
			assertFalse(true);
		}
		assertAlmostEquals(
			c.getLogNbSolutions(false),
			java.lang.Math.log(2)+EntropicAllDifferent.LogFact(nb-2));
	}

	public void test4() {
		EntropicProblem p;
		int nb=11;
		p = new EntropicProblem();
		IntDomainVar []vars = p.makeEnumIntVarArray("X",nb, 0,nb-1);
		EntropicConstraint c = (EntropicConstraint)p.allDifferent(vars);
		p.post(c);
		try {
			// Three blocks: {0,1} for variables 0-1 (2!), {2,3,4} for variables 2-4 once 0 and 1
			// are taken (3!), and values 5..10 for the last six (6!).
			vars[0].setSup(1);
			vars[1].setSup(1);
			vars[2].setSup(4);
			vars[3].setSup(4);
			vars[4].setSup(4);
			p.propagate();
		} catch (ContradictionException e) {
			assertFalse(true);
		}
		assertAlmostEquals(
			c.getLogNbSolutions(false),
			EntropicAllDifferent.LogFact(2)+EntropicAllDifferent.LogFact(3)+EntropicAllDifferent.LogFact(nb-5));
	}

	public void test5(int removed, int left) {
		EntropicProblem p;
		// The first five variables get test4's blocks, the last removed variables are fixed to
		// their own index, and the left free ones share the remaining values, so the count is
		// 2!·3!·left!.
		int nb=5+left+removed;
		p = new EntropicProblem();
		IntDomainVar []vars = p.makeEnumIntVarArray("X",nb, 0,nb-1);
		EntropicConstraint c = (EntropicConstraint)p.allDifferent(vars);
		p.post(c);
		try {
			vars[0].setSup(1);
			vars[1].setSup(1);
			vars[2].setSup(4);
			vars[3].setSup(4);
			vars[4].setSup(4);
			for (int k=nb-removed;k<nb;k++)
				vars[k].setVal(k);
			p.propagate();
		} catch (ContradictionException e) {
			assertFalse(true);
		}
		assertAlmostEquals(
			c.getLogNbSolutions(false),
			EntropicAllDifferent.LogFact(2)+EntropicAllDifferent.LogFact(3)+EntropicAllDifferent.LogFact(left));
	}

	public void test5() {
		// 0,6 repeats test4's size of 11; 12,6 and 10,10 add fixed variables, for sizes 23 and 25.
		test5(0,6);
		test5(12,6);
		test5(10,10);
	}
	
	
	public void test6(int n1, int nb1,int n2, int nb2) {
		EntropicProblem p;
		p = new EntropicProblem();
		IntDomainVar []vars1 = p.makeEnumIntVarArray("X",n1, 0,nb1-1);
		// Y values start at 100, so for these sizes the two ranges are disjoint and the combined
		// all-different admits exactly the product of the two separate counts.
		IntDomainVar []vars2 = p.makeEnumIntVarArray("Y",n2, 100,100+nb2-1);
		IntDomainVar []vars = new IntDomainVar[n1+n2];
		System.arraycopy(vars1, 0, vars, 0, n1);
		System.arraycopy(vars2, 0, vars, n1, n2);
		EntropicConstraint c1 = (EntropicConstraint)p.allDifferent(vars1);
		EntropicConstraint c2 = (EntropicConstraint)p.allDifferent(vars2);
		EntropicConstraint c = (EntropicConstraint)p.allDifferent(vars);
		p.post(c1); 
		p.post(c2); 
		p.post(c);
		try {
			p.propagate();
		} catch (ContradictionException e) {
			assertTrue(false);
		}
		// Log counts add where counts multiply; for 3,5,4,4 that is 60·24 = 1440.
		assertAlmostEquals(
			c1.getLogNbSolutions(false) + c2.getLogNbSolutions(false),
			c.getLogNbSolutions(false)
			);
	}
	
	public void test6() {
		test6(3,3, 4,4);
		test6(3,5, 4,4);
		test6(3,5, 4,6);
		test6(3,12, 4,18);
	}
}
