/*
 * Reassigns every event through a constraint model. freeEvents records which events keep their
 * current timeslot. evalCostMove hands that partial assignment to the LightModelMove and, on
 * success, copies each event's timeslot and room into feasibleTimeslots and feasibleRooms.
 * performMove rebuilds the whole solution from those two arrays and zeroes the hard cost, so it
 * must follow an evalCostMove that returned -1. initialize must run before the first evaluation,
 * because it creates the model.
 */
package localsearch.moves.complete;

import java.util.BitSet;

import localsearch.SolutionSpace;
import localsearch.moves.Move;
import localsearch.solvers.complete.AbstractSolver;

/**
 * Move that reassigns the freed events by solving a CP model, looking for feasibility.
 *
 */
public class CPMove extends Move {
    public AbstractSolver s;
    public BitSet freeEvents;
    public int[] partialAssignment;
    public int[] feasibleTimeslots;
    public int[] feasibleRooms;
    // collaborator solving the CP model for the timeslots
    // and assigning a room to each event
    public LightModelMove lmm;

    public CPMove(SolutionSpace space, AbstractSolver s) {
        super(space);
        this.partialAssignment = new int[space.E];
        this.feasibleTimeslots = new int[space.E];
        this.feasibleRooms = new int[space.E];
        this.s = s;
        this.id = 6;
    }

    public void initialize() {
    	this.lmm = new LightModelMove(s.ins, s);
    	this.lmm.initialize();
    }

    public void freeEvents(BitSet events) {
    	freeEvents = events;
        // events not freed keep their current timeslot, freed ones are marked -1
        for (int i = 0; i < space.E; i++) {
            if (!events.get(i)) partialAssignment[i] = space.timeslot[i];
            else partialAssignment[i] = -1;
        }
    }


    @Override
    public int evalCostMove() {
    	assert (assertAllConflictingEvent());
        // relax may overwrite fixed entries of partialAssignment with -1 when their timeslot
        // contradicts the model, so the array can hold more free events after this call.
        boolean realsolve = lmm.solve(partialAssignment);
        
        if (lmm.isFeasSolutionFound()) {
            for (int i = 0; i < space.E; i++) {
                feasibleTimeslots[i] = lmm.getTimeSlot(i);
                feasibleRooms[i] = lmm.getRoom(i);
            }
            return -1;
        }
        // 1 means the model was searched but gave no room-feasible solution within the limit; 2
        // means relax reported more free events than HardSolver.sspacesize, so nothing was
        // searched.
        if(realsolve) return 1;
        else return 2;
    }

	@Override
	public void performMove() {
        for (int i = 0; i < space.E; i++) {
            space.removeEvent(i);
        }

        for (int i = 0; i < space.E; i++) {
            space.addEvent(i, feasibleTimeslots[i], feasibleRooms[i]);
        }

        for (int i = 0; i < space.E; i++) {
            space.eventcost[i] = 0;
            space.hardObj = 0;
        }
        assert(space.assertHardCostsWithoutFreeSpaces());
	}

	/**
	 * Returns true so it can sit inside an assert; the inner assert checks that every fixed event
	 * has zero event cost.
	 */
	public boolean assertAllConflictingEvent() {
		for (int i = 0; i < partialAssignment.length; i++) {
			if(partialAssignment[i] != -1)
			assert(space.eventcost[i] == 0);
		}
		return true;
	}

	@Override
	public String toString() {
		return "LNS move by CP for feasibility";
	}
}
