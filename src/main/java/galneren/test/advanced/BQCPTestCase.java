/*
 * Fills an n by n grid with variables ranging over 0..n-1 and fixes the cells that a .pls instance
 * file gives. It then requires every row and every column to hold distinct values, which makes the
 * grid a Latin square. checkSolution reads the instantiated grid back and checks the same rule on
 * each row and column. parse stores the grid in vars, and checkSolution later reads it.
 */
package galneren.test.advanced;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.BitSet;
import java.util.StringTokenizer;

import galneren.test.FileTestCase;

/**
 *
 *  Benchmark BQCP
 *
 */
public class BQCPTestCase extends FileTestCase {

	/**
	 * vars[i][j] is row i, column j; set by parse and cleared in tearDown.
	 */
	public IntDomainVar[][] vars;

	public void setUp() {
	DIRECTORY = "CarlaBQCP";
    }

	protected void tearDown() throws Exception {
		vars = null;
	}

	public void testStrategies() {
		handle(new File(getDirectory()), ".pls");
	}

    public void buildModel(AbstractProblem s) {
        parse(s, currentInstance.getAbsolutePath());
	}

    public void parse(AbstractProblem s, String instance) {
		try {
	        BufferedReader br = new BufferedReader(new FileReader(instance));

	        // The first line must hold n from its seventh character on (substring(6)), e.g. a
	        // first line whose text from index 6 is "10" gives a 10 by 10 grid.
	        int n = Integer.parseInt(br.readLine().substring(6));

	        vars = s.makeEnumIntVarArray("C", n, n, 0, n-1);

	        for (int i = 0; i < n; i++) {
	            StringTokenizer st = new StringTokenizer(br.readLine());
	            for (int j = 0; j < n; j++) {
	                int t = Integer.parseInt(st.nextToken());

	                // -1 marks an open cell; any other value fixes the cell before search.
	                if (t != -1)
	                	vars[i][j].setVal(t);

	            }
	        }

	        // posting constraints
	        for (int i = 0; i < n; i++) {
	            // v1 collects row i and v2 column i, so one pass over i posts all 2n constraints.
	            IntDomainVar[] v1 = new IntDomainVar[n];
	            IntDomainVar[] v2 = new IntDomainVar[n];

	            for (int j = 0; j < n; j++) {
	                v1[j] = vars[i][j];
	                v2[j] = vars[j][i];
	            }

	            s.post(s.allDifferent(v1));
	            s.post(s.allDifferent(v2));

	        }
		}
		catch(Exception e){
			// A parse error is printed and swallowed, leaving whatever part of the model was
			// already posted.
			e.printStackTrace();
		}

    }

    /**
     * Marks each value in a BitSet and returns false at the first repeat, e.g. values 2, 0, 2 fail
     * at the third. Values must be non-negative, and every variable must be instantiated for
     * getVal. The BitSet size is only an initial hint; it grows as needed.
     */
    public boolean checkAllDiff(IntDomainVar[] vars){
    	BitSet bs = new BitSet(vars.length-1);

    	for(int i=0; i<vars.length; i++){
    		if (bs.get(vars[i].getVal()))
    			return false;
    		bs.set(vars[i].getVal());
    	}

    	return true;
    }


    /**
     * For each i, checks row i directly and copies column i into tmp to check it the same way.
     */
    public void checkSolution(boolean result, AbstractProblem s) {

    	for (int i = 0; i < vars.length; i++){
    		assertTrue(checkAllDiff(vars[i]));

    		IntDomainVar[] tmp = new IntDomainVar[vars.length];
    		for (int j = 0; j < vars.length; j++)
    			tmp[j] = vars[j][i];

    		assertTrue(checkAllDiff(tmp));
    	}
    }
}
