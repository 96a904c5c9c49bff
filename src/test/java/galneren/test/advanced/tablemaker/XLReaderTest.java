/*
 * Builds small jxl workbooks in a temporary folder, runs XLReader.solveXL on each and reads the
 * result back: workbook writes the input layout, solve returns the output file or null on failure,
 * and readAndCheck recomputes group sizes, per-value bounds and diversity for every day and group
 * from PERSONS.
 */
package galneren.test.advanced.tablemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The table maker reads a workbook, builds the groups and writes Resultat<file name>. */
public class XLReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Name, sex and country; row p of a sheet is PERSONS[p]. Among all twelve, six are F and each
	 * country has four.
	 */
	private static final String[][] PERSONS = {{"Ann", "F", "FR"}, {"Bob", "M", "FR"}, {"Cid", "M", "DE"},
		{"Dan", "M", "DE"}, {"Eve", "F", "IT"}, {"Fay", "F", "IT"}, {"Gus", "M", "FR"}, {"Hal", "M", "DE"},
		{"Ida", "F", "IT"}, {"Jo", "F", "FR"}, {"Kim", "F", "DE"}, {"Lou", "M", "IT"}};
	/** per dimension (Sex, Country): diversity (row 2), common max (row 3) */
	private static final int[] DIVERSITY = {2, 2}, COMMON_MAX = {3, 3};

	/** sheet 0 as XLReader reads it; bounds rows (dimension, value, min, max) go to sheet 1 */
	private File workbook(String name, int days, int groups, int persons, String[][] bounds) throws Exception {
		File f = tmp.newFile(name);
		WritableWorkbook wb = Workbook.createWorkbook(f);
		WritableSheet s = wb.createSheet("groups", 0);
		// Label takes the column, then the row: days and group count sit in column 1 of rows 0 and
		// 1, the dimension settings in rows 2 to 4, and the persons from row 5.
		s.addCell(new Label(1, 0, "" + days));
		s.addCell(new Label(1, 1, "" + groups));
		s.addCell(new Label(1, 4, "Sex"));
		s.addCell(new Label(2, 4, "Country"));
		for (int x = 0; x < 2; x++) {
			s.addCell(new Label(x + 1, 2, "" + DIVERSITY[x]));
			s.addCell(new Label(x + 1, 3, "" + COMMON_MAX[x]));
		}
		for (int y = 0; y < persons; y++)
			for (int x = 0; x < 3; x++)
				s.addCell(new Label(x, 5 + y, PERSONS[y][x]));
		if (bounds != null) {
			WritableSheet b = wb.createSheet("bounds", 1);
			String[] head = {"dimension", "value", "min", "max"};
			for (int x = 0; x < 4; x++) b.addCell(new Label(x, 0, head[x]));
			for (int y = 0; y < bounds.length; y++)
				for (int x = 0; x < 4; x++) b.addCell(new Label(x, y + 1, bounds[y][x]));
		}
		wb.write();
		wb.close();
		return f;
	}

	private File solve(File in) throws Exception {
		File out = new File(in.getParentFile(), "Resultat" + in.getName());
		final List<String> msgs = new ArrayList<String>();
		boolean ok = XLReader.solveXL(new FileInputStream(in), out.getPath(), new SimpleOutput() {
			public void addMessage(String m) { msgs.add(m); }
		}, 15);
		// A false return from solveXL gives null, which boundsThatCannotHoldWriteNoResult relies
		// on.
		return ok ? out : null;
	}

	/** groups[day][person] from the result; checks sizes, per-group bounds and diversity */
	private int[][] readAndCheck(File out, int days, int groups, int persons, String[][] bounds) throws Exception {
		Sheet r = Workbook.getWorkbook(out).getSheet(0);
		int[][] g = new int[days][persons];
		for (int d = 0; d < days; d++) {
			// Day d is column 3 + d, headed Group<d> in row 4, with person p's group number in row
			// 5 + p.
			assertEquals("Group" + d, r.getCell(3 + d, 4).getContents());
			for (int p = 0; p < persons; p++) g[d][p] = Integer.parseInt(r.getCell(3 + d, 5 + p).getContents());
			for (int k = 0; k < groups; k++) {
				int size = 0;
				for (int p = 0; p < persons; p++) if (g[d][p] == k) size++;
				// The first persons % groups groups take one extra person: 12 persons in 3 groups
				// gives 4 each, and 6 in 2 gives 3 each.
				assertEquals(persons / groups + (k < persons % groups ? 1 : 0), size);
				for (int x = 0; x < 2; x++) {
					List<String> seen = new ArrayList<String>();
					for (int p = 0; p < persons; p++) {
						if (g[d][p] != k) continue;
						String v = PERSONS[p][x + 1];
						int n = 0;
						for (int q = 0; q < persons; q++) if (g[d][q] == k && PERSONS[q][x + 1].equals(v)) n++;
						int min = 0, max = COMMON_MAX[x];
						// A bound row for this dimension and value replaces the default range 0 to
						// COMMON_MAX; if several match, the last one counts.
						if (bounds != null) for (String[] b : bounds)
							if (b[0].equals(x == 0 ? "Sex" : "Country") && b[1].equals(v)) { min = Integer.parseInt(b[2]); max = Integer.parseInt(b[3]); }
						assertTrue(v + " in day " + d + " group " + k, min <= n && n <= max);
						if (!seen.contains(v)) seen.add(v);
					}
					assertTrue(seen.size() >= DIVERSITY[x]);
				}
			}
		}
		return g;
	}

	@Test
	public void oneDayWithBounds() throws Exception {
		// Three groups of four: the six women give exactly two per group, and the four Italians
		// give one or two each.
		String[][] bounds = {{"Sex", "F", "2", "2"}, {"Country", "IT", "1", "2"}};
		File out = solve(workbook("oneday.xls", 1, 3, 12, bounds));
		assertTrue(out != null && out.exists());
		readAndCheck(out, 1, 3, 12, bounds);
	}

	/** several days: an objective (pairs meeting twice) minimised by EntropicBandB; 6 of them at best */
	@Test
	public void severalDaysMinimiseTheRepeatedMeetings() throws Exception {
		// Two groups of three each day put 6 pairs together, which makes 18 meetings over 15
		// pairs, so some pair meets twice and the count cannot reach 0.
		File out = solve(workbook("days.xls", 3, 2, 6, null));
		assertTrue(out != null && out.exists());
		int[][] g = readAndCheck(out, 3, 2, 6, null);
		int twice = 0;
		// Each pair may meet at most twice in three days; the triple check wraps around, with (d +
		// 1) % 3 taking day 2 to day 0.
		for (int i = 0; i < 6; i++)
			for (int j = i + 1; j < 6; j++) {
				int meet = 0;
				for (int d = 0; d < 3; d++) if (g[d][i] == g[d][j]) meet++;
				assertTrue(meet <= 2);
				if (meet == 2) twice++;
				// no three persons together two days running (days wrap around)
				for (int k = j + 1; k < 6; k++)
					for (int d = 0; d < 3; d++)
						assertFalse(g[d][i] == g[d][j] && g[d][j] == g[d][k]
								&& g[(d + 1) % 3][i] == g[(d + 1) % 3][j] && g[(d + 1) % 3][j] == g[(d + 1) % 3][k]);
			}
		assertEquals(6, twice);
	}

	@Test
	public void boundsThatCannotHoldWriteNoResult() throws Exception {
		// At least three women in each of 3 groups needs 9, but the 12 persons hold only 6.
		File in = workbook("infeasible.xls", 1, 3, 12, new String[][] {{"Sex", "F", "3", "4"}});
		assertEquals(null, solve(in));
		// A failed solve leaves no result file behind.
		assertFalse(new File(in.getParentFile(), "Resultat" + in.getName()).exists());
	}
}
