/*
 * Acts as a choco search limit that stops search after a budget of backtracks. At the end of each
 * node, it copies the assignment with the most instantiated event variables, shifted to 0-based
 * slots, so AcoGreedy can read a partial timetable when no solution appears.
 */
package localsearch.greedy.acogreedy;

import choco.Problem;
import choco.integer.IntDomainVar;
import choco.search.AbstractGlobalSearchLimit;
import choco.search.AbstractGlobalSearchSolver;

import java.util.Arrays;

public class CustomFailLimit extends AbstractGlobalSearchLimit {

	protected int[] eventTime;
	
	protected int solutionSize=-1;
	
	protected IntDomainVar[] eventTimeVar;
	
	protected Problem pb;
	
	public CustomFailLimit(AbstractGlobalSearchSolver theSolver, final IntDomainVar[] eventTimeVar,int theLimit) {
		super(theSolver, theLimit);
		this.unit="backtrack";
		this.eventTimeVar=eventTimeVar;
		eventTime = new int[eventTimeVar.length];
		// no event is placed until a node of the search ends
		Arrays.fill(eventTime, -1);
	}
	
	public int[] getPartialSolution() {
		return eventTime;
	}

	@Override
	public boolean newNode(final AbstractGlobalSearchSolver solver) {
		// No new node opens once the backtracks counted in nb plus nbTot reach nbMax.
		return nb + nbTot < nbMax;
	}

	@Override
	public boolean endNode(final AbstractGlobalSearchSolver solver) {
        nb++;
        int solquality=countNbInstVar();
        // Because the comparison is strict, a tie keeps the earlier partial assignment, and the
        // starting value of -1 makes the first end node always store one.
        if(solquality > solutionSize){
        	storeCurrentPartialSolution();
        	solutionSize=solquality;
        }
        return nb + nbTot < nbMax;
	}

	public int countNbInstVar() {
		int nb=0;
		for(int i=0;i<eventTime.length;i++) {
			if(eventTimeVar[i].isInstantiated())
				nb++;
		}
		return nb;
	}
	
	public void storeCurrentPartialSolution() {
		Arrays.fill(eventTime, -1);
		for(int i=0;i<eventTime.length;i++) {
			if(eventTimeVar[i].isInstantiated())
				eventTime[i]=eventTimeVar[i].getVal()-1;
		}
	}
}
