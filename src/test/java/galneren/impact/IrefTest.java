package galneren.impact;

import static org.junit.Assert.*;

import choco.integer.IntDomainVar;

import galneren.impact.impactMAC.IBSProblem;

import org.junit.Test;

/** Impact-based search: Iref measures by probing the share of the search space each decision removes. */
public class IrefTest {

	@Test
	public void probingMeasuresImpactsAndSearchSolves() {
		IBSProblem pb = new IBSProblem();
		IntDomainVar x = pb.makeEnumIntVar("x", 1, 3);
		IntDomainVar y = pb.makeEnumIntVar("y", 1, 3);
		pb.post(pb.neq(x, y));
		// free booleans enough for the product of the domain sizes to overflow a double
		pb.makeEnumIntVarArray("b", 1100, 0, 1);
		// Only x and y have impact cells; the booleans are left out.
		Iref ibs = new Iref(pb, new IntDomainVar[] {x, y});
		pb.setIbs(ibs);
		assertTrue(pb.initImpact(10000));
		// x = 1 leaves y in {2,3}: 2 of the 9 combinations of x and y stay
		assertEquals(1 - 2 / 9.0, ibs.getImpactVal(x, 1), 1e-9);
		// Each of the 3 values of x leaves 2 of 9, so the sum is 3 * 2/9.
		assertEquals(3 * 2 / 9.0, ibs.getEnumImpactVar(x), 1e-9);
		assertEquals(Boolean.TRUE, pb.solve());
		assertNotEquals(x.getVal(), y.getVal());
	}

	@Test
	public void probingFailsOnAnInfeasibleProblem() {
		IBSProblem pb = new IBSProblem();
		IntDomainVar[] v = pb.makeEnumIntVarArray("v", 3, 1, 2);
		for (int i = 0; i < 3; i++)
			for (int j = i + 1; j < 3; j++)
				pb.post(pb.neq(v[i], v[j]));
		Iref ibs = new Iref(pb);
		pb.setIbs(ibs);
		// Three pairwise-different variables over two values cannot be satisfied.
		assertFalse(pb.initImpact(10000));
		// A failing decision records an impact of 1.
		assertEquals(1.0, ibs.getImpactVal(v[0], 1), 1e-9);
	}
}
