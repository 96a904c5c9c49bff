/*
 * For each n from 5 to nmax, models a ruler with n marks. Each g[i][j] is the distance between
 * marks i and j, and g[0][j] is the position of mark j. All distances must differ, and the ruler
 * length g[0][n-1] is fixed to the table value golomb[n]. checkSolution requires a solution and
 * that exact length.
 */
package galneren.test.advanced;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import galneren.test.AbstractTestCase;

public class GolombRuler extends AbstractTestCase {

	/**
	 * Indexed by number of marks; with 15 entries only n up to 14 has a required length.
	 */
	public static int[] golomb = {0, 0, 1, 3, 6, 11, 17, 25, 34, 44, 55, 72, 85, 106, 127};

	public int n;
	protected IntDomainVar objvar;

	public String getTestName(){
		return "Golomb("+n+")";
	}

	public String getProblemName(){
		return "Golomb";
	}

	protected void tearDown() throws Exception {
		objvar = null;
	}

	public void testStrategies() {
		// Sizes start at 5, so an nmax below 5 runs nothing.
		for(int i = 5; i<=getNmax(); i++){
			n = i;
			super.testStrategies();
		}
	}

	public void buildModel(AbstractProblem s) {
		IntDomainVar[][] g = new IntDomainVar[n][n];
		// One variable per pair i<j: sum(n-1) = n(n-1)/2, e.g. 10 for n = 5.
		IntDomainVar[] vs = new IntDomainVar[sum(n-1)];

		g[0][0] = s.makeBoundIntVar("G0_0", 0, 0);
		int k = 0;

		for (int i = 0; i < n-1; i++)
			for (int j = i+1; j < n; j++) {
				// Lower bound for a span of j-i gaps is golomb[j-i+1]; the full span uses
				// sum(j-i). For n = 5, g[1][3] starts at golomb[3] = 3 and g[0][4] at sum(4) = 10.
				g[i][j] = s.makeBoundIntVar("G"+ i + "_" + j, j-i<n-1?golomb[j-i+1]:sum(j-i), Integer.MAX_VALUE/n);
				vs[k++] = g[i][j];
				// Tying every g[i][j] to g[0][j] - g[0][i] makes all distances follow from the
				// positions.
				if (i > 0)
					s.post(s.eq(g[0][j], s.plus(g[0][i], g[i][j])));
			}

		objvar = g[0][n-1];

		for (int i = 0; i < vs.length; i++)
			for (int j = i+1; j < vs.length; j++)
				s.post(s.neq(vs[i], vs[j]));

		// Requiring the first gap to be shorter than the last rules out the mirror image of each
		// ruler.
		s.post(s.lt(g[0][1], g[n-2][n-1]));
		s.post(s.eq(g[0][n-1], golomb[n]));
	}

	public static int sum(int n){
		return (n*(n+1)/2);
	}

	public void checkSolution(boolean result, AbstractProblem s) {
		assertTrue(result);
		assertEquals(objvar.getVal(), golomb[n]);
	}

}
