/*
 * Writes small .tim texts with TimFile, parses them from a byte stream with InstanceReader, and
 * checks the instance's counts, attendance, room suitability, allowed timeslots and precedences. A
 * second test checks that a truncated text or a non-numeric token throws NoSuchElementException
 * rather than giving an instance.
 */
package tools;

import static org.junit.Assert.*;

import instance.TimetablingInstance;

import java.io.ByteArrayInputStream;
import java.util.NoSuchElementException;

import localsearch.TimFile;

import org.junit.Test;

public class InstanceReaderTest {

	@Test
	public void readsRoomsStudentsFeaturesTimeslotsAndPrecedences() {
		TimFile f = new TimFile(3, 2, 1, 2, 2);
		f.roomSize[1] = 1;
		f.roomFeature[0][0] = 1;
		f.eventFeature[0][0] = 1;
		// As the asserts read it, student 0 attends events 0 and 1, student 1 attends event 1, and
		// event 2 is allowed only in timeslot 8.
		f.student(0, 0, 1).student(1, 1).onlySlots(2, 8).precedence(0, 1);
		TimetablingInstance ins = new InstanceReader(new ByteArrayInputStream(f.text().getBytes())).getInstance();

		assertEquals(3, ins.getNEvents());
		assertEquals(2, ins.getNRooms());
		assertEquals(2, ins.getNStudents());
		assertEquals(1, ins.getRoomSize(1));
		assertTrue(ins.studentAttendsEvent(1, 1));
		assertFalse(ins.studentAttendsEvent(1, 0));
		// a room suits an event when it has the event's features and seats for its students
		assertTrue(ins.isRoomAvailableForEvent(0, 0));
		// Room 1 lacks feature 0, which event 0 needs; it has one seat while event 1 has two
		// students; event 2 needs neither.
		assertFalse(ins.isRoomAvailableForEvent(0, 1));
		assertFalse(ins.isRoomAvailableForEvent(1, 1));
		assertTrue(ins.isRoomAvailableForEvent(2, 1));
		assertTrue(ins.eventIsCompatibleWithTimeslot(2, 8));
		assertFalse(ins.eventIsCompatibleWithTimeslot(2, 7));
		// only the 1 makes a precedence, the -1 of the reverse pair is ignored
		assertEquals(1, ins.getNPrec(0));
		assertEquals(1, ins.getNInvprec(1));
		assertEquals(0, ins.getNPrec(1));
		assertTrue(ins.eventsShareStudents(0, 1));
	}

	@Test
	public void truncatedOrNonNumericInputIsNoInstance() {
		String text = new TimFile(3, 2, 1, 2, 2).text();
		// One text stops halfway, the other has its first lone 1 replaced by x.
		for (String bad : new String[] {text.substring(0, text.length() / 2), text.replaceFirst("\n1\n", "\nx\n")})
			try {
				new InstanceReader(new ByteArrayInputStream(bad.getBytes())).getInstance();
				// Reached only if getInstance returns instead of throwing.
				fail("a part of an instance was read as a whole one");
			} catch (NoSuchElementException e) {
				// InputMismatchException for the x
			}
	}
}
