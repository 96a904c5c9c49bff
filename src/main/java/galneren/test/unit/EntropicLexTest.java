/*
 * Checks the lexicographic constraint's solution estimate against an exhaustive search, and the
 * less-than constraint's counts against worked values. Each lex test narrows some domains, then
 * posts the constraint. It turns getLogNbSolutions back into a whole number and requires solveAll
 * to find exactly that many solutions.
 */
package galneren.test.unit;

import choco.ContradictionException;
import choco.integer.IntDomainVar;

import junit.framework.TestCase;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicConstraint;

public class EntropicLexTest extends TestCase {


	public void testLex1() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar[] X = pb.makeEnumIntVarArray("X", 3, 1, 3);
		IntDomainVar[] Y = pb.makeEnumIntVarArray("Y", 3, 1, 3);
		try {
			// After these removals Y[0] keeps {1,2,3}, Y[1] keeps {1,3} and Y[2] keeps {2,3},
			// while every X stays {1,2,3}.
			Y[1].remVal(2);
			Y[2].remVal(1);
		} catch (ContradictionException e) {
			e.printStackTrace();
		}
		EntropicConstraint l = (EntropicConstraint) pb.lex(X, Y);
		pb.post(l);

		// The count comes back as a natural logarithm, so exp undoes it and round absorbs
		// floating-point error before the exact comparison.
		long nb = Math.round(Math.exp(l.getLogNbSolutions(false)));
		pb.solveAll();
		assertEquals(nb, pb.getSolver().getNbSolutions());
	}

	public void testLex2() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar[] X = pb.makeEnumIntVarArray("X", 4, 1, 4);
		IntDomainVar[] Y = pb.makeEnumIntVarArray("Y", 4, 1, 4);
		try {
			Y[0].remVal(2);
			Y[1].remVal(3);
			Y[2].remVal(1);
			X[2].remVal(3);
			X[3].remVal(2);
		} catch (ContradictionException e) {
			e.printStackTrace();
		}
		EntropicConstraint l = (EntropicConstraint) pb.lex(X, Y);
		pb.post(l);

		long nb = Math.round(Math.exp(l.getLogNbSolutions(false)));
		pb.solveAll();
		assertEquals(nb, pb.getSolver().getNbSolutions());
	}


	public void testLessThan() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", new int[]{1, 2, 3});
		IntDomainVar Y = pb.makeEnumIntVar("Y", new int[]{1, 3});
		EntropicConstraint c = (EntropicConstraint) pb.lt(X, Y);
		// X<Y holds only for (1,3) and (2,3), which is 2 of the 3×2=6 assignments checked on the
		// next line.
		assertEquals(Math.round(Math.exp(c.getLogNbSolutions(false))), 2);
		assertEquals(Math.round(Math.exp(c.getLogNbAssignments())), 6);
	}

}
