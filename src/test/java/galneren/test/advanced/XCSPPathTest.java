/*
 * Reads one extension and one intension XCSP instance from the test resources into a plain Problem
 * through XCSPTestCase, solves each, and has the test case check the solution found.
 */
package galneren.test.advanced;

import static org.junit.Assert.assertEquals;

import choco.Problem;

import java.io.File;

import org.junit.Test;

/** The XCSP path of XCSPTestCase: an instance read into a problem, solved, and its solution checked. */
public class XCSPPathTest {

	private static File instance(String family, String name) throws Exception {
		return new File(XCSPPathTest.class.getResource("/suite/XCSPInstances/" + family + "/" + name).toURI());
	}

	private static XCSPTestCase readInto(Problem pb, File f) {
		// The test case is named after the instance's parent folder, here extension or intension.
		XCSPTestCase tc = new XCSPTestCase(f.getParentFile().getName());
		tc.currentInstance = f;
		tc.buildModel(pb);
		return tc;
	}

	@Test
	public void extensionAndIntensionInstancesAreSolvedAndChecked() throws Exception {
		for (File f : new File[] {instance("extension", "coloring.xml"), instance("intension", "queens.xml")}) {
			Problem pb = new Problem();
			XCSPTestCase tc = readInto(pb, f);
			assertEquals(5, pb.getNbIntVars());
			assertEquals(Boolean.TRUE, pb.solve());
			tc.checkSolution(true, pb);
		}
	}
}
