package localsearch.moves.complete;

import choco.ContradictionException;

import cpmodel.LightModel;

import instance.TimetablingInstance;

import java.util.ArrayList;
import java.util.Collections;

import localsearch.SolutionSpace;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.HardSolver;

public class LightModelMove extends LightModel {

	public boolean feasiblesolution;
    protected SolutionSpace space;
    protected ArrayList eventsList;
    // world index saved by solve; a feasible solution stays above it until the next solve
    protected int level;
    
	public LightModelMove(TimetablingInstance ins, AbstractSolver s) {
		super(ins, s, Impact);
		this.space = s.space;
        this.eventsList = new ArrayList();
        for (int i = 0; i < ins.getNEvents(); i++) eventsList.add(i);
	}
	
	public boolean isFeasSolutionFound() {
		return feasiblesolution;
	}

	public int getTimeSlot(int i) {
		return eventTime[i].getVal() - 1;
	}

	public int getRoom(int i) {
		return solution[i];
	}
	
	public void initialize() {
	    buildModel(R_ALLDIFF);
	    setAndInitializeImpact();
	    // Two worlds are pushed: one keeps the propagated root state, the other is the base that
	    // solve returns to with worldPopUntil.
	    pb.worldPush();
	    try {
	        pb.propagate();
	    } catch (ContradictionException e) {
	        throw new Error("LightModelMove: instance should be consistent " +
	        		"at initial Propagation");
	    }
        pb.worldPush(); 
	}

	public boolean solve(final int[] pa) {
		boolean timeout = false;
		// The solution found by the previous call is read by the caller and is only undone here.
		if (feasiblesolution) {
			resetSolver();
			pb.worldPopUntil(level);
		}
		feasiblesolution = false;
		// The world index is saved so every exit from solve can pop back to it and leave the model
		// reusable for the next call.
		level = pb.getWorldIndex();
		pb.worldPush();
		
        pb.getSolver().setTimeLimit(20000);
	    int size = relax(pa);
	    // A search runs only when at most HardSolver.sspacesize events are free; otherwise false
	    // is returned and nothing is solved.
	    if (size <= HardSolver.sspacesize) {
	    	pb.solve();
	        timeout = pb.getSolver().isEncounteredLimit() || !pb.isFeasible();
	        // A timeslot solution is only kept if rooms can also be allocated; otherwise the next
	        // solution is tried until the limit is hit or none remain.
	        while(!timeout && !allocateRooms()) {
	            timeout = pb.getSolver().isEncounteredLimit() || pb.nextSolution() == Boolean.FALSE;
	        }
	        if (timeout) {
	        	resetSolver();
	            pb.worldPopUntil(level);
	        }
	        else
	        	feasiblesolution = true;
	        // True means a search was run, whether or not a solution was found; feasiblesolution
	        // tells which.
	        return true;
	    }
	    else {
	    	resetSolver();
	    	pb.worldPopUntil(level);
	        return false;
	    }
	}

	public void resetSolver() {
		pb.feasible = null;
	}

	/**
	 * Fixes the assigned events in random order; an event whose timeslot leads
	 * to a contradiction is freed and that timeslot is removed from its domain.
	 * @param assignment timeslot of each event, -1 for a free event
	 * @return the number of free events, or Integer.MAX_VALUE if the model becomes inconsistent
	 */
	public int relax(int[] assignment) {
		int nbFreeEvts = 0;
		Collections.shuffle(eventsList, space.rand);
		
	    for (int j = 0; j < eventTime.length; j++) {
	        int i = (Integer)eventsList.get(j);
	        if (assignment[i] != -1 ) {
	            // The tentative fix is done inside its own world so a contradiction can be undone
	            // by the following worldPop.
	            pb.worldPush();
	            boolean contradict = false;
	            try {
	                // Model timeslots are offset by one from the assignment, e.g. timeslot 0 is
	                // value 1.
	                eventTime[i].setVal(assignment[i] + 1);
	                pb.propagate();
	            } catch (ContradictionException e) {
	                contradict = true;
	            }
                pb.worldPop();
                pb.getPropagationEngine().flushEvents();
	            if(contradict) {
		            nbFreeEvts++;
		            int conflictingVal = assignment[i] + 1;
	                // The freed event is marked -1 in the caller's array too, so that array
	                // records which events were freed.
	                assignment[i] = -1;
	                try {
		                eventTime[i].remVal(conflictingVal);
	                    pb.propagate();
	                } catch (ContradictionException e) {
	                    // Removing the conflicting value already contradicts the model, so no
	                    // search could succeed and MAX_VALUE exceeds any size limit.
	                    return Integer.MAX_VALUE;
	                }
	            }
	            else {
	                try {
		                // The value is set again outside the popped world so the fixed assignment
		                // stays for later events.
		                eventTime[i].setVal(assignment[i] +1);
	                    pb.propagate();
	                } catch (ContradictionException e) {
	                    throw new Error("error in relax (LightModelMove) "+eventTime[i]);
	                }
	            }
	        }
	        else nbFreeEvts++;
	    }
	    return nbFreeEvts;
	}
}
