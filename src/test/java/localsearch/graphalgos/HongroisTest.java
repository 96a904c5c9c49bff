/*
 * Checks the minimum-cost row-to-column assignment when a matrix has fewer rows than columns,
 * reading each row's column after solve.
 */
package localsearch.graphalgos;

import static org.junit.Assert.*;

import org.junit.Test;

/** Minimum-cost assignment of each row to its own column. */
public class HongroisTest {

	static int[] solve(Hongrois h, int rows) {
		h.solve();
		int[] a = new int[rows];
		for (int i = 0; i < rows; i++)
			a[i] = h.getSimpleAffectedTask(i);
		return a;
	}

	@Test
	public void fewerRowsThanColumnsGetTheCheapestColumns() {
		Hongrois one = new Hongrois(new int[][] {{4, -1, 0}});
		assertArrayEquals(new int[] {1}, solve(one, 1));
		assertEquals(-1, one.getCost());

		// Rows take columns 1, 3 and 0 for 3 + 0 - 3 = 0, which beats giving column 0 to row 1 (2
		// - 3 + 3 = 2).
		Hongrois three = new Hongrois(new int[][] {{4, 3, 4, 2}, {-3, 6, 5, 0}, {-3, 3, 3, 3}});
		assertArrayEquals(new int[] {1, 3, 0}, solve(three, 3));
		assertEquals(0, three.getCost());
	}
}
