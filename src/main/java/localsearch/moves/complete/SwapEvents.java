/*
 * Exchanges the timeslot and room of two events. evalCostMove predicts the change in hard cost
 * without committing it. When the timeslots differ, performMove uses full remove and add plus
 * precedence upkeep; when they are shared, it uses only the room-level fast operations.
 */
package localsearch.moves.complete;

import localsearch.SolutionSpace;
import localsearch.moves.Move;

/**
 * 
 * Swap of the places (timeslot + room) of two events.
 *
 */
public class SwapEvents extends Move {
	protected int e1;
	protected int e2;

	public SwapEvents() {
		super();
	}

	public SwapEvents(SolutionSpace space) {
		super(space);
		id = 0; 
	}

	public int getE1() {
		return e1;
	}

	public void setE1(int e1) {
		this.e1 = e1;
	}

	public int getE2() {
		return e2;
	}

	public void setE2(int e2) {
		this.e2 = e2;
	}

	/**
	 * Copies both events and the already evaluated delta without re-evaluating them.
	 */
	public void setFromEvt(SwapEvents sse) {
		this.e1 = sse.e1;
		this.e2 = sse.e2;
		this.delta = sse.delta;
	}

	@Override
	public int evalCostMove() {

		int e1t = space.timeslot[e1];
		int e1r = space.rooms[e1];
		int e2t = space.timeslot[e2];
		int e2r = space.rooms[e2];

		if (e1t != e2t) {
			
			
			int cc=space.roomFeas[e1][e2r]+space.roomFeas[e2][e1r];
			int ca=space.timeslotFeas[e1][e2t]+space.timeslotFeas[e2][e1t];

			int cn=0; // hard conflicts
    	    for (int i = 0; i < space.nbept[e1t]; i++) {
    	        int ei = space.listevts[e1t][i];
          	    cn += space.conflicts[ei][e2];
    	    }
    	    for (int i = 0; i < space.nbept[e2t]; i++) {
    	        int ei = space.listevts[e2t][i];
        	    cn += space.conflicts[ei][e1];
    	    }
    	    // Each event was counted against the other, though both leave their timeslots, so
    	    // those mutual conflicts are removed again.
    	    cn -= space.conflicts[e1][e2] + space.conflicts[e2][e1];
    	    // Timeslots are swapped so the precedence evaluation sees the new placement, then
    	    // restored right after.
    	    space.timeslot[e1]=e2t;
    	    space.timeslot[e2]=e1t;
    	    int cp = space.evalPrecedenceCostFromMove(e1,e2,e1t,e2t) +
    		    space.evalPrecedenceCostFromMove(e2,e1,e2t,e1t);
    	    space.timeslot[e1]=e1t;
    	    space.timeslot[e2]=e2t;

			// New cost of both events minus their stored event costs; e.g. parts 0+1+2+0 against
			// event costs 2 and 3 give 3-5 = -2.
			delta = cc + ca + cn + cp - (space.eventcost[e1]+space.eventcost[e2]);

		}
		else {

			// Within one timeslot only room suitability changes; e.g. new 0+1 minus old 1+1 gives
			// -1.
			delta =space.roomFeas[e1][e2r]+space.roomFeas[e2][e1r]-
				space.roomFeas[e1][e1r]-space.roomFeas[e2][e2r];

		}

		return delta;
	}

	@Override
	public void performMove() {

		int e1t = space.timeslot[e1];
		int e1r = space.rooms[e1];
		int e2t = space.timeslot[e2];
		int e2r = space.rooms[e2];

		if (e1t!=e2t) {
			space.removeEvent(e1);
			space.removeEvent(e2);
			space.addEvent(e1,e2t,e2r);
			space.addEvent(e2,e1t,e1r);
			
			space.maintainPrecedenceCostFromMove(e1,e2,e1t,e2t);
			space.maintainPrecedenceCostFromMove(e2,e1,e2t,e1t);
		}
		else {
			//		same timeslot: only the rooms are exchanged
			space.fastRemoveEvent(e1);
			space.fastRemoveEvent(e2);
			space.fastAddEvent(e1,e2r);
			space.fastAddEvent(e2,e1r);
		}

	}

	@Override
	public String toString() {
		return "swap " + this.e1 + " (t:"+space.timeslot[e1] + ") and (t:" + space.timeslot[e2] +") " + this.e2 + " for " + this.delta;
	}

}
