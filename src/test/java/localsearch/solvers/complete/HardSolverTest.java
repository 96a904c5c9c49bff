/*
 * Drives HardSolver on small TimFile instances. The tests cover a stored less-degrading
 * translation that is applied later, a random start that fills every place, the CP move solved
 * again after a feasible solution, and a timed run of the vertical Hungarian move on a precedence
 * chain.
 */
package localsearch.solvers.complete;

import static org.junit.Assert.*;

import java.io.File;

import localsearch.Place;
import localsearch.TimFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HardSolverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lessDegradingTranslationMovesTheStoredEvent() throws Exception {
		File tim = new TimFile(3, 2, 0, 1, 1).student(0, 0, 1, 2).write(tmp.getRoot(), "ld");
		HardSolver s = new HardSolver(tim.getPath(), 0);
		s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
		s.start();
		Place free = s.space.freeSlots.get(0);
		// t and r are copied here so the checks compare against the place chosen before the move
		// fills it.
		int t = free.t, r = free.r;
		s.transe.setEvt(2);
		s.transe.setFreeslot(free);
		int delta = s.transe.evalCostMove();
		// The delta is stored with the move. performLDMove must then place event 2 at that place
		// and change hardObj by exactly that delta.
		s.storeLDMove(s.transe, delta);
		int before = s.space.hardObj;
		assertTrue(s.performLDMove());
		assertEquals(t, s.space.timeslot[2]);
		assertEquals(r, s.space.rooms[2]);
		assertEquals(before + delta, s.space.hardObj);
	}

	@Test
	public void randomStartFillsEveryPlace() throws Exception {
		// 45 events for the 45 places of one room
		HardSolver s = new HardSolver(new TimFile(45, 1, 0, 1, 1).write(tmp.getRoot(), "full").getPath(), 0);
		s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
		s.start();
		// 45 events for the 45 places of one room leave no free place after the start.
		assertTrue(s.space.freeSlots.isEmpty());
	}

	/** the CP move fixes e0 in timeslot 0, then in timeslot 1 */
	@Test
	public void cpMoveSolvesAgainAfterAFeasibleSolution() throws Exception {
		HardSolver s = new HardSolver(new TimFile(3, 1, 0, 1, 1).write(tmp.getRoot(), "lns").getPath(), 0);
		s.addNeighbourhood(AbstractSolver.TRANSLATE_EVENTS);
		s.start();
		s.setLNS();
		for (int t = 0; t < 2; t++) {
			// The first entry gives e0's timeslot, which the check below reads back as t.
			assertTrue(s.cpmove.lmm.solve(new int[] {t, -1, -1}));
			assertTrue(s.cpmove.lmm.isFeasSolutionFound());
			assertEquals(t, s.cpmove.lmm.getTimeSlot(0));
		}
	}

	@Test
	public void verticalHungarianMoveCopesWithFullTimeslotsBoundByPrecedences() throws Exception {
		// 89 events in 90 places, a chain of precedences: most timeslots are full and hold no
		// event free of precedence with the ones already picked
		TimFile f = new TimFile(89, 2, 0, 2, 2);
		for (int e = 0; e < 89; e++) {
			// Students alternate, so even events belong to s0 and odd events to s1, and each event
			// must follow the one before it.
			f.student(e % 2, e);
			if (e > 0) f.precedence(e - 1, e);
		}
		HardSolver s = new HardSolver(f.write(tmp.getRoot(), "chain").getPath(), 1);
		s.addNeighbourhood(AbstractSolver.VERT_HUNGARIAN_MOVE);
		s.setTimelimit(300);
		s.solve();
		// At least one iteration must run, and the hard costs kept by the solver must match a
		// recomputation.
		assertTrue(s.getNbIter() > 0);
		assertTrue(s.space.assertAllHardCosts());
	}
}
