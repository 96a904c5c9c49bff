package localsearch.solvers.complete;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import localsearch.Benchmark;
import localsearch.TimFile;
import localsearch.metah.SimulatedAnnealing;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line solver (AbstractSolver.main) and the checker run through runCheckerFromJava (lib/checksln3b). */
public class AbstractSolverTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void restoreDefaults() {
		// main sets these statics; later tests in the same JVM start from the program's defaults
		Benchmark.ech = 20;
		Benchmark.seed = 0;
		// 372 * 1000 = 372000, the program's default time limit.
		Benchmark.timelimit = 372 * 1000;
		Benchmark.hardsolverOnly = false;
		Benchmark.twoStepHardSolverOnly = false;
		Benchmark.fourStepsSolver = false;
		Benchmark.checkResults = true;
		SimulatedAnnealing.hardPrediction = true;
	}

	static String base(File tim) {
		// Drops the 4 characters of ".tim".
		return tim.getPath().substring(0, tim.getPath().length() - 4);
	}

	@Test
	public void solverWritesSolutionTheCheckerAccepts() throws Exception {
		File tim = TimFile.resource("small-feasible.tim", tmp.getRoot());
		// -check makes the run fail if the checker rejects the .sln or disagrees on its soft cost
		AbstractSolver.main(new String[] {"-file", tim.getPath(), "-t", "1", "-check"});
		File sln = new File(base(tim) + ".sln");
		// One line per event: small-feasible.tim has 20 events.
		assertEquals(20, Files.readAllLines(sln.toPath()).size());
		assertTrue(new File(base(tim) + "_0_" + Benchmark.unique_ID + ".sln").exists());
	}

	/** one student in one event, the other events free: nearly every delta is 0, so tempI is 0 */
	@Test
	public void annealingStartsWhenTheMeanDeltaIsNearZero() throws Exception {
		// 20 events, 2 rooms, rooms of 5 seats; the single student attends e0 alone.
		File tim = new TimFile(20, 2, 0, 1, 5).student(0, 0).write(tmp.getRoot(), "lone");
		AbstractSolver.main(new String[] {"-file", tim.getPath(), "-t", "2"});
		assertTrue(new File(base(tim) + ".sln").exists());
	}

	@Test
	public void colouringStrategyOnInstanceWithoutTimetableWritesNothing() throws Exception {
		File tim = TimFile.resource("small-infeasible.tim", tmp.getRoot());
		AbstractSolver.main(new String[] {"-file", tim.getPath(), "-t", "1", "-colost", "-check"});
		// With -colost on an instance that has no feasible timetable, no .sln is written.
		assertFalse(new File(base(tim) + ".sln").exists());
	}

	File softCase(int[][] places) throws Exception {
		File tim = new TimFile(6, 1, 0, 2, 2).student(0, 0, 1, 2, 3).student(1, 4, 5).write(tmp.getRoot(), "soft");
		// These places are CostTest's SOFT_PLACES, whose soft cost is 5.
		TimFile.writeSln(new File(base(tim)), places);
		return new File(base(tim));
	}

	@Test
	public void checkerReportsOtherSoftCost() throws Exception {
		// runCheckerFromJava reports through an Error, so a catch of Exception would miss it.
		try {
			// Expecting 4 where the checker computes 5 must fail with both numbers in the message.
			AbstractSolver.runCheckerFromJava(softCase(new int[][] {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {8, 0}, {9, 0}}).getPath(), 4);
			fail();
		} catch (Error e) {
			assertEquals("softcost not properly maintained: 4 != 5", e.getMessage());
		}
	}

	@Test
	public void checkerRejectsInvalidTimetable() throws Exception {
		try {
			// e0 and e1 in the same room and timeslot
			AbstractSolver.runCheckerFromJava(softCase(new int[][] {{0, 0}, {0, 0}, {2, 0}, {3, 0}, {8, 0}, {9, 0}}).getPath(), 5);
			fail();
		} catch (Error e) {
			assertEquals("checker failed on feasability", e.getMessage());
		}
	}
}
