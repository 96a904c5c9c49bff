package localsearch.graphalgos.matchings;

import static org.junit.Assert.*;

import instance.TimetablingInstance;

import java.io.ByteArrayInputStream;

import localsearch.SolutionSpace;
import localsearch.TimFile;

import org.junit.Test;

import tools.InstanceReader;

/** Room matching of one timeslot, whose nodes keep their neighbours in DoubleLinkedList. */
public class MatchingTest {

	/** e1 only fits room 0 (2 students, room 1 has 1 seat); e0 and e2 fit both rooms */
	static Matching matching() {
		// 3 events, 2 rooms, no feature. Both students attend e1 alone, so e1 has 2 students.
		TimFile f = new TimFile(3, 2, 0, 2, 2).student(0, 1).student(1, 1);
		f.roomSize[1] = 1;
		TimetablingInstance ins = new InstanceReader(new ByteArrayInputStream(f.text().getBytes())).getInstance();
		SolutionSpace space = new SolutionSpace(ins, 0);
		// The event nodes are set up for the space before the Matching is built on it.
		Matching.initNodeEvents(space);
		return new Matching(space);
	}

	@Test
	public void augmentsAlongPathsAndFailsWhenEventsOutnumberRooms() {
		Matching m = matching();

		m.addEvent(0);
		assertTrue(m.solve());
		m.addEvent(1);
		assertTrue(m.solve());
		// The result is indexed by insertion position: e0 gets room 1 and e1 gets room 0.
		assertArrayEquals(new int[] {1, 0}, m.getBestMatchingFound());
		// a full timeslot plus one event: the rooms' lists hold left positions up to R
		m.addEvent(2);
		assertFalse(m.solve());
		m.removeLastEvent();
		assertTrue(m.solve());
		assertArrayEquals(new int[] {1, 0}, m.getBestMatchingFound());
	}

	@Test
	public void eventsAfterARemovedIntervalKeepTheirRooms() {
		Matching m = matching();

		// e0 ends in room 1, e2 in room 0; removing e0 moves e2 to position 0
		m.addEvent(0);
		assertTrue(m.solve());
		m.addEvent(2);
		assertTrue(m.solve());
		m.removeInterval(0, 0);
		// e1 only fits room 0, so e2 must go to room 1
		m.addEvent(1);
		assertTrue(m.solve());
		// The positions are now e2 and then e1.
		assertArrayEquals(new int[] {1, 0}, m.getBestMatchingFound());
	}
}
