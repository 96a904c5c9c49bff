package localsearch;

import static org.junit.Assert.*;

import instance.TimetablingInstance;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.BitSet;

import localsearch.moves.complete.TranslateEvent;

import org.junit.Test;

import tools.InstanceReader;

/** The hard and soft costs the solvers maintain (HardSolutionSpace, SolutionSpace). */
public class CostTest {

	/**
	 * The .tim text goes through InstanceReader so the test sees the instance exactly as the
	 * solvers read it.
	 */
	public static SolutionSpace place(TimFile f, int[][] placeOfEvent) {
		TimetablingInstance ins = new InstanceReader(new ByteArrayInputStream(f.text().getBytes())).getInstance();
		SolutionSpace space = new SolutionSpace(ins, 0);
		placeIn(space, placeOfEvent);
		return space;
	}

	/** places event e at {timeslot, room} placeOfEvent[e] in a new solution of the space */
	public static void placeIn(SolutionSpace space, int[][] placeOfEvent) {
		space.initSolutionSpace();
		int[][] mat = new int[space.T][space.R];
		for (int[] row : mat) Arrays.fill(row, -1);
		// The matrix is [timeslot][room] = event, with -1 meaning empty. An event given the same
		// place as an earlier one overwrites it.
		for (int e = 0; e < placeOfEvent.length; e++)
			mat[placeOfEvent[e][0]][placeOfEvent[e][1]] = e;
		space.initFromGivenSol(mat);
	}

	/** room 0 (2 seats, feature 0), room 1 (1 seat); e0 needs the feature, e1 has 2 students,
	 * e2 not in timeslot 0, e0 before e3 */
	static TimFile hardInstance() {
		// 4 events, 2 rooms, 1 feature, 3 students, rooms of 2 seats before room 1 is cut to 1.
		TimFile f = new TimFile(4, 2, 1, 3, 2);
		f.roomSize[1] = 1;
		f.roomFeature[0][0] = 1;
		f.eventFeature[0][0] = 1;
		f.student(0, 0, 1).student(1, 1).student(2, 2);
		// e2 is allowed only in timeslots 1 to 6.
		f.onlySlots(2, 1, 2, 3, 4, 5, 6).precedence(0, 3);
		return f;
	}

	@Test
	public void hardCostCountsEachViolationOnce() {
		// All events are in room 0, one timeslot each, so there is no violation.
		assertEquals(0, place(hardInstance(), new int[][] {{0, 0}, {1, 0}, {2, 0}, {3, 0}}).hardObj);

		// e0 in an unsuitable room, e1 with e0 (shared student), e2 in a forbidden timeslot,
		// e3 not after e0
		SolutionSpace s = place(hardInstance(), new int[][] {{5, 1}, {5, 0}, {0, 0}, {3, 0}});
		assertEquals(4, s.hardObj);
		// The per-event costs sum to 5 while hardObj is 4, so the two are not the same tally.
		assertArrayEquals(new int[] {2, 1, 1, 1}, s.eventcost);

		// a translation's evaluated delta is the change it makes
		TranslateEvent move = new TranslateEvent(s);
		move.setEvt(0);
		// e0 moves to timeslot 6, room 0. The delta of -2 takes hardObj from 4 to 2.
		move.setFreeslot(s.freeMatrixSlots[6][0]);
		int delta = move.evalCostMove();
		move.performMove();
		assertEquals(-2, delta);
		assertEquals(2, s.hardObj);
		assertTrue(s.assertAllHardCosts());
	}

	@Test
	public void switchingTimeslotsOfEventsInOtherRoomsClearsTheirOldCells() {
		SolutionSpace s = place(new TimFile(2, 2, 0, 1, 1), new int[][] {{0, 0}, {1, 1}});
		// e0 is at (0,0) and e1 at (1,1). After the switch each must sit in the other timeslot,
		// and its old cell must be back to -1.
		s.fastSwitchTimeslot(0, 1);
		assertArrayEquals(new int[] {-1, 1}, s.matrix[0]);
		assertArrayEquals(new int[] {0, -1}, s.matrix[1]);
	}

	/** e0 before e1: e1's swap partners are e2 alone; a random timeslot is never an excluded one */
	@Test
	public void swapTableAndRandomTimeslotLeaveOutExcludedOnes() {
		SolutionSpace s = place(new TimFile(3, 1, 0, 1, 1).precedence(0, 1), new int[][] {{0, 0}, {1, 0}, {2, 0}});
		assertArrayEquals(new int[] {2}, s.getPossibleSwapTable(1));
		BitSet except = new BitSet();
		// BitSet.set(0, 44) excludes timeslots 0 to 43, leaving 44 as the only timeslot of the 45
		// that can be drawn.
		except.set(0, 44);
		assertEquals(44, s.getRandomTimeslot(except));
	}

	/** s0 attends e0..e3, s1 attends e4 and e5 */
	public static TimFile softInstance() {
		return new TimFile(6, 1, 0, 2, 2).student(0, 0, 1, 2, 3).student(1, 4, 5);
	}

	/** e0..e3 on Monday 8-11, e4 Monday's last hour, e5 Tuesday 8 */
	public static final int[][] SOFT_PLACES = {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {8, 0}, {9, 0}};

	@Test
	public void softCostCountsLastSlotRowsAndSingleClassDays() {
		SolutionSpace s = place(softInstance(), SOFT_PLACES);
		s.baseSoftInit();
		s.softInit();
		s.computeSoftCostFromScratch();
		assertEquals(1, s.softObj1); // s1 in Monday's last slot
		assertEquals(2, s.softObj2); // s0: 4 in a row
		assertEquals(2, s.softObj3); // s1 alone on Monday and on Tuesday
		// 1 + 2 + 2.
		assertEquals(5, s.softObj);

		// moving e5 to Monday 15h, next to e4, ends s1's two single-class days
		s.softRemoveEvent(5);
		s.softAddEvent(5, 7, 0);
		// The soft cost is moved from the old timeslot 9 to 7. The total drops from 5 to 3 as both
		// single-class days go.
		s.removeEventSoftCost(5, 9);
		s.addEventSoftCost(5, 7);
		assertEquals(3, s.softObj);
		assertTrue(s.assertAllSoftCosts());
	}
}
