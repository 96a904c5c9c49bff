package localsearch.solvers.complete;

import static org.junit.Assert.*;

import java.util.BitSet;

import localsearch.CostTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Soft costs projected on events and timeslots, which pick the LNS neighbourhoods. */
public class SoftCostProjectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * SoftSolver.roomn is static and the test sets it to true; resetting it here keeps later tests
	 * in the same JVM from starting with it.
	 */
	@After
	public void restoreDefaults() {
		SoftSolver.roomn = false;
	}

	@Test
	public void projectsOnTheEventsTimeslotAndGrowsWithinTheRooms() throws Exception {
		HardSolver hs = new HardSolver(CostTest.softInstance().write(tmp.getRoot(), "soft").getPath(), 0);
		CostTest.placeIn(hs.space, CostTest.SOFT_PLACES);
		hs.space.baseSoftInit();
		hs.space.softInit();
		SoftCostProjection scp = new SoftSolver(hs).scp;

		// s1 alone on Monday 16h (e4, timeslot 8) and on Tuesday 8h (e5, timeslot 9)
		scp.computeProjectionC3();
		assertEquals(1, scp.getCost3_times_P()[8]);
		assertEquals(1, scp.getCost3_times_P()[9]);
		assertEquals(0, scp.getCost3_times_P()[0]);

		// one room: growing never asks for a second one
		SoftSolver.roomn = true;
		// No assertion follows. These calls only have to return without throwing.
		for (int i = 0; i < 10; i++)
			scp.growNeigbourhood();
		scp.addKRandomRoom(new BitSet(), scp.nbroom);
	}
}
