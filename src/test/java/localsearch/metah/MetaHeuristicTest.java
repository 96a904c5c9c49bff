package localsearch.metah;

import static org.junit.Assert.*;

import java.util.Arrays;

import localsearch.TimFile;
import localsearch.solvers.complete.HardSolver;
import localsearch.solvers.complete.SoftSolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetaHeuristicTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	HardSolver solver() throws Exception {
		HardSolver s = new HardSolver(new TimFile(3, 1, 0, 1, 1).write(tmp.getRoot(), "mh").getPath(), 0);
		s.addNeighbourhood(HardSolver.TRANSLATE_EVENTS);
		s.start();
		// The counter is set to 1 after start.
		s.iter = 1;
		return s;
	}

	/** with negative Q values the best level is the largest one, and an improvement raises rho */
	@Test
	public void reinforcementLearningTakesTheBestOfNegativeValues() throws Exception {
		HardSolver s = solver();
		ReinforcementLearning rl = new ReinforcementLearning(s);
		int c = s.getCost();
		// In this row, indexed by cost c, every level holds -5 except level 3 at -1. The maximum
		// is therefore -1, at level 3.
		Arrays.fill(rl.Qsa[c], -5f);
		rl.Qsa[c][3] = -1f;
		assertEquals(-1f, rl.getMaxReward(c), 0f);
		rl.chooseNoiseLevel();
		assertEquals(3, rl.level);

		// a move that lowered the cost by 2 to c
		rl.Qsa[c + 2][3] = 0f;
		// The move lowered the cost by 2, so its entry is Qsa[c + 2].
		rl.RLearning(-2);
		assertTrue(rl.rho > 0);
	}

	/** the single-argument annealing plans its stages on the whole fixed budget */
	@Test
	public void fixedPredictionOfTheDefaultAnnealingSpreadsTheStages() throws Exception {
		SimulatedAnnealing sa = new SimulatedAnnealing(new SoftSolver(solver()));
		sa.nbstep = 77;
		sa.hardEncodedPrediction(0);
		assertTrue(sa.tempLenght > 1);
	}
}
