package localsearch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Writes small .tim instances (format of tools.InstanceReader) for the tests. */
public class TimFile {
	/**
	 * E events, R rooms, F features, S students.
	 */
	public final int E, R, F, S;
	public final int[] roomSize;
	public final int[][] attends, roomFeature, eventFeature, slot, before;

	/** Every event allowed everywhere, no student, no feature, no precedence. */
	public TimFile(int E, int R, int F, int S, int roomSize) {
		this.E = E; this.R = R; this.F = F; this.S = S;
		this.roomSize = new int[R];
		java.util.Arrays.fill(this.roomSize, roomSize);
		attends = new int[S][E];
		roomFeature = new int[R][F];
		eventFeature = new int[E][F];
		// Each event has 45 timeslots; 1 allows the timeslot and 0 forbids it.
		slot = new int[E][45];
		for (int[] row : slot) java.util.Arrays.fill(row, 1);
		before = new int[E][E];
	}

	/**
	 * This sets a flag, so listing an event twice has no further effect.
	 */
	public TimFile student(int s, int... events) {
		for (int e : events) attends[s][e] = 1;
		return this;
	}

	/** e1 before e2, written as the competition files do (1 at (e1,e2), -1 at (e2,e1)). */
	public TimFile precedence(int e1, int e2) {
		before[e1][e2] = 1;
		before[e2][e1] = -1;
		return this;
	}

	public TimFile onlySlots(int e, int... slots) {
		// Every other timeslot becomes forbidden for e.
		java.util.Arrays.fill(slot[e], 0);
		for (int t : slots) slot[e][t] = 1;
		return this;
	}

	public String text() {
		// The layout is the header "E R F S", then the room sizes, then attends (S x E),
		// roomFeature (R x F), eventFeature (E x F), slot (E x 45) and before (E x E), one value
		// per line, row by row.
		StringBuilder b = new StringBuilder(E + " " + R + " " + F + " " + S + "\n");
		for (int r : roomSize) b.append(r).append('\n');
		for (int[][] m : new int[][][] {attends, roomFeature, eventFeature, slot, before})
			for (int[] row : m)
				for (int v : row) b.append(v).append('\n');
		return b.toString();
	}

	public File write(File dir, String name) throws IOException {
		File f = new File(dir, name + ".tim");
		Files.write(f.toPath(), text().getBytes(StandardCharsets.US_ASCII));
		return f;
	}

	/** Copies a .tim of src/test/resources/ls into dir. */
	public static File resource(String name, File dir) throws IOException {
		File f = new File(dir, name);
		// A missing resource gives a null stream, and Files.copy then throws. REPLACE_EXISTING
		// lets the same file be copied into dir twice.
		try (InputStream in = TimFile.class.getResourceAsStream("/ls/" + name)) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	/** Writes a .sln: one "timeslot room" line per event. */
	public static void writeSln(File base, int[][] placeOfEvent) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int[] p : placeOfEvent) b.append(p[0]).append(' ').append(p[1]).append('\n');
		// ".sln" is appended to base; line e holds event e's timeslot and room.
		Files.write(new File(base.getPath() + ".sln").toPath(), b.toString().getBytes(StandardCharsets.US_ASCII));
	}
}
