package galneren.test.unit;

import static org.junit.Assert.assertEquals;

import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.search.IncreasingDomain;
import choco.integer.search.StaticVarOrder;

import cpmodel.constraints.ModelChannel;
import cpmodel.constraints.NotAllEqual;
import cpmodel.constraints.SimpleInverse;
import galneren.chocoAdd.RandomIntVarBreakTies;
import galneren.domwdeg.DomOverWdeg;
import galneren.domwdeg.domwdegMAC.DWDProblem;

import org.junit.Test;

/** The timetabling model's own constraints under search: solution counts and a nogood cut. */
public class CpConstraintsSearchTest {

	/** ModelChannel 3x4 with SimpleInverse (v1 == 2 <=> v2 == 3) on dom/wdeg domains: (2,3) and 2 x 3 other pairs */
	@Test
	public void channelAndInverseCountOnDomWdegDomains() {
		for (int seed = 0; seed < 5; seed++) {
			DWDProblem pb = new DWDProblem();
			IntDomainVar v0 = pb.makeEnumIntVar("v0", 1, 12), v1 = pb.makeEnumIntVar("v1", 1, 3),
					v2 = pb.makeEnumIntVar("v2", 1, 4);
			pb.post(new ModelChannel(v0, v1, v2, 3, 4));
			pb.post(new SimpleInverse(v1, 2, v2, 3));
			pb.getSolver().setVarSelector(new RandomIntVarBreakTies(pb, new DomOverWdeg(pb), seed));
			pb.solveAll();
			assertEquals(7, pb.getSolver().getNbSolutions());
		}
	}

	/** a nogood posted with postCut at a solution (LightModel's room cuts) holds for the rest of the search */
	@Test
	public void cutPostedAtASolutionHoldsAfterBacktracking() {
		Problem pb = new Problem();
		IntDomainVar[] x = pb.makeEnumIntVarArray("x", 3, 0, 1);
		IntDomainVar zero = (IntDomainVar) pb.makeConstantIntVar("zero", 0);
		pb.getSolver().setVarSelector(new StaticVarOrder(x));
		pb.getSolver().setValIterator(new IncreasingDomain());
		assertEquals(Boolean.TRUE, pb.solve());
		assertEquals(0, x[0].getVal());
		// from here on x[0] != 0
		pb.postCut(new NotAllEqual(new IntDomainVar[] {x[0], zero}));
		int more = 0;
		while (pb.nextSolution() == Boolean.TRUE) {
			assertEquals(1, x[0].getVal());
			more++;
		}
		// x[0] = 1 with any x[1], x[2]
		assertEquals(4, more);
	}

	/** an instantiated variable's value is taken out of the count: X0 = 2, X1 and X2 in {0,1} give 2 permutations */
	@Test
	public void allDifferentCountLeavesInstantiatedValuesOut() throws Exception {
		galneren.entropic.EntropicProblem pb = new galneren.entropic.EntropicProblem();
		IntDomainVar[] x = {pb.makeEnumIntVar("X0", 2, 2), pb.makeEnumIntVar("X1", 0, 1), pb.makeEnumIntVar("X2", 0, 1)};
		galneren.entropic.constraints.EntropicConstraint c = (galneren.entropic.constraints.EntropicConstraint) pb.allDifferent(x);
		pb.post(c);
		pb.propagate();
		assertEquals(2, Math.exp(c.getLogNbSolutions(false)), 1e-9);
	}
}
