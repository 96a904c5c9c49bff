/*
 * For each n from 3 to nmax, places 1..n² in an n by n square stored row-major in vars. It
 * requires all cells to differ and every row, column and both diagonals to sum to n(n²+1)/2.
 * checkSolution then recomputes row and column sums and distinctness from the instantiated values.
 */
package galneren.test.advanced;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import galneren.test.AbstractTestCase;

public class MagicSquare extends AbstractTestCase {

	/**
	 * The size currently being tested; testStrategies sets it before each inherited run.
	 */
	public int n;

	protected IntDomainVar[] vars;

	public String getTestName(){
		return "MagicSquare("+n+")";
	}

	public String getProblemName(){
		return "MagicSquare";
	}

	protected void tearDown() throws Exception {
		vars = null;
	}

	public void testStrategies() {
		for(int i = 3; i<=getNmax(); i++){
			n = i;
			super.testStrategies();
		}
	}

	public void buildModel(AbstractProblem s) {
		int n = this.n;
		// Magic constant, e.g. n = 3 gives 3 * 10 / 2 = 15.
		int sum = (n * (n * n + 1)) / 2;

		vars = new IntDomainVar[n*n];

		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				vars[i*n + j] = s.makeEnumIntVar("C" + i + "_" + j, 1, n * n);


		// Pairwise disequalities: n²(n²-1)/2 constraints, 36 for n = 3.
		for (int i = 0; i < n * n; i++)
			for (int j = i + 1; j < n * n; j++) {
				s.post(s.neq(vars[i], vars[j]));
		}

		int[] coefs = new int[n];
		// All-ones coefficients make each scalar a plain sum.
		for (int i = 0; i < n; i++)
			coefs[i] = 1;

		IntDomainVar[] diag1 = new IntDomainVar[n];
		IntDomainVar[] diag2 = new IntDomainVar[n];

		for (int i = 0; i < n; i++) {
			IntDomainVar[] tmp1 = new IntDomainVar[n];
			IntDomainVar[] tmp2 = new IntDomainVar[n];
			for (int j = 0; j < n; j++) {
				tmp1[j] = vars[i*n + j];
				tmp2[j] = vars[j*n + i];
			}
			diag1[i] = vars[i*n + i];
			// Row n-1-i, column i walks the anti-diagonal.
			diag2[i] = vars[(n - 1 - i)*n + i];

			s.post(s.eq(s.scalar(coefs, tmp2), sum));
			s.post(s.eq(s.scalar(coefs, tmp1), sum));
		}

		s.post(s.eq(s.scalar(coefs, diag1), sum));
		s.post(s.eq(s.scalar(coefs, diag2), sum));
	}

	public void checkSolution(boolean result, AbstractProblem s) {
		assertTrue(result);
		int n = this.n;
		int[] row = new int[n];
		int[] col = new int[n];

		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				row[i] = row[i] + vars[j + i*n].getVal();
				col[i] = col[i] + vars[j*n + i].getVal();
			}

		// Chained equalities make all row sums equal and all column sums equal; comparing row[1]
		// with col[1] links the two groups, and n >= 3 keeps index 1 valid.
		for (int i = 0; i < n - 1; i++) {
			assertEquals(row[i], row[i + 1]);
			assertEquals(col[i], col[i + 1]);
		}

		assertEquals(row[1], col[1]);

		for (int i = 0; i < n * n; i++)
			for (int j = 0; j < n * n; j++) {
				// Every pair of the n * n cells is compared.
				if (i != j)
					assertTrue(vars[i].getVal() != vars[j].getVal());
			}

	}

	/**
	 * Cell y + x*n is row x, column y, so each printed line is a column of the square.
	 */
	public void printSol(AbstractProblem solv) {
		int n = this.n;

		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++)
				System.out.print("" + vars[y + x*n].getVal() + " ");

			System.out.println("");
		}
	}

}
