package galneren.entropic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import choco.ContradictionException;
import choco.Problem;
import choco.Solver;
import choco.integer.IntDomainVar;

import galneren.entropic.solvers.EntropicBandB;
import galneren.entropic.solvers.EntropicOptimizeWithRestarts;

import org.junit.Test;

/** An EntropicProblem with an objective, optimised by EntropicBandB and EntropicOptimizeWithRestarts. */
public class EntropicOptimizeTest {
	/**
	 * W holds the weights and V the values of the five variables.
	 */
	private static final int[] W = {3, 4, 2, 5, 1}, V = {4, 5, 3, 7, 1};
	private IntDomainVar obj;

	/** x in 0..3; maximise: weight at most 13; minimise: weight at least 11 and x0 != x1 */
	private void model(Problem pb, boolean max) {
		IntDomainVar[] x = pb.makeEnumIntVarArray("x", W.length, 0, 3);
		// The bound 60 covers the largest objective: 3*(4+5+3+7+1) = 60.
		obj = pb.makeBoundIntVar("obj", 0, 60);
		pb.post(pb.eq(obj, pb.scalar(V, x)));
		if (max) {
			pb.post(pb.leq(pb.scalar(W, x), 13));
		} else {
			pb.post(pb.geq(pb.scalar(W, x), 11));
			pb.post(pb.neq(x[0], x[1]));
		}
	}

	private int optimise(boolean max, boolean restart, Class<?> expected) {
		EntropicProblem pb = new EntropicProblem();
		model(pb, max);
		Solver s = solveForOptimum(pb, obj, max, restart);
		// The restart flag picks the solver: without restarts EntropicBandB, with them
		// EntropicOptimizeWithRestarts.
		assertSame(expected, s.getSearchSolver().getClass());
		assertTrue(pb.isCompletelyInstantiated());
		// The reported optimum must equal the objective of the solution left in place.
		assertEquals(obj.getVal(), s.getOptimumValue().intValue());
		return obj.getVal();
	}

	private static Solver solveForOptimum(EntropicProblem pb, IntDomainVar objective, boolean max, boolean restart) {
		Solver s = pb.getSolver();
		s.setObjective(objective);
		s.setDoMaximize(max);
		s.setRestart(restart);
		s.setFirstSolution(false);
		assertEquals(Boolean.TRUE, pb.solve());
		return s;
	}

	/** number of solutions of the same model (plain Problem) whose objective is value, or beats it */
	private int countSolutions(boolean max, int value, boolean beat) {
		Problem pb = new Problem();
		model(pb, max);
		// This counts solutions equal to value, or solutions strictly better in the direction of
		// optimisation.
		if (!beat) pb.post(pb.eq(obj, value));
		else if (max) pb.post(pb.geq(obj, value + 1));
		else pb.post(pb.leq(obj, value - 1));
		// A plain Problem enumerates all solutions, so the check does not depend on the entropic
		// solvers.
		pb.solveAll();
		return pb.getSolver().getNbSolutions();
	}

	@Test
	public void theOptimumFoundIsTheBestByEnumeration() {
		int best = optimise(true, false, EntropicBandB.class);
		assertTrue(countSolutions(true, best, false) > 0);
		// No strictly better solution exists, which proves the optimum.
		assertEquals(0, countSolutions(true, best, true));
		best = optimise(false, true, EntropicOptimizeWithRestarts.class);
		assertTrue(countSolutions(false, best, false) > 0);
		assertEquals(0, countSolutions(false, best, true));
	}

	/** after 3 on the sum of four booleans only 4 is left between the bounds: it must still be tried */
	@Test
	public void restartsTryTheLastValueLeft() throws ContradictionException {
		EntropicProblem pb = new EntropicProblem();
		IntDomainVar[] x = pb.makeEnumIntVarArray("x", 4, 0, 1);
		IntDomainVar sum = pb.makeBoundIntVar("sum", 0, 10);
		pb.post(pb.eq(sum, pb.sum(x)));
		pb.propagate();
		// The objective's domain is 0..10, but only 0..4 is reachable with four booleans.
		Solver s = solveForOptimum(pb, sum, true, true);
		assertEquals(4, s.getOptimumValue().intValue());
	}
}
