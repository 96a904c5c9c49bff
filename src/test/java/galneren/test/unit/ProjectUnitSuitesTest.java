package galneren.test.unit;

import galneren.test.advanced.RandomizedTests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The project's own junit 3 tests (the entropic unit suite, the all-different and times
 * tests, the randomized density checks), run as they are.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({EntropicUnitTestSuite.class, EntropicAllDiffTest.class, EntropicTimesTest.class,
		RandomizedTests.class})
public class ProjectUnitSuitesTest {
}
