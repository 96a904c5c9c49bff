/*
 * Declares how a local-search solver is driven: choose neighbourhoods and a greedy, tabu or
 * simulated-annealing strategy, set a time limit, call solve, then read statistics and output the
 * solution.
 */
package localsearch.solvers;

public interface LSSolver {
	public abstract void addNeighbourhood(int typemove);
	public abstract void setGreedy();
	public abstract void setTabuMetaHeuristic(int tabuTenure);
	public abstract void setSAMetaHeuristic(double temperature);
	public abstract void setTimelimit(int timelimit);
	public abstract void dynamicNeighbourhood();
	public abstract int getTotalTime();
	public abstract int getNbIter();
	public abstract int getBestCost();
	public abstract int getStartTime();
	public abstract void solve();
	public abstract void outputSolution(boolean printSolution);
}
