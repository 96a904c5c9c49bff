package localsearch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The benchmark reads data/Track2/comp-2007-2-<i>.tim in its working directory, so it runs in a child JVM. */
public class BenchmarkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the benchmark for 1 second, 1 run, id 5, the given mode, on instance 1; every solution goes through the checker. */
	String runBenchmark(String mode) throws Exception {
		File track = new File(tmp.getRoot(), "data/Track2");
		track.mkdirs();
		Files.copy(TimFile.resource("small-feasible.tim", tmp.getRoot()).toPath(), new File(track, "comp-2007-2-1.tim").toPath());
		new File(tmp.getRoot(), "lib").mkdir();
		// The benchmark runs the checker as lib/checksln3b relative to its working directory, so
		// the link points back to the project's copy.
		Files.createSymbolicLink(new File(tmp.getRoot(), "lib/checksln3b").toPath(), new File("lib/checksln3b").getAbsoluteFile().toPath());

		// Under surefire the test class path is in its own property; elsewhere java.class.path is
		// used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File out = new File(tmp.getRoot(), "out.txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				"localsearch.Benchmark", "1", "1", "5", mode, "1")
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		// waitFor returns false if the child is still running after 60 s, although the benchmark
		// itself gets 1 s.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(text, 0, p.exitValue());
		assertTrue(text, text.contains("data/Track2/comp-2007-2-1.tim & 1.0 & "));
		// The solution file name carries id 5.
		assertTrue(new File(track, "comp-2007-2-1_0_5.sln").exists());
		return text;
	}

	@Test
	public void simulatedAnnealingModePrintsRowAndWritesCheckedSolution() throws Exception {
		assertTrue(runBenchmark("3").startsWith("Standart SA"));
	}

	/** Mode 6, pure LNS: every step is the CP move (SoftCPMove, SoftLightModelMove); its attempts are counted in the row. */
	@Test
	public void largeNeighbourhoodModeRunsTheCPMove() throws Exception {
		String text = runBenchmark("6");
		assertTrue(text, text.startsWith("LNS"));
		String row = text.substring(text.indexOf("data/Track2/comp-2007-2-1.tim & "));
		// Field 10 of the " & "-separated row holds the number of CP move attempts.
		assertTrue(row, Integer.parseInt(row.split(" & ")[10].trim()) > 0);
	}
}
