/*
 * Fills a greedy assignment on a four-event instance and checks that every event gets a timeslot.
 */
package localsearch.greedy;

import static org.junit.Assert.*;

import java.io.File;

import localsearch.TimFile;
import localsearch.solvers.complete.HardSolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HungarianGreedyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fillPlacesEventsOutsideEveryClique() throws Exception {
		// e3 has no student, so it lies in no clique
		File tim = new TimFile(4, 2, 0, 2, 2).student(0, 0, 1).student(1, 1, 2).write(tmp.getRoot(), "g");
		HardSolver s = new HardSolver(tim.getPath(), 0);
		new HungarianGreedy(s).fillAssignmentMatrix();
		// A timeslot of -1 would mark an event still unplaced; e3 must be placed even though it
		// has no student.
		for (int e = 0; e < 4; e++)
			assertNotEquals(-1, s.space.timeslot[e]);
	}
}
