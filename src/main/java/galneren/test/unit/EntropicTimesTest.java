/*
 * Checks the product constraint over 0/1 variables for each mix of fixed and free values, which is
 * 27 cases. Each case runs between worldPush and worldPop so that it starts from full domains. The
 * estimate is taken before propagation and must equal the number of solutions solveAll finds.
 */
package galneren.test.unit;

import choco.ContradictionException;
import choco.integer.IntDomainVar;

import junit.framework.TestCase;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicConstraint;

public class EntropicTimesTest extends TestCase {


	// value 2 leaves the variable unassigned
	public void testTimes() {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar X = pb.makeEnumIntVar("X", 0, 1);
		IntDomainVar Y = pb.makeEnumIntVar("Y", 0, 1);
		IntDomainVar Z = pb.makeEnumIntVar("Z", 0, 1);
		EntropicConstraint c = (EntropicConstraint) pb.times(X, Y, Z);
		pb.post(c);
		for (int i = 0; i < 3; i++){
			for (int y = 0; y < 3; y++){
				for (int z = 0; z < 3; z++){
		            try {
			            pb.worldPush();
			            if (i != 2) X.setVal(i);
			            if (y != 2) Y.setVal(y);
			            if (z != 2) Z.setVal(z);
			            long nb = Math.round(Math.exp(c.getLogNbSolutions(false)));
			            pb.propagate();
		            	pb.solveAll();
		            	assertEquals(nb, pb.getSolver().getNbSolutions());
		            } catch (ContradictionException e) {
		            }
		            // This runs after the catch as well, so a case that ends in a contradiction
		            // still restores the domains for the next case.
		            pb.worldPop();
				}
				
			}
		}
	}


}
