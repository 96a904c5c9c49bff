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

	@Test
	public void augmentsAlongPathsAndFailsWhenEventsOutnumberRooms() {
		// e1 only fits room 0 (2 students, room 1 has 1 seat); e0 and e2 fit both rooms
		TimFile f = new TimFile(3, 2, 0, 2, 2).student(0, 1).student(1, 1);
		f.roomSize[1] = 1;
		TimetablingInstance ins = new InstanceReader(new ByteArrayInputStream(f.text().getBytes())).getInstance();
		SolutionSpace space = new SolutionSpace(ins, 0);
		Matching.initNodeEvents(space);
		Matching m = new Matching(space);

		m.addEvent(0);
		assertTrue(m.solve());
		m.addEvent(1);
		assertTrue(m.solve());
		assertArrayEquals(new int[] {1, 0}, m.getBestMatchingFound());
		// a full timeslot plus one event: the rooms' lists hold left positions up to R
		m.addEvent(2);
		assertFalse(m.solve());
		m.removeLastEvent();
		assertTrue(m.solve());
		assertArrayEquals(new int[] {1, 0}, m.getBestMatchingFound());
	}
}
