package galneren.entropic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import choco.integer.IntDomainVar;

import galneren.entropic.constraints.EntropicConstraint;
import galneren.entropic.search.MaxiMinDensityVar;
import galneren.entropic.search.MaxiMinLocalDensityVar;

import java.util.Arrays;

import org.junit.Test;

/** Densities of the entropic constraints and the density-based variable selectors. */
public class EntropicDensityTest {

	private static double count(double log) {
		// The constraints give counts as logs, and exp turns them back into numbers.
		return Math.exp(log);
	}

	/** x <= y on {0,1,2}: 6 consistent pairs of 9, for both AC3 and AC4; x >= y on bounds */
	@Test
	public void binaryConstraintsCountPairs() {
		// AC3 and AC4 must give the same counts.
		for (int ac : new int[] {3, 4}) {
			EntropicProblem pb = new EntropicProblem();
			IntDomainVar x = pb.makeEnumIntVar("x", 0, 2), y = pb.makeEnumIntVar("y", 0, 2);
			EntropicConstraint c = (EntropicConstraint) pb.relationPairAC(x, y, (a, b) -> a <= b, ac);
			// The 6 pairs are (0,0), (0,1), (0,2), (1,1), (1,2) and (2,2), out of 3*3 = 9.
			assertEquals("AC" + ac, 6, count(c.getLogNbSolutions(false)), 1e-9);
			assertEquals("AC" + ac, 9, count(c.getLogNbAssignments()), 1e-9);
		}
		EntropicProblem pb = new EntropicProblem();
		EntropicConstraint c = (EntropicConstraint) pb.geq(pb.makeBoundIntVar("x", 5, 6), pb.makeBoundIntVar("y", 1, 2));
		// Here x in 5..6 is always at least y in 1..2, so all 2*2 = 4 pairs are solutions.
		assertEquals(4, count(c.getLogNbSolutions(true)), 1e-9);
		// x >= y on [1,2] x [1,5]: (1,1), (2,1), (2,2)
		c = (EntropicConstraint) pb.geq(pb.makeBoundIntVar("x2", 1, 2), pb.makeBoundIntVar("y2", 1, 5));
		assertEquals(3, count(c.getLogNbSolutions(true)), 1e-9);
	}

	/** maxi-min: the variable whose worst value keeps the highest density, as getMaxiMin*DensityVar picks it */
	@Test
	public void maxiMinSelectorsPickTheHighestMinimum() throws Exception {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar x = pb.makeEnumIntVar("x", 0, 2), y = pb.makeEnumIntVar("y", 0, 2), z = pb.makeEnumIntVar("z", 0, 2);
		pb.post(pb.geq(y, x));
		pb.post(pb.neq(y, z));
		pb.propagate();
		// y = 0, 1 or 2 each leave a density of 1; x = 1 and z = 1 cost density
		assertSame(y, new MaxiMinDensityVar(pb).selectIntVar());

		pb = new EntropicProblem();
		IntDomainVar[] v = {pb.makeEnumIntVar("x", 0, 1), pb.makeEnumIntVar("y", 0, 2), pb.makeEnumIntVar("z", 0, 4)};
		EntropicConstraint sum = (EntropicConstraint) pb.leq(pb.sum(v), 4);
		pb.post(sum);
		pb.propagate();
		// Of the three summed variables, only y is expected among those at the minimum.
		assertEquals(Arrays.asList(v[1]), new MaxiMinLocalDensityVar(pb).getAllMinVars(sum));
	}

	/** a free variable in no entropic constraint scores density 1; a constraint left with no free variable adds nothing */
	@Test
	public void localDensitiesOfVariablesOutsideOpenConstraints() throws Exception {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar[] v = {pb.makeEnumIntVar("x", 0, 1), pb.makeEnumIntVar("y", 0, 2), pb.makeEnumIntVar("z", 0, 4)};
		pb.post(pb.leq(pb.sum(v), 4));
		// w is created after the post, so it is in no constraint and scores density 1.
		IntDomainVar w = pb.makeEnumIntVar("w", 0, 2);
		pb.propagate();
		// w is first in one list and last in the other, so list order cannot decide the pick.
		assertSame(w, EntropicHeuristic.getMaxiMinLocalDensityVar(Arrays.asList(v[0], v[1], v[2], w)));
		assertSame(w, EntropicHeuristic.getMaxiMaxLocalDensityVar(Arrays.asList(w, v[0], v[1], v[2])));

		pb = new EntropicProblem();
		IntDomainVar x = pb.makeEnumIntVar("x", 0, 1), y = pb.makeEnumIntVar("y", 0, 1);
		pb.post(pb.neq(x, y));
		// A log of 0 is a density of 1.
		assertEquals(0, EntropicHeuristic.getLogLocalDensityIfAssigned(x, 0), 0);
	}
}
