package galneren.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The strategies suite from its main, on a small property file, two problem classes and one strategy of each family. */
public class StrategiesTestSuiteTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void suiteSolvesAndSummarises() throws Exception {
		File dir = tmp.getRoot();
		// The data land in data/MultiKnapsack, under the directory_input of the property file.
		ChildJvm.copyResource("MultiKnapsack", new File(dir, "data"));
		ChildJvm.write(new File(dir, "universalSolver.prop"),
				"directory_input=data/\nheuristique=1,12,22,33\nbreakTiesRandomly=true\nseed=3\necache=true\n"
				+ "problemlist=1,2\nproblem1=MagicSquare 3 10\nproblem2=Multiknapsack 0 10\n");
		String log = ChildJvm.run(dir, "galneren.test.StrategiesTestSuite", 60);
		assertFalse(log, log.contains("Error on"));
		String[] lines = ChildJvm.read(new File(dir, "plainres.txt")).trim().split("\n");
		// One plainres line is written per run: 8 = 4 strategies × 2 problems.
		assertEquals(8, lines.length);
		for (String l : lines)
			assertTrue(l, l.contains("solved: true") && l.contains("isFeas: true"));
		// the summaries are filled from the same results
		String s2 = ChildJvm.read(new File(dir, "synthese2.txt"));
		for (String p : new String[] {"MagicSquare", "MultiKnapsack"})
			assertTrue(s2, s2.contains(p));
		for (String strat : new String[] {"Mindom:", "DomOverWDeg(init):", "Impact(init):", "(MaxDVar,MinDVal):"})
			assertTrue(s2, s2.contains(strat));
		// The split count minus one is the number of occurrences. A limit of -1 keeps trailing
		// empty parts, so an occurrence at the end still counts.
		assertEquals(8, s2.split("Succes 1 / 1  NbFeas 1 / 1", -1).length - 1);
		// This summary counts both problems together.
		assertTrue(ChildJvm.read(new File(dir, "synthese1.txt")).contains("Succes 2 / 2"));
	}

	/** an XCSP entry whose instance folder is missing adds no case, and the problems listed after it still run */
	@Test
	public void missingXcspFolderKeepsTheLaterProblems() throws Exception {
		File dir = tmp.getRoot();
		ChildJvm.write(new File(dir, "universalSolver.prop"),
				"directory_input=data/\nheuristique=1\nbreakTiesRandomly=false\nseed=0\necache=true\n"
				+ "problemlist=1,2\nproblem1=XCSPTestCase x 10\nproblem2=MagicSquare 3 10\n");
		String log = ChildJvm.run(dir, "galneren.test.StrategiesTestSuite", 60);
		// Only the result file is checked; the log is not, since the missing folder may be
		// reported there.
		assertTrue(log, ChildJvm.read(new File(dir, "plainres.txt")).contains("MagicSquare(3)  Mindom solved: true"));
	}
}
