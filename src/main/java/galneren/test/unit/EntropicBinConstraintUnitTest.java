/*
 * Checks the entropic counts of the binary eq, geq and neq constraints on two variables. Each test
 * creates the constraint without posting it or propagating. It then rounds exp of
 * getLogNbSolutions(false) and compares it with the number of allowed pairs. It does the same with
 * exp of getLogNbAssignments() against the size of the domain product.
 */
package galneren.test.unit;

import choco.integer.IntDomainVar;

import junit.framework.TestCase;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicConstraint;

public class EntropicBinConstraintUnitTest extends TestCase {


	public void testEqualXYC1() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,5,6};
		int[] valuesY = {1,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// Pairs with x = y are 1 and 5, so 2, out of 3·2 = 6 pairs.
		EntropicConstraint c = (EntropicConstraint)problem.eq(x,y);
		// Rounding absorbs the floating error of exp applied to a log before the integer
		// comparison.
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),2);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),6);
	}

	public void testEqualXYC2() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,3,5,6};
		int[] valuesY = {1,3,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// The common values 1, 3 and 5 give 3 of 4·3 = 12 pairs.
		EntropicConstraint c = (EntropicConstraint)problem.eq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),3);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testEqualXYC3() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {0,3,5,6};
		int[] valuesY = {1,4,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// Only 5 is in both domains, so 1 of 12.
		EntropicConstraint c = (EntropicConstraint)problem.eq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),1);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testEqualXYC4() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,4,5,6};
		int[] valuesY = {-2,3,6};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// Only 6 is shared, so 1 of 12.
		EntropicConstraint c = (EntropicConstraint)problem.eq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),1);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testEqualXYC5() {
		EntropicProblem problem = new EntropicProblem();
		// Bound variables over 1..6 and -2..3 have 6 values each, giving 36 pairs; the overlap
		// 1..3 gives 3.
		IntDomainVar x = problem.makeBoundIntVar("X",1,6);
		IntDomainVar y = problem.makeBoundIntVar("Y",-2,3);
		EntropicConstraint c = (EntropicConstraint)problem.eq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),3);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),36);
	}

	public void testGreaterOrEqualXYC1() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,5,6};
		int[] valuesY = {1,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// Counting y ≤ x for each x: 1 allows 1, 5 allows 2 and 6 allows 2, a total of 5 of 6.
		EntropicConstraint c = (EntropicConstraint)problem.geq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),5);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),6);
	}

	public void testGreaterOrEqualXYC2() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,3,5,6};
		int[] valuesY = {1,3,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// x = 1 allows 1 value of y, 3 allows 2, and 5 and 6 allow 3 each: 9.
		EntropicConstraint c = (EntropicConstraint)problem.geq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),9);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testGreaterOrEqualXYC3() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,3,5,6};
		int[] valuesY = {1,4,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// x = 1 and x = 3 allow only y = 1, while 5 and 6 allow all three: 1+1+3+3 = 8.
		EntropicConstraint c = (EntropicConstraint)problem.geq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),8);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testGreaterOrEqualXYC4() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,4,5,6};
		int[] valuesY = {1,3,6};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// x = 1 allows 1, x = 4 and x = 5 allow 1 and 3, and x = 6 allows all three: 1+2+2+3 = 8.
		EntropicConstraint c = (EntropicConstraint)problem.geq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),8);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testNotEqualXYC1() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,5,6};
		int[] valuesY = {1,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// Not-equal counts are the complement of the eq case: 6 − 2 = 4.
		EntropicConstraint c = (EntropicConstraint)problem.neq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),4);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),6);
	}

	public void testNotEqualXYC2() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,3,5,6};
		int[] valuesY = {1,3,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// 12 pairs minus the 3 equal ones gives 9.
		EntropicConstraint c = (EntropicConstraint)problem.neq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),9);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testNotEqualXYC3() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {0,3,5,6};
		int[] valuesY = {1,4,5};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// Only 5 is shared, so 12 − 1 = 11.
		EntropicConstraint c = (EntropicConstraint)problem.neq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),11);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testNotEqualXYC4() {
		EntropicProblem problem = new EntropicProblem();
		int[] valuesX = {1,4,5,6};
		int[] valuesY = {-2,3,6};
		IntDomainVar x = problem.makeEnumIntVar("X",valuesX);
		IntDomainVar y = problem.makeEnumIntVar("Y",valuesY);
		// Only 6 is shared, so 12 − 1 = 11.
		EntropicConstraint c = (EntropicConstraint)problem.neq(x,y);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),11);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),12);
	}

	public void testNotEqualXYC5() {
		EntropicProblem problem = new EntropicProblem();
		IntDomainVar x = problem.makeBoundIntVar("X",1,6);
		IntDomainVar y = problem.makeBoundIntVar("Y",-2,3);
		EntropicConstraint c = (EntropicConstraint)problem.neq(x,y);
		// 36 pairs minus the 3 equal ones over 1..3 gives 33.
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))),33);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())),36);
	}

}
