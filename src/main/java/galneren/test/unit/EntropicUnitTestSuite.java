/*
 * Gathers the listed entropic test classes into one JUnit 3 suite. A test class runs through this
 * suite only if suite() adds it.
 */
package galneren.test.unit;

import junit.framework.Test;
import junit.framework.TestSuite;

public class EntropicUnitTestSuite extends TestSuite
{

	public static Test suite()
	{
		TestSuite suite = new EntropicUnitTestSuite();		
		suite.addTestSuite(EntropicBinConstraintUnitTest.class);
		suite.addTestSuite(EntropicUnConstraintUnitTest.class);
		suite.addTestSuite(EntropicIntLinCombTest.class);
		suite.addTestSuite(EntropicLexTest.class);
		return suite;
	}
}
