package galneren.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import choco.Problem;
import choco.Solver;
import choco.integer.IntDomainVar;

import galneren.domwdeg.domwdegMAC.DWDProblem;
import galneren.entropic.EntropicProblem;
import galneren.entropic.search.MaxDensityVal;
import galneren.entropic.search.MinDensityVar;
import galneren.impact.Iref;
import galneren.impact.impactMAC.IBSProblem;
import galneren.impact.impactMAC.IBSSolver;

import org.junit.Test;

/** The three heuristic families as a caller uses them, each optimising the same small knapsack. */
public class HeuristicFamiliesTest {
	/**
	 * P holds the profits and W the weights of the seven items.
	 */
	private static final int[] P = {6, 5, 8, 9, 6, 7, 3}, W = {2, 3, 6, 7, 5, 9, 4};
	private IntDomainVar obj;

	/** knapsack of capacity 18; item 2 needs item 0 or 1, items 3 and 5 exclude each other: best 28 */
	private void model(Problem pb) {
		IntDomainVar[] x = pb.makeEnumIntVarArray("x", P.length, 0, 1);
		obj = pb.makeBoundIntVar("obj", 0, 100);
		pb.post(pb.leq(pb.scalar(W, x), 18));
		pb.post(pb.eq(pb.scalar(P, x), obj));
		// Taking item 2 (x2 = 1) requires item 0 or item 1.
		pb.post(pb.implies(pb.eq(x[2], 1), pb.or(pb.eq(x[0], 1), pb.eq(x[1], 1))));
		pb.post(pb.implies(pb.eq(x[3], 1), pb.eq(x[5], 0)));
	}

	private void maximise(Problem pb, boolean restart) {
		Solver s = pb.getSolver();
		s.setObjective(obj);
		s.setDoMaximize(true);
		s.setFirstSolution(false);
		s.setRestart(restart);
		assertEquals(Boolean.TRUE, pb.solve());
		assertEquals(28, s.getOptimumValue().intValue());
	}

	@Test
	public void everyFamilyReachesTheOptimum() {
		// Each family is run both without and with restarts.
		for (boolean restart : new boolean[] {false, true}) {
			EntropicProblem ep = new EntropicProblem();
			model(ep);
			ep.getSolver().setVarSelector(new MinDensityVar(ep));
			ep.getSolver().setValSelector(new MaxDensityVal());
			maximise(ep, restart);

			DWDProblem dp = new DWDProblem();
			model(dp);
			// The weight initialisation must not fail on this feasible model.
			assertTrue(dp.initWdeg(1000));
			maximise(dp, restart);

			IBSProblem ip = new IBSProblem();
			model(ip);
			// Without a variable list, Iref covers every variable of the problem.
			ip.setIbs(new Iref(ip));
			assertTrue(ip.initImpact(1000));
			// one discrepancy per item and per value of obj: a complete search
			((IBSSolver) ip.getSolver()).setLDS(P.length + 100);
			maximise(ip, restart);
		}
	}
}
