/*
 * Moves a set of events, at most one taken from each timeslot, to new timeslots by solving an
 * assignment problem over a timeslot-by-timeslot cost matrix. Callers fill the selection with
 * setEvt while the events still sit in their rooms. evalCostMove then fills rcosts through
 * computeMatrixCost and computeCostForEvt, runs the Hongrois solver and stores delta. performMove
 * must follow that evaluation: it reuses the solver's assignment, the rooms picked in frooms and
 * the repacked room matchings kept in matchingFounds.
 */
package localsearch.moves.complete;

import java.util.Arrays;

import localsearch.SolutionSpace;
import localsearch.graphalgos.Hongrois;
import localsearch.graphalgos.MatchingInterface;
import localsearch.graphalgos.MatchingSolution;
import localsearch.moves.Move;

public class VHungarianMove extends Move {


    /**
     * evts[i] is the event picked from timeslot i, or -1 when none is picked.
     */
    public int[] evts;

    /**
     * Room each picked event occupied when setEvt was called, so it can be freed and offered to
     * incoming events.
     */
    public int[] orooms;
    /**
     * rcosts[i][j] is the cost of putting the event picked from timeslot i into timeslot j.
     */
    public int[][] rcosts ;
    protected MatchingInterface[] matchings;
    protected MatchingSolution[][] matchingFounds;


    public Hongrois HungarishAlgo;

    /**
     * frooms[t][e] is the room chosen for event e in timeslot t; -2 means the room comes from
     * matchingFounds[t][e] after the timeslot is repacked.
     */
    public int[][] frooms;
    public VHungarianMove(){
    }

    public VHungarianMove(SolutionSpace space) {
        super(space);
        id = 3;
        rcosts = new int[space.T][space.T];
        evts = new int[space.T];
        frooms = new int[space.T][space.E];
        orooms = new int[space.T];
        matchings = new MatchingInterface[space.T];
        for (int i = 0; i < space.T; i++) {
            matchings[i] = new MatchingInterface(space);
        }

        matchingFounds = new MatchingSolution[space.T][space.E];
        for (int i = 0; i < space.T; i++) {
            for (int j = 0; j < space.E; j++) {
                matchingFounds[i][j] = new MatchingSolution();
            }
        }
    }

    /**
     * orooms is read from space.rooms now, so this must be called before the event is removed from
     * its room.
     */
    public void setEvt(int i, int evt){
        assert i <=space.T;
        assert i>=0;
        assert evt<=space.E;
        evts[i] = evt;
        if(evt!=-1) {
            orooms[i] = space.rooms[evt];
        } else {
            orooms[i] =-1;
        }
    }

    /**
     * Returns the room-independent hard cost of evt in timeslot. When evt stays in its own
     * timeslot, its event cost minus the share due to its current room is returned, so that
     * computeCostForEvt decides the room part. Otherwise the cost is timeslot unavailability plus
     * conflicts with the events already there plus the precedence change.
     */
    public int computeFixCost(int evt,int timeslot) {
        if(evts[timeslot]==evt) {
            return space.eventcost[evt]-space.roomFeas[evt][space.rooms[evt]];
        }
        int ca = space.timeslotFeas[evt][timeslot];
        int cn = 0;
        //new conflict won't be change by this move
        for (int i = 0; i < space.nbept[timeslot]; i++) {
            int ei = space.listevts[timeslot][i];
            cn += space.conflicts[ei][evt];
        }
        // The event picked from the target timeslot leaves it in this move, so its conflict with
        // evt is not counted.
        if (evts[timeslot] != -1) {
            cn -= space.conflicts[evts[timeslot]][evt];
        }
        int cp = space.evalPrecedenceCostFromMove(evt, -1, space.timeslot[evt], timeslot);
        return ca + cn + cp;
    }

    /**
     * Tries rooms in a fixed order and records the choice in frooms: first the room freed by the
     * target timeslot's picked event, then any free suitable room, then a repack of the timeslot
     * by matching, and last an unsuitable room at one extra cost unit.
     */
    public int computeCostForEvt(int evt,int timeslot) {
        int fixcost = computeFixCost(evt,timeslot);
        int eir = orooms[timeslot];
        if (eir != -1 ) {
                if (space.roomFeas[evt][eir] == 0 ) {
                    frooms[timeslot][evt] = eir;
                    return fixcost;
                }
        }
        // find an available room for this event
        for (int ri = 0; ri < space.R; ri++) {
            if (space.matrix[timeslot][ri] == -1) {
                if (space.roomFeas[evt][ri] == 0) {
                    frooms[timeslot][evt] = ri;
                    return fixcost;
                } else if (eir == -1) {
                    eir = ri;
                }
            }
        }
        //repack and fit again
        if(evts[timeslot]==evt) {
            matchings[timeslot].setPartialTimeSlot(timeslot,evt,-1);
        } else if(evts[timeslot]==-1) {
            matchings[timeslot].setPartialTimeSlot(timeslot,evt,-1);
        } else {
            matchings[timeslot].setPartialTimeSlot(timeslot,evt,evts[timeslot]);
        }
        // A successful repack is stored per timeslot and event, and the -2 marker tells
        // performMove to apply it.
        if(matchings[timeslot].solveMatching()) {
            matchings[timeslot].getMatchingSolutionWithLeftEvts(matchingFounds[timeslot][evt]);
            frooms[timeslot][evt] = -2;
            return fixcost;
        }

        // no suitable room: fall back to a free (unsuitable) room at an extra cost
        frooms[timeslot][evt] = eir;
        return fixcost + 1;
    }

    /**
     * Fills every row of the cost matrix for the Hongrois solver.
     */
    public void computeMatrixCost() {
        for(int i = 0; i<space.T; i++) {
            if(evts[i]!=-1) {
                int evt = evts[i];
                for(int j=0;j<space.T;j++) {
                    // A timeslot that gives up no event and already holds R events has no room
                    // left, so the move there is priced at 100000. For example, with R = 5 and
                    // nbept[j] = 5, column j gets 100000 in every row.
                    if(evts[j]==-1&&space.nbept[j] == space.R) {
                        rcosts[i][j] = 100000;
                    } else {
                        rcosts[i][j] = computeCostForEvt(evt,j);
                    }
                }
            } else {
                // Rows of timeslots with no picked event are all zero, so whichever column they
                // are assigned adds nothing.
                Arrays.fill(rcosts[i],0);
            }
        }
    }


    public void printCostMatrix() {
        System.out.println("COST MATRIX");
        for(int i = 0;i<space.E;i++) {
            System.out.print(space.eventcost[i]+" ");
        }
        System.out.println("COST MATRIX");
        for (int i = 0; i < space.T; i++) {
            System.out.println(Arrays.toString(rcosts[i]));
        }
    }

    public int computeCurrentCost() {
        int cost = 0;
        for(int i =0; i<evts.length;i++) {
            int evt = evts[i];
            if(evt!=-1)
                cost += space.eventcost[evt];
        }
        return cost;
    }

    /**
     * delta is the assigned cost minus the picked events' current cost. For example, picked costs
     * 3 and 2 give ccost 5, and assigned cells 1 and 2 give 3, so delta is -2.
     */
    public int evalCostMove() {
        int cost = 0;
        int ccost = computeCurrentCost();
        computeMatrixCost();
        HungarishAlgo = new Hongrois(rcosts,space);
        HungarishAlgo.solve();
        for(int i = 0;i<space.T;i++) {
            cost += rcosts[i][HungarishAlgo.getAffectedTask(i)];
        }
        delta = cost - ccost;
        return delta;
    }

    public void performMove() {
        int r,previouscost = space.hardObj;
        int[] oldtimeslot = new int[space.T];
        // Every picked event is removed and its room freed before any is placed, because
        // computeCostForEvt offered each timeslot's freed room to its incoming event.
        for(int i = 0;i<space.T;i++) {
            if(evts[i]!=-1) {
                oldtimeslot[i] = space.timeslot[evts[i]];
                space.removeEvent(evts[i]);
                space.addFreePlace(oldtimeslot[i],orooms[i]);
            }
        }
        for(int i = 0;i<space.T;i++) {
            int evt = evts[i];
            if(evt==-1) continue;
            int timeslot = HungarishAlgo.getAffectedTask(i);
            r = frooms[timeslot][evt];
            // With -2 the timeslot is first repacked, and evt's room is read from the stored
            // matching.
            if(r==-2) {
                reorganizeTimeslotBasedOnMatching(timeslot,evt);
                r = matchingFounds[timeslot][evt].getRoom(evt);
            }
            space.addEvent(evt, timeslot,r);
            space.removeFreePlace(timeslot, r);
        }
        // Precedence costs are updated only after all events are placed, since a precedence
        // between two moved events depends on both new timeslots.
        for(int i = 0;i<space.T;i++) {
            int evt = evts[i];
            if(evt==-1) continue;
            space.maintainPrecedenceCostFromMove(evt, -1, oldtimeslot[i], (HungarishAlgo.getAffectedTask(i)));
        }
        // Checks that the hard objective did not fall below the value evalCostMove predicted.
        if(previouscost+delta<space.hardObj) {
            System.out.println((previouscost + delta)+" "+ space.hardObj);
        }
        assert (previouscost + delta >= space.hardObj );
    }

    /**
     * Takes every event except the picked one out of its room, puts the matched events back into
     * their matched rooms while leaving e to the caller, and then rebuilds the timeslot's
     * free-place bookkeeping.
     */
    public void reorganizeTimeslotBasedOnMatching(int timeslot,int e) {
        MatchingSolution matchsol = matchingFounds[timeslot][e];
        for (int i = 0; i < space.nbept[timeslot]; i++) {
            int evt = space.listevts[timeslot][i];
            if (evt != evts[timeslot]) {
                space.fastRemoveEvent(evt);
            }
        }
        int[] matEvts = matchsol.getEvts();
        int[] matching = matchsol.getMatching();
        for (int i = 0; i < matEvts.length; i++) {
            int evt = matEvts[i];
            if (evt != e) {
                space.fastAddEvent(evt, matching[i]);
            }
        }
        space.maintainFreePlacesOnTimeslot(timeslot);
    }

    public String toString() {
        return "Hungarian move inter timeslot";
    }
}
