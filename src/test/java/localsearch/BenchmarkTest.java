package localsearch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J2: the benchmark reads data/Track2/comp-2007-2-<i>.tim in its working directory, so it runs in a child JVM. */
public class BenchmarkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void simulatedAnnealingModePrintsRowAndWritesCheckedSolution() throws Exception {
		File track = new File(tmp.getRoot(), "data/Track2");
		track.mkdirs();
		Files.copy(TimFile.resource("small-feasible.tim", tmp.getRoot()).toPath(), new File(track, "comp-2007-2-1.tim").toPath());
		new File(tmp.getRoot(), "lib").mkdir();
		Files.createSymbolicLink(new File(tmp.getRoot(), "lib/checksln3b").toPath(), new File("lib/checksln3b").getAbsoluteFile().toPath());

		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File out = new File(tmp.getRoot(), "out.txt");
		// 1 second, 1 run, id 5, mode 3 (SA), instance 1; every solution goes through the checker
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				"localsearch.Benchmark", "1", "1", "5", "3", "1")
				.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(text, 0, p.exitValue());
		assertTrue(text, text.startsWith("Standart SA"));
		assertTrue(text, text.contains("data/Track2/comp-2007-2-1.tim & 1.0 & "));
		assertTrue(new File(track, "comp-2007-2-1_0_5.sln").exists());
	}
}
