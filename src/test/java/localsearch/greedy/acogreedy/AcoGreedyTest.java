package localsearch.greedy.acogreedy;

import static org.junit.Assert.*;

import java.util.Random;

import localsearch.TimFile;
import localsearch.solvers.complete.HardSolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AcoGreedyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** three events for two places (one room, timeslots 0 and 1): no ant places them all */
	@Test(timeout = 60000)
	public void solveStopsAtTheSolversTimeLimit() throws Exception {
		TimFile f = new TimFile(3, 1, 0, 1, 1);
		for (int e = 0; e < 3; e++)
			f.onlySlots(e, 0, 1);
		HardSolver s = new HardSolver(f.write(tmp.getRoot(), "aco").getPath(), 0);
		// With no time left, solve must give up and return null, because no ant can place all
		// three events.
		s.setTimelimit(0);
		AcoGreedy aco = new AcoGreedy(s);
		aco.traceAnts = false;
		assertNull(aco.solve());
	}

	/** float probabilities that sum just under 1 and a draw just under 1 */
	@Test
	public void drawAboveTheSummedProbabilitiesTakesTheLastValue() {
		Random nearOne = new Random() {
			@Override
			public float nextFloat() {
				// This is the largest float below 1 and lies above 0.5f + 0.49999988f. The
				// expected answer is the last index.
				return 0.99999994f;
			}
		};
		assertEquals(1, new ProbabilisticValueChooser(null, nearOne).nextInt(new float[] {0.5f, 0.49999988f}));
	}
}
