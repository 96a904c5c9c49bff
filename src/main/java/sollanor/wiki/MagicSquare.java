/*
 * Builds and solves a 4x4 magic square with a choco Problem. Sixteen cells have domains 1..16 and
 * must all differ pairwise, and every row, column and both diagonals must sum to a variable S
 * fixed to n(n²+1)/2 = 34. After solve, the grid is printed with aligned values, followed by the
 * search node count.
 */
package sollanor.wiki;

import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.IntVar;

public class MagicSquare {

	public static void main(String[] args) {
		int n = 4;
		System.out.println("Magic Square Problem with n = " + n);
		
		Problem problem = new Problem();
		//Variable
		IntDomainVar[] c = new IntDomainVar[n*n]; 
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				c[i * n + j] = problem.makeEnumIntVar("C" + i + "_" + j, 1, n * n);
			}
		}
		IntDomainVar s = problem.makeEnumIntVar("S", 1, n * n * (n * n + 1) / 2);
		
		
		//Contraintes
		problem.post(problem.eq(s, n*(n*n+1)/2));
		// Only pairs with j < i are posted, so each of the 16*15/2 = 120 unordered pairs gets one
		// neq.
		for (int i = 0; i < n * n; i++) {
			for (int j = 0; j < i; j++) {
				problem.post(problem.neq(c[i], c[j]));
			}
		}
		
		//Default weight
		int[] w = new int[n];
		// All weights are 1, so each scalar below is a plain sum of its cells.
		for (int i = 0; i < n; i++) {
			w[i] = 1;
		}

		//Contraintes
		IntVar[] diag1 = new IntVar[n];
		IntVar[] diag2 = new IntVar[n];
		for (int i = 0; i < n; i++) {
			// Rows, columns and both diagonals must each sum to S.
			IntVar[] scal1 = new IntVar[n];
			IntVar[] scal2 = new IntVar[n];
			for (int j = 0; j < n; j++) {
				scal1[j] = c[i * n + j];
				scal2[j] = c[j * n + i];
			}
			diag1[i] = c[i * n + i];
			// Anti-diagonal cell for row i; with n = 4 the indices are 3, 6, 9 and 12.
			diag2[i] = c[i * n + n - 1 - i];
			problem.post(problem.eq(problem.scalar(w, scal2), s));
			problem.post(problem.eq(problem.scalar(w, scal1), s));
		}
		problem.post(problem.eq(problem.scalar(w, diag1), s));
		problem.post(problem.eq(problem.scalar(w, diag2), s));

		
		//Solve
		problem.solve();
		
		//Display
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				System.out.print("" + c[i * n + j].getVal());
				// Two-digit values get one trailing space and one-digit values two, so columns
				// line up for values up to 16.
				if (c[i * n + j].getVal() > 9) {
					System.out.print(" ");
				} else {
					System.out.print("  ");
				}
			}
			System.out.println("");
		}
		System.out.println("NB_NODE: "+problem.getSolver().getSearchSolver().getNodeCount());
	}
}
