/*
 * Captures what MagicSquare.main prints by swapping System.out for a byte buffer, parses a 4x4
 * grid from the lines after the first one, and checks that each row, column and both diagonals sum
 * to 34 and that every value from 1 to 16 appears.
 */
package sollanor.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The square that MagicSquare's main prints is magic, its diagonals included. */
public class MagicSquareTest {

	@Test
	public void printedSquareIsMagic() {
		// The old stream is kept so the finally block can restore it even when main throws;
		// without that, later tests would print into this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			MagicSquare.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = buf.toString().split("\n");
		int n = 4;
		int[][] c = new int[n][n];
		// Index 0 stays unused so that values 1..16 index directly; a printed value above 16 ends
		// the test with an index error.
		boolean[] seen = new boolean[n * n + 1];
		for (int i = 0; i < n; i++) {
			// The square starts on the second printed line; trimming and splitting on runs of
			// spaces handles padded columns.
			String[] cells = lines[1 + i].trim().split(" +");
			for (int j = 0; j < n; j++) {
				c[i][j] = Integer.parseInt(cells[j]);
				seen[c[i][j]] = true;
			}
		}
		int d1 = 0, d2 = 0;
		for (int i = 0; i < n; i++) {
			int row = 0, col = 0;
			for (int j = 0; j < n; j++) {
				row += c[i][j];
				col += c[j][i];
			}
			// 34 is n(n*n+1)/2 for n = 4, that is 4*17/2.
			assertEquals(34, row);
			assertEquals(34, col);
			d1 += c[i][i];
			d2 += c[i][n - 1 - i];
		}
		assertEquals(34, d1);
		assertEquals(34, d2);
		// With 16 cells and all 16 values seen, each value occurs exactly once.
		for (int v = 1; v <= n * n; v++)
			assertTrue("value " + v, seen[v]);
	}
}
