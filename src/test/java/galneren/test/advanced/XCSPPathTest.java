package galneren.test.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abscon.tools.parser.Parser;

import choco.Problem;
import choco.integer.IntDomainVar;

import galneren.entropic.EntropicProblem;
import galneren.entropic.constraints.EntropicAC3BinConstraint;
import galneren.entropic.constraints.EntropicAC4BinConstraint;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/** The XCSP path of XCSPTestCase: an instance read into a problem, solved, and its solution checked. */
public class XCSPPathTest {

	private static File instance(String family, String name) throws Exception {
		return new File(XCSPPathTest.class.getResource("/suite/XCSPInstances/" + family + "/" + name).toURI());
	}

	private static XCSPTestCase readInto(Problem pb, File f) {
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

	@Test
	public void unaryConstraintsFilterDomainsAndBinaryOnesGetEntropicVersions() throws Exception {
		EntropicProblem ep = new EntropicProblem();
		readInto(ep, instance("extension", "coloring.xml"));
		// C7 (V1 != 0) left the domain of V1 instead of being posted
		assertEquals(2, ((IntDomainVar) ep.getIntVar(1)).getDomainSize());
		assertEquals(7, count(ep, EntropicAC4BinConstraint.class));
		ep = new EntropicProblem();
		readInto(ep, instance("intension", "queens.xml"));
		assertEquals(10, count(ep, EntropicAC3BinConstraint.class));
		assertEquals(Boolean.TRUE, ep.solve());
	}

	private static int count(Problem pb, Class<?> type) {
		int n = 0;
		for (Iterator it = pb.getIntConstraintIterator(); it.hasNext();)
			if (type.isInstance(it.next())) n++;
		return n;
	}

	@Test
	public void checkerNamesTheViolatedConstraints() throws Exception {
		Parser p = new Parser();
		p.loadInstance(instance("extension", "coloring.xml").getPath());
		p.parse(false);
		assertTrue(p.isSolutionValid(new int[] {0, 2, 1, 2, 1}));
		assertEquals(Arrays.asList("C0", "C7"), p.computeNbViolatedConstraintsFor(new int[] {0, 0, 1, 2, 1}));
		p = new Parser();
		p.loadInstance(instance("intension", "queens.xml").getPath());
		p.parse(false);
		assertTrue(p.isSolutionValid(new int[] {1, 3, 5, 2, 4}));
		// Q0 even breaks the unary ODD; Q0 > Q1 with Q0 + Q2 > 7 breaks the ternary one
		assertEquals(Arrays.asList("U0"), p.computeNbViolatedConstraintsFor(new int[] {2, 4, 1, 3, 5}));
		assertEquals(Arrays.asList("T"), p.computeNbViolatedConstraintsFor(new int[] {5, 2, 4, 1, 3}));
	}
}
