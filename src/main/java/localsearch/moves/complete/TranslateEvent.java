package localsearch.moves.complete;

import localsearch.Place;
import localsearch.SolutionSpace;
import localsearch.moves.Move;

/**
 * 
 * Move to translate an event to a free place (timeslot + room).
 * The place left by the event becomes free.
 * Be aware that any change to the solution cost is done incrementally.
 */
public class TranslateEvent extends Move {
	//Event selected
	public int evt;
	//Timeslot and room to move the event.
	public int timeslot, room;
	//Old timeslot of the event, used for printing purpose.
	public int oldtimeslot;
	//The free place chosen with which to swap.
	public Place freeslot;

	public TranslateEvent() {
		super();
	}

	public TranslateEvent(SolutionSpace space) {
		super(space);
		id = 1; 
	}

	public int getEvt() {
		return evt;
	}

	public void setEvt(int evt) {
		this.evt = evt;
		oldtimeslot = space.timeslot[evt];
	}

	public void setFromEvt(TranslateEvent tre) {
		this.timeslot = tre.timeslot;
		this.room = tre.room;
		this.delta = tre.delta;
		this.freeslot = tre.freeslot;
	}

	public Place getFreeslot() {
		return freeslot;
	}

	public void setFreeslot(Place ts) {
		this.freeslot = ts;
		timeslot = ts.t;
		room = ts.r;
	}

	@Override
	public String toString() {
		return "translate " + this.evt + " from timeslot " + oldtimeslot + " to timeslot " +  timeslot + " and room " + room +" for " + this.delta;
	}

	@Override
	public int evalCostMove() {
		int e1t = space.timeslot[evt];

		// A move within the same timeslot changes only the room cost; otherwise the full cost at
		// the new place replaces eventcost.
		if(e1t!=timeslot){
			int cc=space.roomFeas[evt][room];
			int ca=space.timeslotFeas[evt][timeslot];
			int cn=0; // hard conflicts from timeslot to evt
			for (int i = 0; i < space.nbept[timeslot]; i++) {
				int ei = space.listevts[timeslot][i];
				cn += space.conflicts[ei][evt];
			}

			// -1 as the second event means no other event moves with evt.
			int cglobal = cc + ca + cn + space.evalPrecedenceCostFromMove(evt,-1,e1t,timeslot);

			delta = cglobal - space.eventcost[evt];
		}
		else {

			delta =space.roomFeas[evt][room] - space.roomFeas[evt][space.rooms[evt]];

		}

		return delta;
	}

	@Override
	public void performMove() {

		int e1t = space.timeslot[evt];
		int e1r = space.rooms[evt];

		if(timeslot==e1t){
			space.fastRemoveEvent(evt);
			space.fastAddEvent(evt,room);
		}
		else {
			space.removeEvent(evt);
			space.addEvent(evt,timeslot,room);

			space.maintainPrecedenceCostFromMove(evt,-1,e1t,timeslot);
		}

		// The target place is now used and the old place becomes free, keeping the free-place set
		// the same size.
		space.switchFreePlace(freeslot.t,freeslot.r,e1t,e1r);
	}

}
