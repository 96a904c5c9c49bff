package timetabling.recover;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChronoTest {

	@Test
	public void aRestartWithinASecondCountsDownOnce() throws Exception {
		Chrono chrono = new Chrono();
		chrono.start(10);
		Thread.sleep(200);
		chrono.stop();
		chrono.start(10);
		Thread.sleep(2500);
		chrono.stop();
		// the label shows 8 after 2.5 s of one clock (two clocks show 6)
		int remaining = Integer.parseInt(chrono.getText().replaceAll("\\D", ""));
		// The digits in the label text are read as the remaining count.
		assertTrue(chrono.getText(), remaining >= 8);
	}
}
