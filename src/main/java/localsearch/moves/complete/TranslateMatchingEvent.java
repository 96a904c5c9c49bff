package localsearch.moves.complete;

import localsearch.SolutionSpace;
import localsearch.graphalgos.MatchingInterface;

/**
 * 
 * Move to translate an event to another timeslot, the rooms of this timeslot
 * being re-assigned by a matching that includes the translated event.
 * Be aware that any change to the solution cost is done incrementally.
 */
public class TranslateMatchingEvent extends TranslateEvent {

	protected MatchingInterface matching;
	protected int[] matchingFound;
	
	public TranslateMatchingEvent(SolutionSpace space) {
		super(space);
		matching = new MatchingInterface(space);
	}

	public void setTimeslot(int t) {
		timeslot = t;
	}
	
	@Override
	public String toString() {
		return "Matching translate " + this.evt + " from timeslot " + oldtimeslot + " to timeslot " +  timeslot +" for " + this.delta;
	}

	public int getRoomCost() {
		int roomcost = 0;
		for (int i = 0; i < space.nbept[timeslot]; i++) {
			int oevt = space.listevts[timeslot][i];
			roomcost += space.roomFeas[oevt][space.rooms[oevt]];
		}
		return roomcost;
	}
	
	@Override
	public int evalCostMove() {
		int e1t = space.timeslot[evt];

		// A same-timeslot move is not supported here; rooms inside one timeslot are handled by the
		// matching moves.
		assert(e1t!=timeslot);
		
		//the room part of the cost is not computed here
		//as the matching algorithm incorporates this part of the cost
		int ca=space.timeslotFeas[evt][timeslot];
		int cn=0; // hard conflicts from timeslot to evt
		for (int i = 0; i < space.nbept[timeslot]; i++) {
			int ei = space.listevts[timeslot][i];
			cn += space.conflicts[ei][evt];
		}
		matching.setTimeSlot(timeslot,evt);
		if (matching.solve()) {
			matchingFound = matching.getMatching();
			// matchingFound is a vector of rooms;
			// the event appears as the last one in the vector for this timeslot
			room = matchingFound[matchingFound.length - 1];
			int cglobal = ca + cn + space.evalPrecedenceCostFromMove(evt,-1,e1t,timeslot);
			// The old room costs of the target timeslot are subtracted because the matching cost
			// replaces them.
			delta = cglobal - space.eventcost[evt] - getRoomCost();
		} else {
			// MAX_VALUE means no room assignment exists, so the move is never chosen.
			delta = Integer.MAX_VALUE;
		}
		return delta;
	}

	@Override
	public void performMove() {

		int oldcost = space.hardObj;
		int e1t = space.timeslot[evt];
		int e1r = space.rooms[evt];

		//remove all events from their rooms.
		for (int i = 0; i < space.nbept[timeslot]; i++) {
			int oevt = space.listevts[timeslot][i];
			space.fastRemoveEvent(oevt);
		}

		//add the events to the new rooms
		for (int i = 0; i < space.nbept[timeslot]; i++) {
			int oevt = space.listevts[timeslot][i];
			int newroom = matchingFound[i];
			space.fastAddEvent(oevt,newroom);
		}
		
		space.removeEvent(evt);
		space.addEvent(evt,timeslot,room);

		space.maintainPrecedenceCostFromMove(evt,-1,e1t,timeslot);

		//Remembering the previous place, which is now free
		space.addFreePlace(e1t, e1r);		

		//maintain the internal structures of freeslots
		space.maintainFreePlacesOnTimeslot(timeslot);
		// Checks that the incremental updates give the same hard cost that evalCostMove predicted.
		assert(oldcost + delta == space.hardObj);
	}

}
