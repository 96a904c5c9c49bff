/*
 * Moves one event to a different timeslot in a hard coloring space. setEvt records the event's
 * current slot and setTimeslot picks the target. evalCostMove stores the cost change in delta.
 * performMove removes the event, re-adds it at the target and then updates precedence costs.
 * setFromEvt copies the target and delta from another translation.
 */
package localsearch.moves.coloring;

import localsearch.moves.complete.TranslateEvent;
import localsearch.solvers.coloring.HardColoringSolutionSpace;

public class ColoringTranslation extends TranslateEvent{

	public ColoringTranslation(HardColoringSolutionSpace space) {
		super(space);
	}

	@Override
	public int getEvt() {
		return evt;
	}

	@Override
	public void setEvt(int evt) {
		this.evt = evt;
		this.oldtimeslot = space.timeslot[evt];
	}

	/**
	 * evt and oldtimeslot are left unchanged; only the target and delta are copied.
	 */
	public void setFromEvt(ColoringTranslation tre) {
		this.timeslot = tre.timeslot;
		this.delta = tre.delta;
	}
	
	public void setTimeslot(int t) {
		this.timeslot = t;
	}
	
	@Override
	public String toString() {
		return "translate " + evt + " from timeslot " + this.oldtimeslot + " to timeslot " + this.timeslot + " for " + this.delta;
	}

	@Override
	public int evalCostMove() {
		int e1t = space.timeslot[evt];
		// The target must differ from the current slot, and e1t serves as the origin for the
		// precedence cost.
		assert e1t != this.timeslot;
		
		int ca = space.timeslotFeas[evt][this.timeslot];
		
		int cn = 0; 
		// Each event already in the target slot adds its conflict with evt.
		for (int i = 0; i < space.nbept[this.timeslot]; i++) {
			int ei = space.listevts[this.timeslot][i];
			cn += space.conflicts[ei][evt];
		}
		
		// Passing -1 instead of a partner event evaluates precedence for evt alone.
		int cglobal = ca + cn + space.evalPrecedenceCostFromMove(evt, -1, e1t, this.timeslot);
		delta = cglobal - space.eventcost[evt];
		return delta;
	}

	@Override
	public void performMove() {
		// The old slot is read before removal, so precedence maintenance gets the true origin.
		int e1t = space.timeslot[evt];
		space.removeEvent(evt);
		((HardColoringSolutionSpace)space).addEvent(evt, this.timeslot);
		space.maintainPrecedenceCostFromMove(evt, -1, e1t, this.timeslot);
	}
	
	
}
