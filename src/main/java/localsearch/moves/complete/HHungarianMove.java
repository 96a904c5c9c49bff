/*
 * Reassigns rooms within a single timeslot. setTimeSlot captures that timeslot's event list and
 * count. evalCostMove compares the current room cost of those events with the cost of a perfect
 * matching from Matching. performMove puts each event into its matched room, relying on the
 * matching left by the last evalCostMove for the same timeslot.
 */
package localsearch.moves.complete;

import localsearch.SolutionSpace;
import localsearch.graphalgos.matchings.Matching;
import localsearch.moves.Move;

public class HHungarianMove extends Move {
	public int [] evts;
	//the modified timeslot
	public int timeslot;
	//the number of events on this timeslot
	public int nbEvt;
	Matching matching;
	
	public HHungarianMove(SolutionSpace space) {
		super(space);
		id = 4;
		this.matching = new Matching(space);
	}

	public void setTimeSlot(int i) {
		assert(i <= space.T);
		assert(i >= 0);
		timeslot = i;
		evts = space.listevts[i];
		nbEvt = space.nbept[i];
	}

	public int computeCurrentCost() {
		int cost=0;
		for (int i=0;i<nbEvt;i++) {
			int evt = evts[i];
			cost += space.roomFeas[evt][space.rooms[evt]];
		}
		return cost;
	}
	
	@Override
	public int evalCostMove() {
		int cost=0;
		int ccost = computeCurrentCost();
		// A timeslot with no room cost cannot improve, so 1 is returned without building the
		// matching.
		if(ccost == 0) return 1;
		matching.init(timeslot);
		matching.computePerfectMatching();
		cost = matching.getMatchingCost();
		delta = cost - ccost;
		return delta;
	}

	@Override
	public void performMove() {
		//First we have to remove all events from their rooms
		for (int i = 0; i < nbEvt; i++) {
			space.fastRemoveEvent(evts[i]);
		}
		
		//and add them to the new rooms
		for (int i = 0; i < nbEvt; i++) {
			int evt=evts[i];
			int room=matching.getMatch(i);
			space.fastAddEvent(evt, room);
		}

		space.maintainFreePlacesOnTimeslot(timeslot);
	}
	
	@Override
	public String toString() {
		return "Hungarian move intra timeslot " + timeslot + " for " + delta;
	}
}
