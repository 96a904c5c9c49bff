/*
 * Moves one event to another timeslot under soft-cost optimization. setEvt records the event's
 * current slot and its day. isKeepingFeas rejects the move if the target is full, if it creates a
 * conflict, or if it breaks precedence. performMove relocates the event and updates the soft
 * objective, with fast cost updates when the day is unchanged.
 */
package localsearch.moves.coloring.softmoves;

import localsearch.SolutionSpace;
import localsearch.moves.complete.softmoves.SoftTranslateEvent;
import localsearch.solvers.coloring.ColoringSolutionSpace;

public class ColoringSoftTranslation extends SoftTranslateEvent {

	public ColoringSoftTranslation(SolutionSpace space) {
		super();
		id = 1;
		this.space = space;
	}

	@Override
	public void setEvt(int evt) {
		this.evt = evt;
		this.oldtimeslot = space.timeslot[evt];
		this.oldday = space.getDay(oldtimeslot);
	}
	
	/**
	 * This copies the target, both days and delta, but not evt.
	 */
	public void setFromEvt(ColoringSoftTranslation tre) {
		this.timeslot = tre.timeslot;
		this.oldday = tre.oldday;
		this.newday = tre.newday;
		this.delta = tre.delta;
	}
	
	@Override
	public boolean isKeepingFeas() {
		// Availability at the target is assumed to be zero already.
		assert space.timeslotFeas[evt][timeslot] == 0;
		// A target already holding R events has no room.
		if (space.nbept[timeslot] == space.R) return false;
		for (int i = 0; i < space.nbept[timeslot]; i++) {
			int ei = space.listevts[timeslot][i];
			if(space.conflicts[ei][evt] > 0){
				return false;
			}
		}
		// oldtimeslot, recorded by setEvt, is the origin for the precedence check.
		if(!space.evalFeasPrecedenceFromMove(evt, -1, oldtimeslot, timeslot)){
			return false;
		}
		
		return true;
	}

	@Override
	public void performMove(){
		int oldcost = space.softObj;
		int e1t = space.timeslot[evt];
		assert e1t != timeslot; //pourquoi faire un move qui ne change rien ?
		space.softRemoveEvent(evt);
		((ColoringSolutionSpace)space).softAddEvent(evt, timeslot);
		
		// A change of day needs the full soft-cost update; within one day the fast variants are
		// used.
		if(oldday != newday){
			space.removeEventSoftCost(evt, e1t);
			space.addEventSoftCost(evt, timeslot);
		}else{
			space.fastRemoveEventSoftCost(evt, e1t);
			space.fastAddEventSoftCost(evt, timeslot);
		}
		
		// This fails if the stored delta does not match the change in softObj.
		assert oldcost + delta == space.softObj;
	}

}
