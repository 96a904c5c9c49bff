/*
 * Soft-cost move that swaps the timeslots of two events e1 and e2 and re-matches rooms in both
 * timeslots. setE1 and setE2 record each event's day. evalSoftCost predicts the change in soft
 * cost, and isKeepingFeas checks hard feasibility and computes both room matchings. performMove
 * relies on the matchings and indices left by a successful isKeepingFeas and on the delta set by
 * evalSoftCost.
 */
package localsearch.moves.complete.softmoves;

import java.util.Arrays;

import localsearch.SolutionSpace;
import localsearch.graphalgos.MatchingInterface;
import localsearch.moves.complete.SwapEvents;

public class SoftSwapEvents extends SwapEvents implements SoftMove {



    /**
     * Days of the events' timeslots when set, so they must be set while the events are still in
     * their original timeslots.
     */
    protected int e1day;
    protected int e2day;
    protected MatchingInterface matching;
    /**
     * Rooms by position in listevts of e1's timeslot with e2 taking e1's place; idxe2 is e2's
     * position in it. matchingFound2 and idxe1 mirror this for e2's timeslot.
     */
    protected int[] matchingFound1;
    protected int[] matchingFound2;
    protected int idxe1;
    protected int idxe2;

    public SoftSwapEvents() {
    }


    public SoftSwapEvents(SolutionSpace space) {
        super(space);
        matching = new MatchingInterface(space);
    }

    public void setE1(int e1) {
        this.e1 = e1;
        e1day = space.getDay(space.timeslot[e1]);
    }

    public void setE2(int e2) {
        this.e2 = e2;
        e2day = space.getDay(space.timeslot[e2]);
    }

    /**
     * Copies field values; the two matching arrays are shared with sse, not copied.
     */
    public void setFromEvt(SoftSwapEvents sse) {
        e1day = sse.e1day;
        e2day = sse.e2day;
        matchingFound1 = sse.matchingFound1;
        matchingFound2 = sse.matchingFound2;
        e1 = sse.e1;
        e2 = sse.e2;
        idxe1 = sse.idxe1;
        idxe2 = sse.idxe2;
        delta = sse.delta;
    }



    /**
     * delta is the sum of three terms: c1 for event sizes in final timeslots, c2 for day-planning
     * counters when the days differ, and c3 for the per-student variation given by
     * computeSoftCost2Variation.
     */
    public int evalSoftCost() {
        int c1= 0,c2 = 0,c3 = 0;
        int e1t = space.timeslot[e1],e2t=space.timeslot[e2];
        // If e1 sits in a final timeslot, it is replaced there by e2. For example, sizes 30 and 20
        // give c1 = -10.
        if(space.isFinalTimeslot(e1t)) {
            c1-=space.evtSize[e1];
            c1+=space.evtSize[e2];
        }
        if(space.isFinalTimeslot(e2t)) {
            c1-=space.evtSize[e2];
            c1+=space.evtSize[e1];
        }
        // For a student leaving a day, a counter of 2 adds one and a counter of 1 subtracts one.
        // For a student gaining a day, a counter of 0 adds one and a counter of 1 subtracts one.
        // When both events fall on the same day, this term is skipped.
        if(e1day!=e2day) {
            for(int i = 0; i<space.deltaStudentlist[e1][e2].length;i++) {
                int s = space.deltaStudentlist[e1][e2][i];
                if(space.studentPlanning[s][e1day][0] == 2) c2 ++;
                if(space.studentPlanning[s][e2day][0] == 0) c2 ++;
                if(space.studentPlanning[s][e1day][0] == 1) c2 --;
                if(space.studentPlanning[s][e2day][0] == 1) c2 --;
            }
            for(int i = 0; i<space.deltaStudentlist[e2][e1].length;i++) {
                int s = space.deltaStudentlist[e2][e1][i];
                if(space.studentPlanning[s][e2day][0] == 2) c2 ++;
                if(space.studentPlanning[s][e1day][0] == 0) c2 ++;
                if(space.studentPlanning[s][e2day][0] == 1) c2 --;
                if(space.studentPlanning[s][e1day][0] == 1) c2 --;
            }
        }
        // Each listed student's variation in e1's old timeslot is taken away, and the variation in
        // its new timeslot is added.
        for(int i = 0; i<space.deltaStudentlist[e1][e2].length;i++) {
            int s = space.deltaStudentlist[e1][e2][i];
            c3-= space.computeSoftCost2Variation(s,e1t,e1);
            c3+= space.computeSoftCost2Variation(s,e2t,e1);
        }
        for(int i = 0; i<space.deltaStudentlist[e2][e1].length;i++) {
            int s = space.deltaStudentlist[e2][e1][i];
            c3-= space.computeSoftCost2Variation(s,e2t,e2);
            c3+= space.computeSoftCost2Variation(s,e1t,e2);
        }
        delta = c1+c2+c3;
        return delta;
    }

    /**
     * Requires that no precedence links e1 and e2. When it returns true, it also leaves
     * matchingFound1, matchingFound2, idxe1 and idxe2 ready for performMove.
     */
    public boolean isKeepingFeas() {
        assert !space.before[e1][e2] && !space.before[e2][e1];
        int e1t = space.timeslot[e1],e2t=space.timeslot[e2];

        if(space.timeslotFeas[e1][e2t] > 0 || space.timeslotFeas[e2][e1t] > 0) return false;
        for(int i=0; i<space.nbept[e1t]; i++) {
        	int ei = space.listevts[e1t][i];
        	if(space.conflicts[ei][e2] > 0) {
        	    return false;
            }
        }
        for(int i=0; i<space.nbept[e2t]; i++) {
            int ei = space.listevts[e2t][i];
        	 if(space.conflicts[ei][e1] > 0) {
        	     return false;
             }
        }
        // The swapped timeslots are written temporarily so the precedence checks see them, and
        // they are restored on both paths.
        space.timeslot[e1] = e2t; space.timeslot[e2] = e1t;
        // if it respects all precedences for e2 and e1 then true
        if(!space.evalFeasPrecedenceFromMove(e1, e2, e1t, e2t) || !space.evalFeasPrecedenceFromMove(e2,e1,e2t,e1t)) {
            space.timeslot[e1] = e1t; space.timeslot[e2] = e2t;
            return false;
        }
        space.timeslot[e1] = e1t; space.timeslot[e2] = e2t;
        idxe2 = matching.setTimeSlot(e1t,e1,e2);
        if(!matching.solve()) {
            return false;
        }
        matchingFound1 = matching.getMatching();
        idxe1 = matching.setTimeSlot(e2t,e2,e1);
        if(!matching.solve()) {
            return false;
        }
        matchingFound2 = matching.getMatching();
        return  true;
    }

    /**
     * All events of the timeslot are taken out of their rooms before any is put back, so no
     * matched room is still occupied. matchingFound[i] gives the room of the i-th event in
     * listevts.
     */
    public void reallocateByMatching(int timeslo,int evt, int[] matchingFound) {
        for(int i =0; i<space.nbept[timeslo];i++) {
            int oevt = space.listevts[timeslo][i];
            space.fastSoftRemoveEvent(oevt);
        }
        int newroom;
        for(int i=0;i<space.nbept[timeslo]; i++) {
            int oevt = space.listevts[timeslo][i];
            newroom = matchingFound[i];
            space.fastSoftAddEvent(oevt, newroom);
        }
    }


    /**
     * Repacks both timeslots, then moves e1 and e2 into the rooms their matchings gave them. The
     * soft objective must end at the old value plus delta.
     */
    public void performMove() {
        int oldcost = space.softObj;
        int e1t = space.timeslot[e1],e2t=space.timeslot[e2];
        assert e1t!=e2t;
        reallocateByMatching(e1t,e1,matchingFound1);
        reallocateByMatching(e2t,e2,matchingFound2);
        space.softRemoveEvent(e1); space.softRemoveEvent(e2);
        space.softAddEvent(e1, e2t, matchingFound2[idxe1]);
        space.softAddEvent(e2, e1t, matchingFound1[idxe2]);
        // A day change uses the full soft-cost update; within one day the fast variants are used.
        if(e1day!=e2day) {
            space.removeEventSoftCost(e1, e1t); space.removeEventSoftCost(e2, e2t);
            space.addEventSoftCost(e1, e2t); space.addEventSoftCost(e2, e1t);
        } else {
            space.fastRemoveEventSoftCost(e1,e1t); space.fastRemoveEventSoftCost(e2,e2t);
            space.fastAddEventSoftCost(e1,e2t); space.fastAddEventSoftCost(e2,e1t);
        }
        assert oldcost+delta == space.softObj;
    }


    /**
     * Prints event sizes and each listed student's day planning and cost variations.
     */
    public void printday() {
        System.out.println(space.evtSize[e1]+" "+space.evtSize[e2]);
        int e1t = space.timeslot[e1],e2t=space.timeslot[e2];
        for(int i = 0; i<space.deltaStudentlist[e1][e2].length;i++) {
            int s = space.deltaStudentlist[e1][e2][i];
            System.out.println(s+" "+ Arrays.toString(space.studentPlanning[s][e1day])+"-"+space.computeSoftCost2Variation(s,e1t,e1) +" +"+space.computeSoftCost2Variation(s,e2t,e1));
        }
        System.out.println("------");
        for(int i = 0; i<space.deltaStudentlist[e2][e1].length;i++) {
            int s = space.deltaStudentlist[e2][e1][i];
            System.out.println(s+" "+ Arrays.toString(space.studentPlanning[s][e1day])+"-"+space.computeSoftCost2Variation(s,e2t,e2) +" +"+space.computeSoftCost2Variation(s,e1t,e2));
        }

    }
}
