/* Stand-in for the ITC 2007 track 2 solution checker (lib/checksln3b): reads <name>.tim and
 * <name>.sln, prints the hard violations and the soft penalty in the report format
 * AbstractSolver.runCheckerFromJava reads. */
package checksln3b;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CheckSln {

	static final int DAYS = 5, HOURS = 9, T = DAYS * HOURS;

	int E, R, F, S;
	int[] roomSize;
	boolean[][] attends, roomFeat, eventFeat, eventSlot, before;
	int[] slot, room;
	List<String> report = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.out.println("Usage: checksln3b <instance path without .tim>");
			return;
		}
		CheckSln c = new CheckSln();
		try {
			c.read(new File(args[0] + ".tim"), new File(args[0] + ".sln"));
			c.check();
		} catch (IOException | RuntimeException e) {
			c.report.add("Cannot check " + args[0] + ": " + e.getMessage());
			c.report.add("***This solution file does not give a valid timetable***");
		}
		System.out.println("Checking " + args[0] + ".sln against " + args[0] + ".tim");
		for (String line : c.report)
			System.out.println(line);
		System.out.println("Press return to continue");
		System.out.flush();
		new BufferedReader(new InputStreamReader(System.in)).readLine();
	}

	static int[] ints(File f) throws IOException {
		String[] tok = new String(Files.readAllBytes(f.toPath())).trim().split("\\s+");
		int[] v = new int[tok.length];
		for (int i = 0; i < tok.length; i++)
			v[i] = Integer.parseInt(tok[i]);
		return v;
	}

	void read(File tim, File sln) throws IOException {
		int[] v = ints(tim);
		int k = 0;
		E = v[k++]; R = v[k++]; F = v[k++]; S = v[k++];
		roomSize = new int[R];
		for (int r = 0; r < R; r++) roomSize[r] = v[k++];
		attends = new boolean[S][E];
		for (int s = 0; s < S; s++) for (int e = 0; e < E; e++) attends[s][e] = v[k++] == 1;
		roomFeat = new boolean[R][F];
		for (int r = 0; r < R; r++) for (int f = 0; f < F; f++) roomFeat[r][f] = v[k++] == 1;
		eventFeat = new boolean[E][F];
		for (int e = 0; e < E; e++) for (int f = 0; f < F; f++) eventFeat[e][f] = v[k++] == 1;
		eventSlot = new boolean[E][T];
		for (int e = 0; e < E; e++) for (int t = 0; t < T; t++) eventSlot[e][t] = v[k++] == 1;
		before = new boolean[E][E];
		for (int e = 0; e < E; e++) for (int f = 0; f < E; f++) before[e][f] = v[k++] == 1;
		int[] w = sln.length() == 0 ? new int[0] : ints(sln);
		if (w.length != 2 * E)
			throw new IllegalArgumentException("the solution has " + w.length / 2 + " lines for " + E + " events");
		slot = new int[E];
		room = new int[E];
		for (int e = 0; e < E; e++) {
			slot[e] = w[2 * e];
			room[e] = w[2 * e + 1];
			boolean unplaced = slot[e] == -1 && room[e] == -1;
			if (!unplaced && (slot[e] < 0 || slot[e] >= T || room[e] < 0 || room[e] >= R))
				throw new IllegalArgumentException("event " + e + " has timeslot " + slot[e] + " and room " + room[e]);
		}
	}

	boolean placed(int e) {
		return slot[e] != -1;
	}

	boolean suits(int e, int r) {
		int size = 0;
		for (int s = 0; s < S; s++) if (attends[s][e]) size++;
		if (size > roomSize[r]) return false;
		for (int f = 0; f < F; f++) if (eventFeat[e][f] && !roomFeat[r][f]) return false;
		return true;
	}

	void check() {
		int unplaced = 0, unsuitable = 0, roomClash = 0, studentClash = 0, unavailable = 0, precedence = 0;
		for (int e = 0; e < E; e++) {
			if (!placed(e)) { unplaced++; continue; }
			if (!suits(e, room[e])) unsuitable++;
			if (!eventSlot[e][slot[e]]) unavailable++;
			for (int f = e + 1; f < E; f++)
				if (placed(f) && slot[f] == slot[e] && room[f] == room[e]) roomClash++;
			for (int f = 0; f < E; f++)
				if (before[e][f] && placed(f) && slot[e] >= slot[f]) precedence++;
		}
		for (int s = 0; s < S; s++)
			for (int t = 0; t < T; t++) {
				int n = 0;
				for (int e = 0; e < E; e++) if (attends[s][e] && placed(e) && slot[e] == t) n++;
				if (n > 1) studentClash += n - 1;
			}
		report.add("Number of events = " + E + ", rooms = " + R + ", features = " + F + ", students = " + S);
		report.add("Number of unplaced events = " + unplaced);
		report.add("Number of events in unsuitable rooms = " + unsuitable);
		report.add("Number of room clashes = " + roomClash);
		report.add("Number of student clashes = " + studentClash);
		report.add("Number of events in unavailable timeslots = " + unavailable);
		report.add("Number of precedence violations = " + precedence);
		if (unplaced + unsuitable + roomClash + studentClash + unavailable + precedence > 0) {
			report.add("***This solution file does not give a valid timetable***");
			return;
		}
		int last = 0, row = 0, single = 0;
		for (int s = 0; s < S; s++)
			for (int d = 0; d < DAYS; d++) {
				int inDay = 0, run = 0;
				for (int h = 0; h < HOURS; h++) {
					boolean busy = false;
					for (int e = 0; e < E; e++) if (attends[s][e] && slot[e] == d * HOURS + h) busy = true;
					if (busy) {
						inDay++;
						if (++run > 2) row++;
						if (h == HOURS - 1) last++;
					} else run = 0;
				}
				if (inDay == 1) single++;
			}
		report.add("Penalty for classes in the last timeslot of a day = " + last);
		report.add("Penalty for more than two classes in a row = " + row);
		report.add("Penalty for a single class in a day = " + single);
		report.add("Total soft constraint penalty = " + (last + row + single));
	}
}
