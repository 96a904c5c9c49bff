package cpmodel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import localsearch.CostTest;
import localsearch.SolutionSpace;
import localsearch.TimFile;
import localsearch.greedy.acogreedy.AcoGreedy;
import localsearch.solvers.complete.HardSolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The CP models of timetabling, as CPBenchmark runs them, and the rules they rest on. */
public class CPModelsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The soft model of CPBenchmark (impact search with restarts) reaches the optimum 0, and the checker agrees. */
	@Test
	public void softModelFindsOptimumOrProvesInfeasibility() throws Exception {
		SoftLightModel model = solveSoft(CostTest.softInstance(), "soft");
		assertTrue(model.isFeasible);
		assertEquals(0, model.softCost);
		model.checkSolution(); // throws when the checker rejects the timetable or its cost
		// Solving writes the solution file next to the instance, in the temporary folder.
		assertTrue(new File(tmp.getRoot(), "soft.sln").exists());

		// three events of one student, all only in timeslots 0 and 1
		TimFile f = new TimFile(3, 1, 0, 1, 1).student(0, 0, 1, 2);
		// Three events share one student but have only two timeslots, so no timetable exists.
		for (int e = 0; e < 3; e++)
			f.onlySlots(e, 0, 1);
		SoftLightModel unsat = solveSoft(f, "unsat");
		assertFalse(unsat.isFeasible);
		// unsat tells a proven infeasibility apart from a search stopped without a solution.
		assertTrue(unsat.unsat);

		// two events of one student, both only in timeslot 0: the root propagation of the impact
		// initialisation fails, and the solve after it finds no timetable either
		TimFile root = new TimFile(2, 2, 0, 1, 1).student(0, 0, 1).onlySlots(0, 0).onlySlots(1, 0);
		assertFalse(solveSoft(root, "root").isFeasible);
		// AcoGreedy's ants, on the light model after the same failure, place no event
		AcoGreedy aco = new AcoGreedy(new HardSolver(new File(tmp.getRoot(), "root.tim").getPath(), 0));
		aco.initGreedySolver();
		// Each -1 is an event the ants left unplaced.
		assertArrayEquals(new int[] {-1, -1}, aco.solveOneGreedy());
	}

	/** A student of one event has a single class in its day wherever it goes, one of none costs nothing: the checker agrees. */
	@Test
	public void softModelCountsStudentsOfFewerThanTwoEvents() throws Exception {
		SoftLightModel model = solveSoft(new TimFile(3, 1, 0, 3, 2).student(0, 0, 1).student(1, 2), "few");
		assertTrue(model.isFeasible);
		// The cost of 1 comes from the student of event 2, who has a single class in a day
		// wherever it goes.
		assertEquals(1, model.softCost);
		model.checkSolution();
	}

	/** Cost1Constraint, ConsecutiveConstraint and Cost3Constraint give the local search's own counts. */
	@Test
	public void softCostConstraintsMatchTheLocalSearchCount() throws Exception {
		SoftLightModel model = new SoftLightModel(CostTest.softInstance().write(tmp.getRoot(), "soft").getPath(), PrimalModel.DODLEX);
		model.buildModel(PrimalModel.CONFLICTS);
		for (int e = 0; e < CostTest.SOFT_PLACES.length; e++)
			model.eventTime[e].setVal(CostTest.SOFT_PLACES[e][0] + 1);
		// Propagation runs before the bounds are read, so the cost constraints have filtered the
		// fixed timetable.
		model.pb.propagate();

		SolutionSpace s = CostTest.place(CostTest.softInstance(), CostTest.SOFT_PLACES);
		s.baseSoftInit();
		s.softInit();
		s.computeSoftCostFromScratch();
		// With every event fixed, each cost's lower bound is its exact count.
		assertEquals(s.softObj1, model.cost[0].getInf());
		assertEquals(s.softObj2, model.cost[1].getInf());
		assertEquals(s.softObj3, model.cost[2].getInf());
		assertEquals(s.softObj, model.objective.getInf());
	}

	/** Two events that only fit room 1 first meet in one timeslot: the matching fails, a NotAllEqual cut is posted, and the next solution separates them. */
	@Test
	public void roomMatchingFailurePostsNotAllEqualCut() throws Exception {
		TimFile f = new TimFile(3, 2, 1, 3, 5).student(0, 0).student(1, 1).student(2, 2);
		f.roomFeature[1][0] = 1;
		f.eventFeature[0][0] = 1;
		f.eventFeature[1][0] = 1;
		f.onlySlots(0, 0, 1).onlySlots(1, 0, 1);
		LightModel model = solveLight(f, "rooms", PrimalModel.DODLEX);
		assertTrue(model.isFeasible);
		// A single cut is expected: the first assignment reached puts both events in one timeslot.
		assertEquals(1, model.nNogoods);
		assertNotEquals(model.eventTime[0].getVal(), model.eventTime[1].getVal());
		model.checkSolution();
		// each cell of the timetable holds the event placed there, or -1
		for (int t = 0; t < 45; t++)
			for (int r = 0; r < 2; r++) {
				int e = model.timetable[t][r];
				assertTrue(e < 0 || (model.eventTime[e].getVal() == t + 1 && model.solution[e] == r));
			}

		// with timeslot 0 only, the cut leaves no timetable: the search ends without one
		f.onlySlots(0, 0).onlySlots(1, 0);
		LightModel none = solveLight(f, "norooms", PrimalModel.DODLEX);
		assertFalse(none.isFeasible);
		// The cut is still posted once before the search runs out.
		assertEquals(1, none.nNogoods);
	}

	/** ConsecutiveConstraint filters with the bound of its own branch, not with one a backtrack undid. */
	@Test
	public void consecutiveCostFiltersWithTheBoundOfItsBranch() throws Exception {
		// s0 attends e0, e1, e2 and s1 e2, e3, e4; e2 only in timeslots 2 and 11
		TimFile f = new TimFile(5, 5, 0, 2, 2).student(0, 0, 1, 2).student(1, 2, 3, 4).onlySlots(2, 2, 11);
		SoftLightModel model = new SoftLightModel(f.write(tmp.getRoot(), "rows").getPath(), PrimalModel.DODLEX);
		model.buildModel(PrimalModel.CONFLICTS);
		// Root filtering happens before worldPush, so the worldPop below keeps it.
		model.pb.propagate();
		// a branch with two rows of three on Monday, then undone
		model.pb.worldPush();
		fix(model, 0, 0, 1, 1, 3, 3, 4, 4, 2, 2);
		// s0 attends e0, e1, e2 in timeslots 0, 1, 2 and s1 attends e2, e3, e4 in 2, 3, 4: two
		// rows.
		assertEquals(2, model.cost[1].getInf());
		model.pb.worldPop();
		// at most 1: e2 makes one row wherever it goes, both its timeslots stay
		model.pb.worldPush();
		// A bound left over from the undone branch (inf 2) would exceed this sup.
		model.cost[1].setSup(1);
		// e2 in timeslot 2 makes a row with s0 (0, 1, 2), and in 11 a row with s1 (9, 10, 11): one
		// row either way.
		fix(model, 0, 0, 1, 1, 3, 9, 4, 10);
		assertEquals(1, model.cost[1].getInf());
		assertEquals(2, model.eventTime[2].getDomainSize());
	}

	/** The LaTeX table names each soft column by the search launch runs there, and each instance by its file. */
	@Test
	public void benchmarkTableNamesColumnsAndInstances() {
		CPBenchmark small = new CPBenchmark();
		small.setSmallExp();
		String t = table(small);
		assertTrue(t, t.contains("& ~Model~\\ref{lightmodel} (soft)\\\\"));
		assertTrue(t, t.contains("Inst-small1 ~& 0\\\\"));
		CPBenchmark all = new CPBenchmark();
		all.setAllExp();
		t = table(all);
		assertTrue(t, t.contains("(soft)& ~Model~\\ref{lightmodel} (lds-5)& ~Model~\\ref{lightmodel} (lds)\\\\"));
	}

	/** A missing instance file stops the model with the file's error. */
	@Test
	public void missingInstanceFileIsReported() {
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> new LightModel(new File(tmp.getRoot(), "none.tim").getPath(), PrimalModel.DODLEX));
		// The model reports the file error as the cause of a RuntimeException.
		assertTrue(e.getCause() instanceof FileNotFoundException);
	}

	/** The contention heuristic keeps branching while an event is free, however spread its timeslots are. */
	@Test
	public void contentionHeuristicPlacesEveryEvent() throws Exception {
		LightModel model = solveLight(new TimFile(2, 1, 0, 1, 1).student(0, 0, 1), "free", PrimalModel.CONLEX);
		assertTrue(model.isFeasible);
		assertTrue(model.eventTime[0].isInstantiated() && model.eventTime[1].isInstantiated());
	}

	/** fixes each event of the (event, timeslot) pairs in turn, with propagation after each */
	private static void fix(PrimalModel model, int... eventSlot) throws Exception {
		for (int k = 0; k < eventSlot.length; k += 2) {
			model.eventTime[eventSlot[k]].setVal(eventSlot[k + 1] + 1);
			model.pb.propagate();
		}
	}

	/** what displayTex prints */
	private static String table(CPBenchmark b) {
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text));
		try {
			b.displayTex();
		} finally {
			// System.out is restored even when displayTex throws, so later output is not captured.
			System.setOut(out);
		}
		return text.toString();
	}

	/** the soft model, solved as CPBenchmark's first column is */
	private SoftLightModel solveSoft(TimFile f, String name) throws Exception {
		SoftLightModel model = new SoftLightModel(f.write(tmp.getRoot(), name).getPath(), PrimalModel.Impact);
		model.buildModel(PrimalModel.R_ALLDIFF);
		model.setTimeLimit(30000);
		model.solve();
		return model;
	}

	/** the time model with the student conflicts, solved as CPBenchmark's light models are */
	private LightModel solveLight(TimFile f, String name, int heuristic) throws Exception {
		LightModel model = new LightModel(f.write(tmp.getRoot(), name).getPath(), heuristic);
		model.buildModel(PrimalModel.CONFLICTS);
		model.setTimeLimit(30000);
		model.solve();
		return model;
	}
}
