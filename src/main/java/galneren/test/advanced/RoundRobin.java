/*
 * Models round-robin tournament scheduling for even n, run for n = 6, 8, … up to getNmax.
 * team[period][week][slot] holds the two teams (1..n) of each of n/2 periods over n weeks. For the
 * first n-1 weeks, game[period][week] = n*first + second is channelled from the pair. Constraints
 * make each team appear once per week, every game value distinct, each team at most twice per
 * period, and the pair ordered. The shared n is set by testStrategies before the harness calls
 * buildModel and checkSolution.
 */
package galneren.test.advanced;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;
import choco.integer.IntVar;

import galneren.test.AbstractTestCase;

public class RoundRobin extends AbstractTestCase {

	/**
	 * Selects pairwise neq constraints in postAllDiff; ALLDIFF selects one global allDifferent.
	 */
	public final static int CLIQUEDIFF = 0;
	public final static int ALLDIFF = 1;

	
	public int n;
	public IntDomainVar[][] game;
	public IntDomainVar[][][] team;
	
	protected void tearDown() throws Exception {
		game = null;
		team = null;
	}
	
	public  String getTestName() {
		return "RoundRobin("+n+")";
	}
	
	public String getProblemName() {
		return "RoundRobin";
	}
		
	public void testStrategies() {
		// Only even sizes are run, matching the assertion in buildModel.
		for (int i=6; i<=getNmax(); i+=2) {
			n = i;
			super.testStrategies();
		}
	}

	public void buildModel(AbstractProblem problem) {
		assertTrue(n % 2 == 0);
		int m = n / 2;
		// Fixed to CLIQUEDIFF, so every all-different below is posted as pairwise neq constraints.
		int whichAllDiff = CLIQUEDIFF;
		
		// m × (n-1) game codes with domain 1..n*n.
		game = problem.makeEnumIntVarArray("game", m, n-1, 1, n*n);
		team = makeEnumIntVarArray(problem, "team", m, n, 2, 1, n);

		// AlldiffCol
		for (int col=0; col<n; col++) {
			// Both slots of every period in week col give n variables over n values, so
			// all-different forces each team to play exactly once that week.
			IntVar[] xs = new IntVar[n];
			int k = 0;
			for (int row=0; row<n/2; row++) {
				for (int row2=0; row2<2; row2++) {
					xs[k++] = team[row][col][row2];
				}
			}
			postAllDiff(problem, xs, whichAllDiff);
		}

		// AlldiffRow
		IntVar[] xs = new IntVar[m*(n-1)];
		int k=0;
		for (int row=0; row<m; row++) {
			for (int col=0; col<n-1; col++) {
				xs[k++] = game[row][col];
			}
		}
		// Distinct codes mean no ordered pair is played twice; with first ≤ second, teams 2 and 5
		// at n=6 encode as 17, and each pair has a single code.
		postAllDiff(problem, xs, whichAllDiff);
		
		// limits how often a value occurs in each period
		for (int row=0; row<n/2; row++) {
			
			// Collects both slots of one period over all n weeks, 2n variables.
			IntVar[] xv = new IntVar[n*2];
			int j = 0;
			for (int col=0; col<n; col++) {
				for (int row2=0; row2<2; row2++) {
					xv[j++] = team[row][col][row2];
				}
			}
			for (int i=1; i<=n; i++) {
				// Every team (1..n) appears at most twice per period, across all n weeks.
				problem.post(problem.occurenceMax(xv, i, problem.makeEnumIntVar("v", 2, 2)));
			}
		}

		// channeling
		for (int row=0; row<n/2; row++) {
			// Channels only the first n-1 weeks, the width of game.
			for (int col=0; col<n-1; col++) {
				// Ordering the pair removes the swap of slots and makes the game code unique for
				// each pair.
				problem.post(problem.leq(team[row][col][0], team[row][col][1]));
				problem.post(problem.eq(game[row][col],
						problem.scalar(new IntVar[] {team[row][col][0], team[row][col][1]}, new int[] {n, 1})));

			}
		}
	}

	/**
	 * Returns a size × size2 × size3 array of enumerated variables over [inf, sup], named "name[i,
	 * j,k]".
	 */
	public static IntDomainVar[][][] makeEnumIntVarArray(AbstractProblem problem, String name, int size, int size2, int size3, int inf, int sup) {
		IntDomainVar[][][] a = new IntDomainVar[size][size2][size3];
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size2; j++)
				for (int k = 0; k < size3; k++)
					a[i][j][k] = problem.makeEnumIntVar(name + "[" + String.valueOf(i) + ", " + String.valueOf(j) + "," + String.valueOf(k) + "]", inf, sup);
		return a;
	}

    /**
     * CLIQUEDIFF posts one neq per pair, 15 for six variables; ALLDIFF posts one allDifferent; any
     * other value posts nothing.
     */
    public static void postAllDiff(AbstractProblem problem, IntVar[] xs, int allDiffType) {
    	switch(allDiffType) {
	    	case CLIQUEDIFF:
	    			for (int i=0; i<xs.length; i++) {
	    				for (int j=0; j<i; j++) {
	    					problem.post(problem.neq(xs[i], xs[j]));
	    				}
	    			}
	    			break;
	    	case ALLDIFF:
				problem.post(problem.allDifferent(xs));
				break;
				
    	}
    }
    
	public void checkSolution(boolean solutionFound, AbstractProblem problem) {
		assertTrue(solutionFound);
		// assert constraints of the problem
		for (int col=0; col<n; col++) {
			int[] attendances = new int[n];
			for (int row=0; row<n/2; row++) {
				assertNotSame(team[row][col][0].getVal(), team[row][col][1].getVal());
				// A team value v is counted at index v-1.
				if (team[row][col][0].getVal()-1<n) attendances[team[row][col][0].getVal()-1]++;
				if (team[row][col][1].getVal()-1<n) attendances[team[row][col][1].getVal()-1]++;
			}
			for (int i=0; i<n; i++) {
				// Each team must appear exactly once in every week, including week n-1, which has
				// no game code.
				assertEquals(attendances[i], 1);
			}
		}
		
		// Symmetric matrix: meets[a-1][b-1] is set when teams a and b share a slot pair in any
		// period and week.
		int[][] meets = new int[n][n];
		for (int row=0; row<n/2; row++) {
			int[] attendances = new int[n];
			for (int col=0; col<n; col++) {
				if (team[row][col][0].getVal()-1<n) {
					attendances[team[row][col][0].getVal()-1]++;
					if (team[row][col][1].getVal()-1<n) {
						attendances[team[row][col][1].getVal()-1]++;
						meets[team[row][col][0].getVal()-1][team[row][col][1].getVal()-1] = 1;
						meets[team[row][col][1].getVal()-1][team[row][col][0].getVal()-1] = 1;
					}
				}
			}
			for (int i=0; i<n; i++) {
				// Matches the occurrence limit: at most two appearances per period.
				assertTrue(attendances[i] <= 2);
			}			
		}

		// Every distinct pair must have met, and no team may be paired with itself.
		for (int i=0; i<n; i++) {
			for (int j=0; j<n; j++) {
				if (j==i) {
					assertEquals(meets[i][j], 0);
				} else {
					assertEquals(meets[i][j], 1);
				}
			}
		}

	}

	public void printSolution() {
		int m = n / 2;
		//affichage plus joli
		for (int row=0; row<m; row++) {
			// The week header is printed once, before the first period row.
			if (row==0) {
				System.out.print("     ");
				for (int col=0; col<n; col++ ) System.out.print("      WEEK "+col);
				System.out.println("");
			}
			System.out.print("PERIOD "+row+"   ");
			for (int col=0; col<n; col++ ) {
				System.out.print(team[row][col][0].getVal());
				System.out.print(" VS ");
				System.out.print(team[row][col][1].getVal() + "      ");
			}
			System.out.println("");
		}
	}
}
