/*
 * Splits attendants into groups for each day with a choco model, then searches for an assignment
 * that minimises how many pairs meet maxMeet times. optimize creates the problem, and only then
 * may buildModel run, because Group and PersonVar are built against that problem. makeVars sets
 * group sizes, PersonVars and, for more than one day, meeting variables. postConstraints then
 * posts exact group sizes, per-value bounds taken from the static Dimension list, per-group
 * constraints and meeting links. incrementalRun walks through improving solutions, and
 * showSolution reports the statistics and the groups.
 */
package galneren.test.advanced.tablemaker;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.Problem;
import choco.Solver;
import choco.integer.IntDomainVar;
import choco.integer.IntVar;
import choco.integer.search.IncreasingDomain;
import choco.integer.search.StaticVarOrder;
import choco.search.AbstractGlobalSearchSolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import galneren.entropic.EntropicProblem;

public class Dispatcher {

	static final int STRATEGY = 0; //0 ENTROPY 1 BASIC

	List<Person> attendants;
	PersonVar[] pvars;

	private int nbGroups;
	private int nbDays;
	int[][] sizes;
	Group[][] groups;

	// Si VRAI, deux binômes enchaînés (i avec j, j avec k) ne peuvent pas se
	// retrouver deux jours consécutifs ; levée au-delà de CROWD_THRESHOLD
	// participants
	private boolean NO_TRIPLE = true;

	// Seuil de participants au-delà duquel NO_TRIPLE est levée ; c'est aussi
	// le nombre au-delà duquel une valeur de la première dimension est dominante
	private static final int CROWD_THRESHOLD = 20;
	
	public int recordedObj = -1;

	// Nombre de binômes qui se retrouvent maxMeet fois
	private IntDomainVar obj;
	/**
	 * Clipped to nbDays in createMeetingVars, since a pair cannot meet more times than there are
	 * days.
	 */
	public int maxMeet = 2;

	public AbstractProblem problem;

	public int timeLimit = 200000;
	
	public SimpleOutput out;

	public void setMaxMeet(int max) {
		maxMeet = max;
	}

	/**
	 * problem is not set here; optimize assigns it before building the model.
	 */
	public Dispatcher(List<Person> p, int groups, int days, SimpleOutput out) {
		attendants = p;
		nbGroups = groups;
		nbDays = days;
		this.out = out;
	}

	public void makeVars() {

		groups = new Group[nbDays][nbGroups];
		sizes = new int[nbDays][nbGroups];

		for (int j = 0; j < nbDays; j++) {

			// Spreads the remainder over the first groups: 10 persons in 3 groups give sizes 4, 3,
			// 3, so the sizes always add up to the number of attendants.
			int personsPerGroup = attendants.size() / nbGroups;
			int remainder = attendants.size() % nbGroups;

			for (int k = 0; k < nbGroups; k++) {
				int size = personsPerGroup + (k < remainder ? 1 : 0);
				sizes[j][k] = size;
				groups[j][k] = new Group(j, k, size, problem);
			}
		}

		int[] nbGroupsPerDay = new int[nbDays];
		for (int i = 0; i < nbGroupsPerDay.length; i++) {
			nbGroupsPerDay[i] = groups[i].length;
		}

		pvars = new PersonVar[attendants.size()];
		int index = 0;
		for (Person person : attendants) {
			pvars[index] = new PersonVar(person, nbGroupsPerDay, index, problem);
			index++;
		}

		if (nbDays > 1) {
			createMeetingVars();
		}
	}

	/**
	 * Cette fonction crÈe les variables de retrouvailles: pour chacune des
	 * PersonVar pi on crÈe: - les Bi-booleans se retrouve avec chacune des pj,
	 * jour par jour - la borne totale de ses retrouvailles
	 * */
	private void createMeetingVars() {
		int psize = pvars.length;
		// The upper bound psize*psize covers all psize*(psize-1)/2 pairs.
		obj = problem.makeBoundIntVar("OBJ", 0, psize * psize);
		for (PersonVar pv : pvars) {
			pv.prepareMeetingArrays(nbDays, psize, problem);
		}
		if (maxMeet > nbDays)
			maxMeet = nbDays;
		
		for (int i = 0; i < psize-1; i++) {
			for (int j = i + 1; j < psize; j++) {
				PersonVar pi = pvars[i], pj = pvars[j];

				for (int day = 0; day < nbDays; day++) {
					// One boolean per pair and day, stored in both persons' arrays, so i's view
					// and j's view of a meeting are the same variable.
					IntDomainVar b = problem.makeBoundIntVar("meet@" + day
							+ "(" + i + "," + j + ")", 0, 1);
					pi.meet[day][j] = b;
					pj.meet[day][i] = b;
				}

				// The domain stops at maxMeet, so no pair may meet more than maxMeet times.
				IntDomainVar b = problem.makeBoundIntVar("NbMeet(" + i + ","
						+ j + ")", 0, maxMeet);
				pi.nbMeetings[j] = b;
				pj.nbMeetings[i] = b;
			}
		}
	}

	public void postConstraints() {

		if (nbDays > 1) {
			postMeetingConstraints();
		}

		postGlobalGCC();

		postValueGCCs();

		for (int day = 0; day < nbDays; day++) {
			for (int i = 0; i < groups[day].length; i++) {
				groups[day][i].postConstraints(this);
			}
		}
	}

	private void postGlobalGCC() {
		IntVar[] varsPerDay = new IntVar[pvars.length];

		for (int day = 0; day < nbDays; day++) {
			int index = 0;
			for (PersonVar pv : pvars) {
				varsPerDay[index++] = pv.groupVar[day];
			}
			int nbGroups = groups[day].length;
			// The same array serves as both lower and upper bound, so each group receives exactly
			// its size.
			int[] ub_lb = new int[nbGroups];
			for (int i = 0; i < nbGroups; i++) {
				ub_lb[i] = groups[day][i].size;
			}
			problem.post(problem.globalCardinality(varsPerDay, 0, nbGroups - 1,
					ub_lb, ub_lb));
		}
	}

	private void postValueGCCs() {
		for (Dimension d : Dimension.allDimensions) {
			for (int v = 0; v < d.getNbValues(); v++) {
				int number = d.getNumber(v);
				// A bound is posted only when it can bind: 5 persons with a value, minimum 0 and
				// maximum 1000 post nothing.
				if (d.getMin(v) > 0 || d.getMax(v) < number) {
					System.out.println("Number of " + d.getValueName(v)
							+ " is " + number + ", to be dispatched with ["
							+ d.getMin(v) + "," + d.getMax(v) + "]");
					for (int day = 0; day < nbDays; day++) {
						int nbGroups = groups[day].length;

						int[] min = new int[nbGroups];
						int[] max = new int[nbGroups];
						Arrays.fill(min, d.getMin(v));
						Arrays.fill(max, d.getMax(v));

						// rv is sized from the recorded count; if the persons' properties disagree
						// with it, the exception is thrown.
						IntVar[] rv = new IntVar[number];
						int rindex = 0;
						for (PersonVar r : pvars) {
							if (r.data.properties[d.idx] == v) {
								rv[rindex++] = r.groupVar[day];
							}
						}
						if (rindex != number)
							throw new IllegalStateException("???");
						problem.post(problem.globalCardinality(rv, 0,
								nbGroups - 1, min, max));
					}
				}
			}
		}
	}

	private void postMeetingConstraints() {
		int psize = pvars.length;
		AbstractProblem mPb = problem;

		// One slot per unordered pair: 4 persons give 6.
		IntVar[] totalMeetings = new IntVar[psize * (psize - 1) / 2];
		// Refilled for each pair before its sum is posted.
		IntVar[] dailyMeetings = new IntVar[nbDays];

		int count = 0;

		for (int i = 0; i < psize - 1; i++) {
			for (int j = i + 1; j < psize; j++) {
				PersonVar pi = pvars[i], pj = pvars[j];

				for (int day = 0; day < nbDays; day++) {
					IntDomainVar b = pi.meet[day][j];
					dailyMeetings[day] = b;
					// b is 1 exactly when both persons are in the same group that day.
					mPb.post(mPb.ifOnlyIf(mPb.eq(b, 1), mPb.eq(pi.groupVar[day],
							pj.groupVar[day])));
				}

				mPb.post(mPb.eq(pi.nbMeetings[j], mPb.sum(dailyMeetings)));
				totalMeetings[count++] = pi.nbMeetings[j];

				if (NO_TRIPLE) {

					for (int k = j + 1; k < psize; k++) {

						for (int day = 0; day < nbDays; day++) {

							// The last day wraps to day 0, so with 3 days, day 2 is followed by
							// day 0.
							int dayPlusOne = (day == nbDays - 1 ? 0 : day + 1);
							// Only k greater than j is visited, so each chain i-j-k is built from
							// pairs (i,j) and (j,k) with i<j<k.
							mPb.post(mPb.implies(mPb.and(
									mPb.eq(pi.meet[day][j], 1), mPb.eq(
											pj.meet[day][k], 1)), mPb.or(mPb.eq(
									pi.meet[dayPlusOne][j], 0), mPb.eq(
									pj.meet[dayPlusOne][k], 0))));

						}
					}
				}
			}
		}
		// obj equals the number of pairs whose meeting total is exactly maxMeet.
		mPb.post(mPb.occurrence(totalMeetings, maxMeet, obj));

	}

	/**
	 * Fournit toutes les variables de groupe, jour par jour : d'abord celles
	 * des personnes dominantes, puis celles des autres, chaque liste étant
	 * mélangée aléatoirement (graine fixe) pour chaque jour.
	 */
	private IntDomainVar[] sortedVars() {
		// The fixed seed makes the shuffle, and so the search order, the same on every run.
		Random r = new Random(0);
		IntDomainVar[] sortedVars = new IntDomainVar[pvars.length * nbDays];

		List<PersonVar> dominating = new ArrayList<PersonVar>(pvars.length);
		List<PersonVar> others = new ArrayList<PersonVar>(pvars.length);
		for (PersonVar pv : pvars) {
			if (dominating(pv.data)) {
				dominating.add(pv);
			} else {
				others.add(pv);
			}
		}
		int vindex = 0;
		for (int j = 0; j < nbDays; j++) {
			Collections.shuffle(dominating, r);
			for (PersonVar pv : dominating) {
				sortedVars[vindex++] = pv.groupVar[j];
			}
			Collections.shuffle(others, r);
			for (PersonVar pv : others) {
				sortedVars[vindex++] = pv.groupVar[j];
			}
		}

		return sortedVars;
	}

	private boolean dominating(Person p) {
		// A person dominates when the value it holds in dimension 0 is held by more than
		// CROWD_THRESHOLD persons; this needs at least one Dimension.
		return Dimension.allDimensions.get(0).getNumber(p.properties[0]) > CROWD_THRESHOLD;
	}

	public void optimize() throws ContradictionException {
		for (Person person : attendants) {
			System.out.println("### " + person);
		}
		switch (STRATEGY) {
		case 0: /* entro */problem = new EntropicProblem();
			break;
		case 1: /* conso */problem = new Problem();
			break;
		}
		buildModel();
		System.out.println("Propagating");
		problem.propagate();
		Solver solver = problem.getSolver();
		if (out != null)
			out.addMessage("Pas d'infaisabilit\u00c8 flagrante");

		if (nbDays > 1) {
			// The objective is minimised and exists only with more than one day, as it is created
			// in createMeetingVars.
			solver.setDoMaximize(false);
			solver.setObjective(obj);
			solver.setRestart(false);
			solver.setFirstSolution(false);
		}
		solver.setTimeLimit(timeLimit);

		// Only strategy 1 sets a static variable order and increasing value choice; for strategy 0
		// no selector is set here.
		switch (STRATEGY) {
		case 1:/* conso */
			solver.setVarSelector(new StaticVarOrder(sortedVars()));
			solver.setValIterator(new IncreasingDomain());
			break;
		}
		solver.generateSearchSolver(problem);
		// Only the strategies built above are implemented.
		if (STRATEGY != 0 && STRATEGY != 1)
			throw new IllegalArgumentException("Strategy " + STRATEGY + " not implemented");
		incrementalRun(solver.getSearchSolver(), out);
		// No solution within the limits ends like an infeasible model: no result is written.
		if (!solver.getSearchSolver().existsSolution())
			throw new ContradictionException(problem);
		showSolution(out);
	}

	public void buildModel() {

		if (attendants.size() > CROWD_THRESHOLD) {
			// The flag belongs to this Dispatcher, so a later one with fewer participants
			// keeps its chained-pair constraints.
			NO_TRIPLE = false;
		}

		makeVars();
		postConstraints();
	}

	public void incrementalRun(AbstractGlobalSearchSolver solver,
			SimpleOutput out) {
		double tstart = System.currentTimeMillis();
		double tcurr = 0;

		// Records the world depth before search, so the best solution can be restored from it
		// afterwards.
		solver.baseWorld = problem.getEnvironment().getWorldIndex();
		boolean feasible = true;
		try {
			solver.newTreeSearch();

			problem.propagate();
		} catch (ContradictionException e) {
			feasible = false;
		}

		if (feasible) {
			// Saves the state after the initial propagation, which worldPopUntil later returns
			// past.
			problem.worldPush();

			if (solver.stopAtFirstSol) {
				solver.nextSolution();
			} else {
				// Each further solution found is reported with its objective and the elapsed time.
				while (solver.nextSolution() == Boolean.TRUE) {
					out.addMessage("Solution trouv\u00c8e avec " + obj.getVal()
							+ " bin\u00d9mes qui se retrouvent " + maxMeet
							+ " fois, continuons...");
					tcurr = System.currentTimeMillis();
					double tdiff = tcurr - tstart;
					System.out
							.println("Total computational time : " + tdiff
									/ 1000);
				}
			}
			// The best solution is restored only when solutions are stored and the search was not
			// stopping at the first one.
			if (solver.maxNbSolutionStored > 0 && !solver.stopAtFirstSol
					&& solver.existsSolution()) {
				problem.worldPopUntil(solver.baseWorld);
				solver.restoreBestSolution();
			}
		} else {
			// A contradiction during the initial propagation marks the problem infeasible;
			// endTreeSearch still runs.
			problem.feasible = Boolean.FALSE;
		}
		solver.endTreeSearch();
	}

	private void showSolution(SimpleOutput out) {
		System.out
				.println("\n----------------------------------------------------\n");
		for (Dimension dim : Dimension.allDimensions) {
			dim.showConstraints(out);
		}

		// Meetings exist only over several days (createMeetingVars).
		if (nbDays > 1) {
			int min, max;
			// Tracks the smallest and largest count of new friends over all persons.
			min = Integer.MAX_VALUE;
			max = Integer.MIN_VALUE;
			float fSum = 0;
			for (PersonVar pp : pvars) {
				// With a null output the call only counts; the later call with out also writes
				// each person's list.
				int friends = pp.countFriends(pvars, null);
				if (friends < min)
					min = friends;
				if (friends > max)
					max = friends;
				fSum += friends;
			}
			float average = fSum / pvars.length;
			out
					.addMessage("Chacun se fait en moyenne " + average
							+ " nouveaux amis (min " + min + " max " + max + ")");
			// The optimum value is the objective, which is the number of pairs meeting maxMeet
			// times.
			out.addMessage("Il y a " + problem.getSolver().getOptimumValue()
					+ " bin\u00d9mes qui se retrouvent " + maxMeet + " fois");
		}

		for (int day = 0; day < nbDays; day++) {
			out.addMessage("");// line at each day
			out.addMessage("Pour le jour " + day);
			for (int i = 0; i < groups[day].length; i++) {
				groups[day][i].showSolution(pvars, out);
			}
		}
		out.addMessage("");
		out.addMessage("");
		// A second pass over all persons writes each person's friends.
		if (nbDays > 1) for (PersonVar pp : pvars) {
			pp.countFriends(pvars, out);
		}

	}

	public int getNbDays() {
		return nbDays;
	}

	public int getNbGroups() {
		return nbGroups;
	}
}
