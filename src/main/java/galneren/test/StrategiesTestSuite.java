/*
 * Reads settings from universalSolver.prop, sets the static search options of StrategiesManager,
 * builds a list of test cases, then runs them one after another and prints the outcome of each.
 * loadParameters must run before the loop. It sets maindirectory, which generateXCSPTestCase
 * reads, and it fills the StrategiesManager fields before calling buildStratTable. After the last
 * case, main prints the total time and asks the shared ResultManager for its summaries.
 */
package galneren.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import galneren.test.advanced.XCSPTestCase;
import galneren.test.output.ResultManager;

// Cette classe permet d'exécuter dans une JVM un seul thread les différents problèmes dont on veut tester les stratégies

public class StrategiesTestSuite extends TestSuite {

	/**
	 * Static, so one ResultManager is shared by every case of the run; main only asks it for its
	 * summaries after all cases have finished.
	 */
	public static ResultManager manager = new ResultManager("plainres.txt");

	/**
	 * This default holds only until loadParameters replaces it with directory_input;
	 * generateXCSPTestCase appends "XCSPInstances/" to it directly, so it must end with a path
	 * separator.
	 */
	public static String maindirectory = "../problemsData/";

	public static void main(final String[] args) {

		// load parameters
		final List<AbstractTestCase> tests = loadParameters();

		// The suite only serves to call runTest; no case is ever added to it.
		final StrategiesTestSuite testsuite = new StrategiesTestSuite();

		// Taken after loading, so the printed time covers only the runs, not the reading of the
		// properties or directories.
		final long time = System.currentTimeMillis();

		for (int i = 0; i < tests.size(); i++) {

			// Each case gets its own TestResult, so only its own failures are reported.
			final TestResult tr = new TestResult();
			testsuite.runTest(tests.get(i), tr);

			System.out.println("Ok " + tests.get(i).getProblemName() + " ? " + tr.wasSuccessful());
			if (!tr.wasSuccessful()) {
				System.out.println("Error on " + tests.get(i).getProblemName() + " - " + tests.get(i).getTestName());
				// JUnit keeps assertion failures and other thrown exceptions in two separate
				// lists, so both loops are needed to print every trace.
				for (Enumeration<?> es = tr.failures(); es.hasMoreElements(); ) {
					TestFailure failure = (TestFailure) es.nextElement();
					System.out.println(failure.trace());
				}
				for (Enumeration<?> es = tr.errors(); es.hasMoreElements(); ) {
					TestFailure failure = (TestFailure) es.nextElement();
					System.out.println(failure.trace());
				}
			}

		}

		System.out.println("Time ? " + (System.currentTimeMillis() - time));

		manager.printResultsByProblem();
		manager.printSynthese2();
		manager.printSynthese1();

		System.out.println("fin");

	}

	/**
	 * Reads the properties directory_input, heuristique, breakTiesRandomly, seed, ecache,
	 * problemlist and one problem<id> per listed id, from universalSolver.prop in the working
	 * directory.
	 */
	public static List<AbstractTestCase> loadParameters() {

		final Properties properties = new Properties();
		try {
			properties.load(new FileInputStream("universalSolver.prop"));
		} catch (final IOException e) {
			e.printStackTrace();
			// Without the properties file nothing can be configured, so the JVM stops with status
			// -1.
			System.exit(-1);
		}

		maindirectory = properties.getProperty("directory_input");

		final String strat_list = properties.getProperty("heuristique");

		// heuristique is a comma-separated list of integers; tokens are trimmed, so "1, 4,7" gives
		// {1, 4, 7}. This parsing is outside the try, so a non-integer token ends the method with
		// a NumberFormatException.
		final StringTokenizer st = new StringTokenizer(strat_list, ",");

		final List<Integer> vals = new ArrayList<Integer>();

		while (st.hasMoreElements()) {
			vals.add(Integer.parseInt(((String) st.nextElement()).trim()));
		}
		final int[] res = new int[vals.size()];

		for (int i = 0; i < res.length; i++) {
			res[i] = vals.get(i).intValue();
		}

		StrategiesManager.SELECTED_STRATEGIES = res;
		// parseBoolean gives false for a missing value or any text other than "true" (case
		// ignored), while a missing seed makes parseInt throw.
		StrategiesManager.breakTieRandomly = Boolean.parseBoolean(properties.getProperty("breakTiesRandomly"));
		StrategiesManager.seed = Integer.parseInt(properties.getProperty("seed"));
		StrategiesManager.ecache = Boolean.parseBoolean(properties.getProperty("ecache"));

		final StringTokenizer testslist = new StringTokenizer(properties.getProperty("problemlist"), ",");
		final List<AbstractTestCase> tests = new LinkedList<AbstractTestCase>();
		// Any exception stops reading the remaining ids, but cases already added are kept and
		// buildStratTable still runs.
		try {
			while (testslist.hasMoreTokens()) {
				final String problemId = testslist.nextToken();

				// Ids are trimmed before lookup, so " 3" reads the key "problem3".
				final String testcasedetails = properties.getProperty("problem" + problemId.trim());

				final StringTokenizer testdetails = new StringTokenizer(testcasedetails, " ");

				final String classname = testdetails.nextToken();

				if (classname.equals("XCSPTestCase")) {
					// skip the directory token, instances are read from maindirectory
					testdetails.nextToken();
					final String s = testdetails.nextToken();
					// The time limit is given in seconds in the file: "30" becomes 30000.
					final int timeout = Integer.parseInt(s) * 1000;
					generateXCSPTestCase(tests, timeout);
				} else {
					// Any other class name is loaded from galneren.test.advanced and must have
					// a public no-argument constructor.
					final AbstractTestCase tc = (AbstractTestCase) Class.forName("galneren.test.advanced." + classname).newInstance();

					// For these classes the two tokens after the name are nmax and the time limit
					// in seconds; "GolombRuler 10 60" gives nmax 10 and a limit of 60000.
					tc.setNmax(Integer.parseInt(testdetails.nextToken()));
					tc.setTimelimit(Integer.parseInt(testdetails.nextToken()) * 1000);
					tests.add(tc);
				}

			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		StrategiesManager.buildStratTable();

		return tests;

	}

	/**
	 * Adds one XCSPTestCase per subfolder of maindirectory + "XCSPInstances/", skipping plain
	 * files and a folder named "filtered". Each case gets nmax -1 and the given timeout in
	 * milliseconds. listFiles guarantees no order.
	 */
	public static void generateXCSPTestCase(final List<AbstractTestCase> tests, int timeout) {

		final File f = new File(maindirectory + "XCSPInstances/");
		final File[] files = f.listFiles();
		// A missing folder adds no case, and the problems listed after it are still loaded.
		if (files == null) {
			System.err.println("Cannot read the instance directory " + f);
			return;
		}
		for (int i = 0; i < files.length; i++) {
			final File file = files[i];
			if (file.isFile() || file.getName().equals("filtered")) {
				continue;
			}

			System.out.println("" + file.getName());
			final AbstractTestCase tc = new XCSPTestCase(file.getName());
			tc.setNmax(-1);
			tc.setTimelimit(timeout);
			tests.add(tc);
		}

	}

}
