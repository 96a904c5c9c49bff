package galneren.test.unit;

import static org.junit.Assert.assertEquals;

import choco.integer.IntDomainVar;

import cpmodel.constraints.ModelChannel;
import cpmodel.constraints.SimpleInverse;
import galneren.chocoAdd.RandomIntVarBreakTies;
import galneren.domwdeg.DomOverWdeg;
import galneren.domwdeg.domwdegMAC.DWDProblem;

import org.junit.Test;

/** The timetabling model's own constraints under search: solution counts. */
public class CpConstraintsSearchTest {

	/** ModelChannel 3x4 with SimpleInverse (v1 == 2 <=> v2 == 3) on dom/wdeg domains: (2,3) and 2 x 3 other pairs */
	@Test
	public void channelAndInverseCountOnDomWdegDomains() {
		// Each seed breaks dom/wdeg ties in another order, and the count must not depend on that
		// order.
		for (int seed = 0; seed < 5; seed++) {
			DWDProblem pb = new DWDProblem();
			IntDomainVar v0 = pb.makeEnumIntVar("v0", 1, 12), v1 = pb.makeEnumIntVar("v1", 1, 3),
					v2 = pb.makeEnumIntVar("v2", 1, 4);
			pb.post(new ModelChannel(v0, v1, v2, 3, 4));
			pb.post(new SimpleInverse(v1, 2, v2, 3));
			pb.getSolver().setVarSelector(new RandomIntVarBreakTies(pb, new DomOverWdeg(pb), seed));
			pb.solveAll();
			// 7 = 1 pair with v1 = 2 (which forces v2 = 3) + 2 x 3 pairs with v1 in {1,3} and v2
			// in {1,2,4}.
			assertEquals(7, pb.getSolver().getNbSolutions());
		}
	}

	/** an instantiated variable's value is taken out of the count: X0 = 2, X1 and X2 in {0,1} give 2 permutations */
	@Test
	public void allDifferentCountLeavesInstantiatedValuesOut() throws Exception {
		galneren.entropic.EntropicProblem pb = new galneren.entropic.EntropicProblem();
		IntDomainVar[] x = {pb.makeEnumIntVar("X0", 2, 2), pb.makeEnumIntVar("X1", 0, 1), pb.makeEnumIntVar("X2", 0, 1)};
		galneren.entropic.constraints.EntropicConstraint c = (galneren.entropic.constraints.EntropicConstraint) pb.allDifferent(x);
		pb.post(c);
		// Propagate first so the count is taken on the propagated domains. The count is returned
		// as a logarithm, hence exp.
		pb.propagate();
		assertEquals(2, Math.exp(c.getLogNbSolutions(false)), 1e-9);
	}
}
