/*
 * Runs each .xml instance in a chosen XCSPInstances subdirectory, loading it into the choco
 * problem through XCSPReader and CspXmlParser. After solving, checkSolution requires that a
 * solution was found. It reads every integer variable's value in index order and passes that array
 * to MyChecker. MyChecker parses the same file again with a separate parser and accepts the
 * solution only when no constraint is violated.
 */
package galneren.test.advanced;

import abscon.tools.parser.Parser;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;
import choco.xcsp.XCSPReader;

import java.io.File;

import galneren.test.FileTestCase;

import org.sat4j.csp.xml.CspXmlParser;

public class XCSPTestCase extends FileTestCase {
	
	public XCSPTestCase(String modele) {
		// modele names the subdirectory under XCSPInstances that holds the instances.
		DIRECTORY = "XCSPInstances/" + modele;
	}
	
	
	public void testStrategies() {
		handle(new File(getDirectory()), ".xml");
	}

	
	public void buildModel(AbstractProblem problem) {
		
		
        try {
        	
            XCSPReader xcsp = new XCSPReader(problem);
           
            // Parse errors are caught and printed, so the problem may be left only partly built.
            CspXmlParser.parse(xcsp,currentInstance.getAbsolutePath());
            
        } catch (Exception e) {
          e.printStackTrace();
        }
        
        
	}
	
	
	public void checkSolution(boolean solutionFound, AbstractProblem problem) {
		assertTrue(solutionFound);
		
		// The array is positional: values[i] is the value of problem variable i.
		int values[] = new int[problem.getNbIntVars()];
        
        for (int i = 0; i < values.length; i++) {
          values[i] = ((IntDomainVar) problem.getIntVar(i)).getVal();
        }
        
        
        
        {
		      // The checker parses the instance file afresh each time it is created.
		      MyChecker checker = new MyChecker(currentInstance.getAbsolutePath());
		      assertTrue(checker.isValid(values));
		    }
		
	}
	
    


  public class MyChecker {

    private Parser parser;

    /**
     * Any loading or parsing failure prints the error and ends the JVM, so callers never get null
     * back.
     */
    private Parser loadAndParseInstance(String instance) {
      Parser parser = null;
      try {
        parser = new Parser();
        parser.loadInstance(instance);
        parser.parse(false);
      } catch (Exception e) {
        System.out.println("Problem when loading and/or parsing file " + instance);
        System.out.println(e);
        e.printStackTrace();
        System.exit(1);
        return null;
      }
      return parser;
    }

    public MyChecker(String instance) {
      File file = new File(instance);
      // A missing instance file ends the JVM before parsing is tried.
      if (!file.exists()) {
        System.out.println("The file " + instance + " has not been found");
        System.exit(1);
      }
      this.parser = loadAndParseInstance(instance);
    }

    /**
     * The message depends on isSolutionValid, but the result depends only on the list of violated
     * constraints being empty.
     */
    public boolean isValid(int[] solution) {
      if (!parser.isSolutionValid(solution)) {
        System.out.println("The given solution is not valid ");
      }
      
      return parser.computeNbViolatedConstraintsFor(solution).isEmpty();
    }
  }
	
}
