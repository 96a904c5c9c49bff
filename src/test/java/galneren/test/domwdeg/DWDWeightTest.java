package galneren.test.domwdeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.integer.IntDomainVar;

import cpmodel.constraints.Colouring;
import galneren.domwdeg.domwdegMAC.DWDConstraintPlugin;
import galneren.domwdeg.domwdegMAC.DWDProblem;

import org.junit.Test;

/** dom/wdeg: a failure raises the weight of the constraint that failed. */
public class DWDWeightTest {

	/**
	 * The cast only works for constraints whose plug-in is a DWDConstraintPlugin, which is the
	 * case for constraints posted on a DWDProblem.
	 */
	private static int weight(Constraint c) {
		return ((DWDConstraintPlugin) ((AbstractConstraint) c).getPlugIn()).getWdeg();
	}

	/** x in 0..2, y and z in 0..1, pairwise different: only x = 2 is left; returns the three constraints */
	private static Constraint[] xyz(DWDProblem pb) {
		IntDomainVar x = pb.makeEnumIntVar("x", 0, 2);
		IntDomainVar y = pb.makeEnumIntVar("y", 0, 1);
		IntDomainVar z = pb.makeEnumIntVar("z", 0, 1);
		Constraint[] cs = {pb.neq(x, y), pb.neq(x, z), pb.neq(y, z)};
		for (Constraint c : cs) pb.post(c);
		return cs;
	}

	@Test
	public void initWdegChargesEachFailedProbe() {
		DWDProblem pb = new DWDProblem();
		Constraint[] cs = xyz(pb);
		IntDomainVar x = (IntDomainVar) pb.getIntVar(0);
		// initWdeg probes values before search, within the given time budget; true means the
		// problem was not found infeasible. Each weight starts at 1, so cs.length is subtracted
		// from the sum to leave only the charged failures.
		assertTrue(pb.initWdeg(10000));
		// probing x = 0 and x = 1 fails (y and z would share the other value): two failures
		// charged, and both values are gone
		assertEquals(2, weight(cs[0]) + weight(cs[1]) + weight(cs[2]) - cs.length);
		assertTrue(x.isInstantiatedTo(2));
	}

	@Test
	public void searchFailuresRaiseWeights() {
		DWDProblem pb = new DWDProblem();
		IntDomainVar[] x = pb.makeEnumIntVarArray("x", 3, 0, 1);
		Constraint[] cs = {pb.neq(x[0], x[1]), pb.neq(x[1], x[2]), pb.neq(x[0], x[2])};
		for (Constraint c : cs) pb.post(c);
		// Three variables pairwise different on two values cannot all be placed, so the search
		// fails at least once. That failure must lift the total above the starting 1 per
		// constraint.
		assertEquals(Boolean.FALSE, pb.solve());
		int total = 0;
		for (Constraint c : cs) total += weight(c);
		assertTrue("weights " + total, total > cs.length);
	}

	/** three events pairwise in conflict on two slots */
	private static DWDProblem colouredTriangle() {
		DWDProblem pb = new DWDProblem();
		IntDomainVar[] x = pb.makeEnumIntVarArray("x", 3, 0, 1);
		Colouring col = new Colouring(x);
		col.setIncomp(0, 1);
		col.setIncomp(1, 2);
		col.setIncomp(0, 2);
		pb.post(col);
		return pb;
	}

	/** Colouring empties a domain with no constraint index: the failure is the problem's, and the search backtracks */
	@Test
	public void failuresBlamedOnTheProblemBacktrack() {
		// Both with and without restarts, optimising x0 over all solutions must still end in
		// FALSE.
		for (boolean restart : new boolean[] {false, true}) {
			DWDProblem pb = colouredTriangle();
			pb.getSolver().setObjective(pb.getIntVar(0));
			pb.getSolver().setRestart(restart);
			pb.getSolver().setFirstSolution(false);
			assertEquals(Boolean.FALSE, pb.solve());
		}
		// probing: both values of x0 fail, so the problem is found infeasible
		assertFalse(colouredTriangle().initWdeg(10000));
	}

	/** probing stopped by its time budget still returns to the root world and removes the values that failed */
	@Test
	public void initWdegOverBudgetLeavesTheRootWorld() {
		DWDProblem pb = new DWDProblem();
		xyz(pb);
		IntDomainVar x = (IntDomainVar) pb.getIntVar(0);
		// many more values to probe than a millisecond allows
		IntDomainVar[] w = pb.makeEnumIntVarArray("w", 30, 0, 29);
		// There are 435 disequalities and 900 values, far more probing than the budget allows.
		for (int i = 0; i < w.length; i++)
			for (int j = i + 1; j < w.length; j++) pb.post(pb.neq(w[i], w[j]));
		// Even with a zero budget, the probe on x = 0 that already failed stays removed, and the
		// solver is back at world 0.
		assertTrue(pb.initWdeg(0));
		assertEquals(0, pb.getWorldIndex());
		assertFalse(x.canBeInstantiatedTo(0));
	}
}
