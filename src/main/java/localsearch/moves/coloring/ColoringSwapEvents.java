/*
 * Swaps the timeslots of two events e1 and e2 in a hard-constraint coloring space. evalCostMove
 * sums the availability, conflict and precedence costs at the new slots and subtracts both events'
 * current costs. performMove then applies the swap.
 */
package localsearch.moves.coloring;

import localsearch.moves.complete.SwapEvents;
import localsearch.solvers.coloring.HardColoringSolutionSpace;

public class ColoringSwapEvents extends SwapEvents {

	public ColoringSwapEvents(HardColoringSolutionSpace space) {
		super(space);
	}

	@Override
	public int evalCostMove() {
		int e1t = space.timeslot[e1];
		int e2t = space.timeslot[e2];
		// This is the cost of each event placed in the other's slot.
		int ca = space.timeslotFeas[e1][e2t] + space.timeslotFeas[e2][e1t];
		
		int cn = 0; 
		int ei;
		for (int i = 0; i < space.nbept[e1t]; i++) {
			ei = space.listevts[e1t][i];
			cn += space.conflicts[ei][e2];
		}
		for (int i = 0; i < space.nbept[e2t]; i++) {
			ei = space.listevts[e2t][i];
			cn += space.conflicts[ei][e1];
		}
		// The loops above count e1 as a slot-mate of e2, and e2 as a slot-mate of e1. After the
		// swap neither pair shares a slot, so those two terms are removed.
		cn -= space.conflicts[e1][e2] + space.conflicts[e2][e1];
		
		// Precedence evaluation reads positions from space.timeslot, so the swap is applied
		// briefly and undone right after.
		space.timeslot[e1] = e2t;
		space.timeslot[e2] = e1t;
		int cp = space.evalPrecedenceCostFromMove(e1, e2, e1t, e2t) + space.evalPrecedenceCostFromMove(e2, e1, e2t, e1t);
		space.timeslot[e1] = e1t;
		space.timeslot[e2] = e2t;
		
		delta = ca + cn + cp - (space.eventcost[e1] + space.eventcost[e2]);
		return delta;
	}

	@Override
	public void performMove() {
		int e1t = space.timeslot[e1];
		int e2t = space.timeslot[e2];
		// If both events share a slot, the swap changes nothing and is skipped.
		if (e1t != e2t) {
			space.removeEvent(e1);
			space.removeEvent(e2);
			((HardColoringSolutionSpace)space).addEvent(e1, e2t);
			((HardColoringSolutionSpace)space).addEvent(e2, e1t);
			// Precedence costs are updated only after both events are in their new slots.
			space.maintainPrecedenceCostFromMove(e1, e2, e1t, e2t);
			space.maintainPrecedenceCostFromMove(e2, e1, e2t, e1t);
		}
	}

	@Override
	public String toString() {
		return "swap " + e1 + " (t:" + space.timeslot[e1] + ") and (t:" + space.timeslot[e2] + ") " + e2 + " for " + delta;
	}
	
	
}
