package galneren.test.domwdeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.integer.IntDomainVar;

import galneren.domwdeg.domwdegMAC.DWDConstraintPlugin;
import galneren.domwdeg.domwdegMAC.DWDProblem;

import org.junit.Test;

/** dom/wdeg: a failure raises the weight of the constraint that failed. */
public class DWDWeightTest {

	private static int weight(Constraint c) {
		return ((DWDConstraintPlugin) ((AbstractConstraint) c).getPlugIn()).getWdeg();
	}

	@Test
	public void initWdegChargesEachFailedProbe() {
		DWDProblem pb = new DWDProblem();
		IntDomainVar x = pb.makeEnumIntVar("x", 0, 2);
		IntDomainVar y = pb.makeEnumIntVar("y", 0, 1);
		IntDomainVar z = pb.makeEnumIntVar("z", 0, 1);
		Constraint[] cs = {pb.neq(x, y), pb.neq(x, z), pb.neq(y, z)};
		for (Constraint c : cs) pb.post(c);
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
		assertEquals(Boolean.FALSE, pb.solve());
		int total = 0;
		for (Constraint c : cs) total += weight(c);
		assertTrue("weights " + total, total > cs.length);
	}
}
