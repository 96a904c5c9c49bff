/*
 * Models the social golfer problem for w weeks, g groups and s players per group, with g*s
 * players. golfmat[group][week][player] is 0/1 membership. Each player is in exactly one group per
 * week, each group holds s players, and each pair shares a group at most once through product
 * variables. Lex constraints order weeks, players and groups. testStrategies sets w, g and s with
 * init before each harness run, and buildModel and checkSolution both read those shared fields.
 */
package galneren.test.advanced;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import galneren.test.AbstractTestCase;

public class SocialGolfer extends AbstractTestCase {

	
	public int w;
	public int g;
	public int s;
	public IntDomainVar[][][] golfmat;
	
	/**
	 * Name of the test
	 */
	public  String getTestName() {
		return "SocialGolfer("+w+","+g+","+s+")";
	}

	/**
	 * Name of the problem
	 */
	public String getProblemName() {
		return "SocialGolfer";
	}
	
	protected void tearDown() throws Exception {
		golfmat = null;
	}
	
	/**
	 * Sets the shared sizes read by buildModel, checkSolution and printSol; it must run before
	 * each harness call.
	 */
	public void init(int w, int g, int s) {
		this.w = w;
		this.g = g;
		this.s = s;
	}
	
	public void testStrategies() {
			// Instances are given as (weeks, groups, size); this one has 24 players.
			init(3, 6, 4);
			super.testStrategies();
			
			init(4, 7, 3);
			super.testStrategies();
			
			init(11, 6, 2);
			super.testStrategies();
			
			init(9, 8, 8);
			super.testStrategies();
			
			init(9, 8, 4);
			super.testStrategies();

			init(2, 8, 5);
			super.testStrategies();
	}

	public void buildModel(AbstractProblem problem) {
		// g × w × (g*s) booleans; (3, 6, 4) gives 6*3*24 = 432 variables.
		this.golfmat = new IntDomainVar[g][w][g*s];
		IntDomainVar[][][] matrix = golfmat;


		for (int i=0; i<g; i++) {
			for (int j=0; j<w; j++) {
				for (int k=0; k<g*s; k++) {
					matrix[i][j][k] 
					        = problem.makeEnumIntVar("("+i+"_"+j+"_"+k+")", 0, 1);
				}
			}
		}

		// En tout week, une personne ne peut se trouver que dans un golfing groob
		for (int j=0; j<w; j++) {
			for (int player=0; player<g*s; player++) {
				IntDomainVar[] xs = new IntDomainVar[g];
				for (int group=0; group<g; group++) {
					xs[group] = matrix[group][j][player];
				}
				// A scalar product with all-ones coefficients is the plain sum, so the player is
				// in exactly one group that week.
				problem.post(problem.eq(problem.scalar(xs, getOneMatrix(g)), 1));
			}
		}
		
		// En tout week, la taille d'un groupe est de s
		for (int j=0; j<w; j++) {
			for (int group=0; group<g; group++) {
				IntDomainVar[] xs = new IntDomainVar[g*s];
				for (int player=0; player<g*s; player++) {
					xs[player] = matrix[group][j][player];
				}
				// The group sums to s members in every week.
				problem.post(problem.eq(problem.scalar(xs, getOneMatrix(g*s)), s));
			}
		}

		// Contrainte syntheisable 1
		for (int i=0; i<g*s; i++) {
			for (int ii=i+1; ii<g*s; ii++) {
				IntDomainVar[] gi = new IntDomainVar[w*g];
				int k = 0;
				// on construit G(i,ii) = G(i) inter G(ii)
				for (int j=0; j<w; j++) {
					for (int group=0; group<g; group++) {
						// gi[k] is 1 only when both players are in this group in week j, since the
						// product of two 0/1 values is 1 only if both are 1.
						gi[k] = problem.makeEnumIntVar("("+i+"_"+ii+"_"+j+")", 0, 1);
						problem.post(problem.times(matrix[group][j][i], matrix[group][j][ii], gi[k]));
						k++;
					}
				}
				// The pair shares a group at most once over all weeks; (3, 6, 4) creates 276 pairs
				// × 18 = 4968 product variables.
				problem.post(problem.leq(problem.scalar(gi, getOneMatrix(w*g)), 1));
			}
		}

		// Contrainte syntheisable 2
		for (int j=0; j<w; j++) {
			for (int jj=j+1; jj<w; jj++) {
				// Vectors are filled player-major (k = i*g + group), so lex compares earlier
				// players' group memberships first.
				IntDomainVar[] xs = new IntDomainVar[g*(g*s)];
				IntDomainVar[] ys = new IntDomainVar[g*(g*s)];
				int k=0;
				for (int i=0; i<g*s; i++) {
					for (int group=0; group<g; group++) {
						xs[k] = golfmat[group][j][i];
						ys[k] = golfmat[group][jj][i];
						k++;
					}
				}
				// Week j is lexicographically not greater than week jj, which cuts week
				// permutations.
				problem.post(problem.lex(xs, ys));
			}
		}


		// Contrainte BINAIRE
		for (int i=0; i<g*s; i++) {
			for (int ii=i+1; ii<g*s; ii++) {
				// Filled week-major, so players i and ii are ordered by their membership in early
				// weeks first.
				IntDomainVar[] xs = new IntDomainVar[w*g];
				IntDomainVar[] ys = new IntDomainVar[w*g];
				int k=0;
				for (int j=0; j<w; j++) {
					for (int group=0; group<g; group++) {
						xs[k] = golfmat[group][j][i];
						ys[k] = golfmat[group][j][ii];
						k++;
					}
				}
				problem.post(problem.lex(xs, ys));
			}
		}
		
		// Symétries 
		// Contraintes Lex acc les groupes
		for (int j=0; j<w; j++) {
			for (int group1 = 0; group1<g; group1++) {
				for (int group2 = group1+1; group2<g; group2++) {
					// Groups of the same week are ordered by their member vectors, which cuts
					// group relabelings.
					IntDomainVar[] xs = new IntDomainVar[g*s];
					IntDomainVar[] ys = new IntDomainVar[g*s];
					int k=0;
					for (int i=0; i<g*s; i++) {
						xs[k] = golfmat[group1][j][i];
						ys[k] = golfmat[group2][j][i];
						k++;
					}
					problem.post(problem.lex(xs, ys));
				}
			}
		}
		
	}
	
	/**
	 * Builds the all-ones coefficient array that turns scalar into a sum.
	 */
	public int[] getOneMatrix(int length) {
		int[] a = new int[length];
		for(int i=0; i<length; i++)  a[i] = 1;
		return a;
	}
	
	/**
	 * Prints one line per week, with the indices of the players set to 1 listed for each group.
	 */
	public void printSol(IntDomainVar[][][] matrix) {
		for (int j=0; j<w; j++) {
			String filez = "";
			for (int group=0; group<g; group++) {
				filez = filez + "(-";
				for (int k=0; k<g*s; k++) {
					if (matrix[group][j][k].isInstantiatedTo(1)) {
						filez = filez + k + "-";
					}
				}
				filez = filez + ") ";
			}
			System.out.println(""+filez);
		}

	}
	
	public void checkSolution(boolean solutionFound, AbstractProblem problem) {
		assertTrue(solutionFound);
		
		for (int j=0; j<w; j++) {
			int[] checkVolume = new int[g];
			for (int i=0; i<g*s; i++) {
				int sum = 0;
				for (int group=0; group<g; group++) {
					// Each player's membership is added to its group's tally while the player's
					// own sum is checked.
					sum += golfmat[group][j][i].getVal();
					checkVolume[group] += golfmat[group][j][i].getVal();
				}
				// Each player must be in exactly one group per week.
				assertTrue(sum == 1);
			}
			for (int group=0; group<g; group++) {
				assertTrue(checkVolume[group] == s);
			}
		}
		
		for (int i=0; i<g*s; i++) {
			for (int ii=i+1; ii<g*s; ii++) {
				int sum = 0;
				for (int j=0; j<w; j++) {
					for (int group=0; group<g; group++) {
						// The product is 1 only when both players are in the same group that week.
						sum += golfmat[group][j][i].getVal() * golfmat[group][j][ii].getVal();
					}
				}
				// Each pair may share a group at most once over all weeks.
				assertTrue(sum<=1);
			}
		}
	}

}
