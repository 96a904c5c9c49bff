/*
 * Soft-cost move that passes a partial timeslot assignment to a constraint model, which places the
 * free events and picks rooms for all events. initialize must run before evalSoftCost.
 * evalSoftCost copies the model's solution into feasibleTimeslots and feasibleRooms and sets
 * delta, and performMove writes that solution into the space.
 */
package localsearch.moves.complete.softmoves;

import java.util.BitSet;

import localsearch.SolutionSpace;
import localsearch.moves.complete.CPMove;
import localsearch.solvers.complete.AbstractSolver;

public class SoftCPMove extends CPMove implements SoftMove {



    protected SoftLightModelMove lsmm;

    public SoftCPMove(SolutionSpace space,AbstractSolver s) {
        super(space,s);

    }
    public void initialize() {
        lsmm = new SoftLightModelMove(s.ins,s);
        lsmm.initialize();
    }

    /**
     * Returns Integer.MAX_VALUE when no solution is found. Otherwise delta is the model cost minus
     * softObj: a model cost of 40 against a softObj of 45 gives -5.
     */
    public int evalSoftCost() {
        lsmm.solve(partialAssignment);
        if(lsmm.isFeasSolutionFound()) {
            for(int i = 0; i<space.E;i++) {
                feasibleTimeslots[i] = lsmm.getTimeSlot(i);
                feasibleRooms[i] = lsmm.getRoom(i);
            }
            delta = lsmm.getOptimalSolCost() - space.softObj;
            return delta;
        } else return Integer.MAX_VALUE;
    }
    
    public double getSSpaceSize() {
    	return lsmm.ssd;
    }
    public int getNbNode() {
    	return lsmm.nbnode;
    }
    /**
     * Always true, since the move only applies solutions found by the constraint model.
     */
    public boolean isKeepingFeas() {
        return true;
    }

    /**
     * Every removal runs before any addition, so a room freed by one event is empty when another
     * event is placed there. Fixed events whose room changed switch rooms through the fast calls
     * and keep their timeslot and soft-cost entries.
     */
    public void performMove() {
            BitSet impactedEvtToReplace = new BitSet();
            int t,r;
            for(int i = 0; i<space.E;i++) {
                t= space.timeslot[i]; r=space.rooms[i];
                if(freeEvents.get(i)) {
                    space.softRemoveEvent(i);
                    space.removeEventSoftCost(i, t);
                } else if(feasibleRooms[i]!=r) {
                    impactedEvtToReplace.set(i);
                    space.fastSoftRemoveEvent(i);
                }
            }
            for(int i = 0; i<space.E;i++) {
                if(freeEvents.get(i)) {
                    space.softAddEvent(i, feasibleTimeslots[i], feasibleRooms[i]);
                    space.addEventSoftCost(i, feasibleTimeslots[i]);
                } else if(impactedEvtToReplace.get(i)) {
                    space.fastSoftAddEvent(i, feasibleRooms[i]);
                }
            }
            assert  space.assertAllSoftCosts();
    }

}
