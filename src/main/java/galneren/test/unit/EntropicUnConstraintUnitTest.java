/*
 * Checks unary comparisons of X against a constant on small explicit domains, without posting or
 * solving. Each test recovers two numbers by exp and rounding: how many values of X satisfy the
 * constraint, and how many values X can take at all. Each operator is tried once with the constant
 * inside the domain and once with a constant outside it.
 */
package galneren.test.unit;

import choco.integer.IntDomainVar;

import junit.framework.TestCase;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicConstraint;

public class EntropicUnConstraintUnitTest extends TestCase{

	public void testEqualXC1() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 5, 6});
		EntropicConstraint c = (EntropicConstraint) pb.eq(X, 5);
		// Only 5 out of {1,5,6} equals 5, so there is 1 solution among 3 assignments.
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 1);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 3);
	}

	public void testEqualXC2() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 3, 5, 6});
		EntropicConstraint c = (EntropicConstraint) pb.eq(X, 2);
		// 2 is not in {1,3,5,6}, so no value qualifies, while all 4 values still count as
		// assignments.
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 0);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 4);
	}
	
	
	public void testNotEqualXC1() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 5, 6});
		EntropicConstraint c = (EntropicConstraint) pb.neq(X, 5);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 2);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 3);
	}

	public void testNotEqualXC2() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 3, 5, 6});
		EntropicConstraint c = (EntropicConstraint) pb.neq(X, 2);
		// Every value differs from the absent constant 2, so the solution count equals the
		// assignment count of 4.
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 4);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 4);
	}
	
	public void testGreaterOrEqualXC1() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 5, 6});
		EntropicConstraint c = (EntropicConstraint) pb.geq(X, 5);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 2);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 3);
	}

	public void testGreaterOrEqualXC2() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 3, 5, 6});
		EntropicConstraint c = (EntropicConstraint) pb.geq(X, 2);
		// Of 1, 3, 5 and 6, only 3, 5 and 6 are at least 2.
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 3);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 4);
	}

	public void testLessOrEqualXC1() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 5, 6});
		EntropicConstraint c = (EntropicConstraint) pb.leq(X, 5);
		// Because 5 itself is in the domain, both 1 and 5 satisfy X ≤ 5.
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 2);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 3);
	}

	public void testLessOrEqualXC2() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 3, 5, 6});
		EntropicConstraint c = (EntropicConstraint) pb.leq(X, 2);
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 1);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 4);
	}
}
