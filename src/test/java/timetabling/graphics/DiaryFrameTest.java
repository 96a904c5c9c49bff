/*
 * Drives the DiaryFrame GUI through its own buttons, spinners and dialogs on the Swing event
 * thread, and compares the week grid it shows with the events the solver thread returns. Each test
 * builds a frame on the event thread and opens a .tim through the chooser that the "O" action
 * shows. It then either solves, stops a run, or loads a solution and a broken instance. The
 * helpers walk the container tree to find components, click buttons without waiting for modal
 * dialogs to close, and poll the open windows for a dialog that holds a given component.
 */
package timetabling.graphics;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import localsearch.Benchmark;
import localsearch.TimFile;
import localsearch.metah.SimulatedAnnealing;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.SearchLoop;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import timetabling.recover.DiaryEvent;

/** The Diary GUI, driven through its own widgets (it needs a display: the README runs the build under xvfb-run). */
public class DiaryFrameTest {

	/**
	 * A fresh folder per test, so the copied instance and the written .sln cannot leak between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Created on the event thread by each test and disposed in close.
	 */
	DiaryFrame frame;

	@After
	public void close() throws Exception {
		onEdt(() -> frame.dispose());
		// SolverThread sets these statics; later tests in the same JVM start from the program's defaults
		Benchmark.ech = 20;
		Benchmark.checkResults = true;
		SimulatedAnnealing.hardPrediction = true;
		SearchLoop.searchLoopTrace = false;
		AbstractSolver.trace = false;
	}

	@Test
	public void solveInDetailedModeShowsTheTimetableAndOnlyExistingStudentsChangeIt() throws Exception {
		File tim = TimFile.resource("small-feasible.tim", tmp.getRoot());
		onEdt(() -> frame = new DiaryFrame());
		click(frame, "Detailed Mode");
		open(tim);
		// The first spinner found in the frame is set before Solve starts the solver thread.
		onEdt(() -> find(frame, JSpinner.class).get(0).setValue(1));
		click(frame, "Solve");
		// Polls every 100 ms for up to 30 s, until the solver thread has ended and superFrame is
		// hidden.
		long end = System.currentTimeMillis() + 30000;
		while (frame.launchTreatment.isAlive() || frame.superFrame.isVisible()) {
			assertTrue("the solver did not end", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		List<DiaryEvent> solved = frame.launchTreatment.getListEvent();
		// small-feasible.tim has 20 events; each row of timetable is {timeslot, room} for one
		// event.
		assertEquals(20, solved.size());
		int[][] timetable = new int[20][];
		for (int e = 0; e < 20; e++)
			timetable[e] = new int[] {solved.get(e).getTimeslot(), solved.get(e).getRoom()};
		// Comparing deepToString strings puts both whole arrays in the failure message.
		assertEquals(Arrays.deepToString(timetable), Arrays.deepToString(grid()));

		// Student Timetabling: students are numbered 0..14, so 15 is refused and the grid stays
		DiaryDisplayOption options = find(frame, DiaryDisplayOption.class).get(0);
		onEdt(() -> find(options, JComboBox.class).get(0).setSelectedIndex(1));
		onEdt(() -> find(options, JTextField.class).get(0).setText("15"));
		click(options, "Apply");
		// The warning is modal, so click has already returned and dialogPart polls until it shows;
		// setting its value closes it.
		JOptionPane warning = dialogPart(JOptionPane.class);
		assertTrue(String.valueOf(warning.getMessage()).contains("does not exist"));
		onEdt(() -> warning.setValue(JOptionPane.OK_OPTION));
		assertEquals(Arrays.deepToString(timetable), Arrays.deepToString(grid()));

		onEdt(() -> find(options, JTextField.class).get(0).setText("3"));
		click(options, "Apply");
		// Events that student 3 does not attend are expected to be blank, which grid reports as
		// null.
		for (int e = 0; e < 20; e++)
			if (!frame.getInstance().studentAttendsEvent(3, e)) timetable[e] = null;
		assertEquals(Arrays.deepToString(timetable), Arrays.deepToString(grid()));
	}

	@Test
	public void stopInDetailedModeShowsTheTimetable() throws Exception {
		File tim = TimFile.resource("small-feasible.tim", tmp.getRoot());
		onEdt(() -> frame = new DiaryFrame());
		click(frame, "Detailed Mode");
		open(tim);
		// Set to 60 rather than 1 so the run is still going when Stop is clicked a second later.
		onEdt(() -> find(frame, JSpinner.class).get(0).setValue(60));
		click(frame, "Solve");
		Thread.sleep(1000);
		click(frame.superFrame, "Stop the treatment");
		// Waits at most 10 s for the solver thread; the empty event-thread task after it lets
		// queued grid updates finish before the grid is read.
		frame.launchTreatment.join(10000);
		onEdt(() -> { });
		List<DiaryEvent> solved = frame.launchTreatment.getListEvent();
		assertEquals(20, solved.size());
		int[][] shown = grid();
		for (int e = 0; e < 20; e++)
			assertArrayEquals(new int[] {solved.get(e).getTimeslot(), solved.get(e).getRoom()}, shown[e]);
	}

	@Test
	public void cancelledOpenKeepsTheInstanceAndAnotherFileEmptiesTheGrid() throws Exception {
		File tim = TimFile.resource("small-feasible.tim", tmp.getRoot());
		File part = new File(tmp.getRoot(), "part.tim");
		// Keeps only the first 300 bytes, so the reader meets the end of the file partway through.
		Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(tim.toPath()), 300));
		int[][] sln = new int[20][];
		// Places event e in timeslot e and room 0, giving the grid something to show before the
		// broken file is opened.
		for (int e = 0; e < 20; e++) sln[e] = new int[] {e, 0};
		TimFile.writeSln(new File(tmp.getRoot(), "small-feasible"), sln);
		onEdt(() -> frame = new DiaryFrame());
		open(tim);
		onEdt(() -> frame.setSolutionRepresentation(new File(tmp.getRoot(), "small-feasible.sln")));
		assertEquals(20, frame.getTimeTabling().getEvents().size());

		// invokeLater rather than onEdt, because the chooser is modal and invokeAndWait would
		// block until it closes.
		SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame, 0, "O")));
		JFileChooser chooser = dialogPart(JFileChooser.class);
		onEdt(chooser::cancelSelection);
		onEdt(() -> { });
		// After a cancelled chooser the frame still refers to the first instance.
		assertEquals(tim, frame.getInputFile());

		// a truncated instance is reported, and the grid no longer shows the timetable of the earlier one
		open(part);
		JOptionPane error = dialogPart(JOptionPane.class);
		assertTrue(String.valueOf(error.getMessage()).contains("part.tim is not a readable instance"));
		onEdt(() -> error.setValue(JOptionPane.OK_OPTION));
		assertEquals(0, frame.getTimeTabling().getEvents().size());
	}

	/** File > Open a new Instance, answered in its file chooser. */
	void open(File tim) throws Exception {
		SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame, 0, "O")));
		JFileChooser chooser = dialogPart(JFileChooser.class);
		// Selecting the file and then approving closes the chooser with that file as its answer.
		onEdt(() -> { chooser.setSelectedFile(tim); chooser.approveSelection(); });
	}

	/** Event -> {timeslot, room} as the week grid shows it in detailed mode, where each room box holds its event's number. */
	int[][] grid() throws Exception {
		// Events that no label shows stay null.
		int[][] shown = new int[20][];
		onEdt(() -> {
			List<DiaryTimeslot> cells = find(frame.getTimeTabling(), DiaryTimeslot.class);
			for (int k = 0; k < cells.size(); k++) {
				Component[] rooms = cells.get(k).getComponents();
				assertEquals(3, rooms.length);
				for (int r = 0; r < rooms.length; r++) {
					// Example: cell k = 7 is day 7 % 5 = 2 and hour 7 / 5 = 1, so timeslot 19; an
					// empty label means no event in that room.
					String text = ((JLabel) rooms[r]).getText();
					// cells are added hour by hour, one a day, and timeslot = 9*day + hour
					if (!text.isEmpty()) shown[Integer.parseInt(text)] = new int[] {k / 5 + 9 * (k % 5), r};
				}
			}
		});
		return shown;
	}

	static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run; an assertion error inside r reaches the test wrapped in an
		// InvocationTargetException and fails it.
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the button as a user would; a dialog it opens stays open. */
	static void click(Container root, String text) throws Exception {
		for (AbstractButton b : find(root, AbstractButton.class))
			if (text.equals(b.getText())) {
				// The click is queued, not run here, so a modal dialog it opens does not hold up
				// the test thread; the empty onEdt then returns once the click has run, because a
				// modal dialog keeps dispatching events.
				SwingUtilities.invokeLater(b::doClick);
				onEdt(() -> { });
				return;
			}
		fail("no button " + text);
	}

	/** Waits for a shown dialog that holds a component of the class. */
	static <T> T dialogPart(Class<T> type) throws Exception {
		// Up to 100 rounds, 100 ms apart, so about 10 s.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Windows that are not showing are skipped, so disposed dialogs still listed by
				// getWindows are not matched.
				List<T> parts = w.isShowing() ? find(w, type) : new ArrayList<T>();
				if (!parts.isEmpty()) return parts.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName());
	}

	/**
	 * Depth first, a parent before its children, so get(0) is the first match in that order.
	 */
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}
}
