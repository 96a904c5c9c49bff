/*
 * Writes a four-row plainres.txt into a temporary folder, runs ResultManager's main there through
 * ChildJvm, and checks the numbers that appear in the per-problem, synthesis, copy and Excel
 * summary files it writes.
 */
package galneren.test.output;

import static org.junit.Assert.assertTrue;

import galneren.test.ChildJvm;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The summaries written by ResultManager's main from a plainres.txt. */
public class ResultManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void summariesCarryTheNumbers() throws Exception {
		File dir = tmp.getRoot();
		ChildJvm.write(new File(dir, "plainres.txt"),
				"Golomb Golomb(5)  DomOverWDeg(init) solved: true tps: 10.0 nodes: 4.0 nrest: 0.0 nlrest: 4.0 initT: 2.0 isFeas: true\n"
				+ "Golomb Golomb(6)  DomOverWDeg(init) solved: true tps: 30.0 nodes: 8.0 nrest: 0.0 nlrest: 8.0 initT: 6.0 isFeas: true\n"
				+ "Golomb Golomb(7)  DomOverWDeg(init) solved: false tps: 99.0 nodes: 50.0 nrest: 0.0 nlrest: 50.0 initT: 1.0 isFeas: false\n"
				+ "Golomb Golomb(5)  (MaxDVar,MinDVal) solved: true tps: 5.0 nodes: 3.0 nrest: 0.0 nlrest: 3.0 initT: 0.0 isFeas: false\n");
		ChildJvm.run(dir, "galneren.test.output.ResultManager", 30);
		String byPb = ChildJvm.read(new File(dir, "resultatsParProblem.txt"));
		assertTrue(byPb, byPb.contains("Succes 2 / 3"));
		// Averages of the two solved DomOverWDeg(init) rows: tps (10+30)/2 = 20.0, nodes (4+8)/2 =
		// 6.0, nrest 0.0, nlrest (4+8)/2 = 6.0, initT (2+6)/2 = 4.0.
		assertTrue(byPb, byPb.contains("Average 20.0 6.0 0.0 6.0 4.0"));
		assertTrue(byPb, byPb.contains("NbInFeas 1 / 1"));
		assertTrue(ChildJvm.read(new File(dir, "synthese1.txt")).contains("Succes 2 / 3"));
		// The single (MaxDVar,MinDVal) row is solved but has isFeas false, giving 1 / 1 and 0 / 1.
		assertTrue(ChildJvm.read(new File(dir, "synthese2.txt")).contains("Succes 1 / 1  NbFeas 0 / 1"));
		assertTrue(ChildJvm.read(new File(dir, "copyplainres.txt")).contains("Golomb(7)"));
		// the Excel tables list strategies 12 and 33 too
		String xls = ChildJvm.read(new File(dir, "resultatsXls.txt"));
		// The tps and initT averages show as 20.0/1000 = 0.02 and 4.0/1000 = 0.004, while the 6.0
		// nodes average is unchanged.
		assertTrue(xls, xls.contains("DomOverWDeg(init) 0.02 6.0 0.004"));
		assertTrue(ChildJvm.read(new File(dir, "synthese2Xls.txt")).contains("(MaxDVar,MinDVal)  - 1 1"));
	}
}
