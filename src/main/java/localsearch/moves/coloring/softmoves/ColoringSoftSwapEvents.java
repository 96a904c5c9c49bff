/*
 * Swaps the timeslots of two events when only soft costs are being optimized. isKeepingFeas checks
 * that the swap keeps hard availability, conflict and precedence constraints satisfied.
 * performMove applies the swap and updates the soft objective. Soft-cost updates use the fast
 * variants when e1day equals e2day. setFromEvt copies all move fields from another instance.
 */
package localsearch.moves.coloring.softmoves;

import localsearch.SolutionSpace;
import localsearch.moves.complete.softmoves.SoftSwapEvents;
import localsearch.solvers.coloring.ColoringSolutionSpace;

public class ColoringSoftSwapEvents extends SoftSwapEvents {

	public ColoringSoftSwapEvents(SolutionSpace space) {
		super();
		id = 0;
		this.space = space;
	}

	
	public void setFromEvt(ColoringSoftSwapEvents sse) {
		this.e1day = sse.e1day;
		this.e2day = sse.e2day;
		this.e1 = sse.e1;
		this.e2 = sse.e2;
		this.idxe1 = sse.idxe1;
		this.idxe2 = sse.idxe2;
		this.delta = sse.delta;
	}
	
	@Override
	public boolean isKeepingFeas() {
		// Precondition: the two events have no precedence relation in either direction.
		assert !space.before[e1][e2] && !space.before[e2][e1];
		
		int e1t = space.timeslot[e1];
		int e2t = space.timeslot[e2];
		
		// Any positive availability cost at either new slot rejects the swap.
		if(space.timeslotFeas[e1][e2t] > 0 || space.timeslotFeas[e2][e1t] > 0){
			return false;
		}
		
		for (int i = 0; i < space.nbept[e1t]; i++) {
			int ei = space.listevts[e1t][i];
			// e1 leaves e1t, so its own conflict with e2 is not counted; the second loop treats e2
			// the same way.
			if(ei != e1 && space.conflicts[ei][e2] > 0){
				return false;
			}
		}
		for (int i = 0; i < space.nbept[e2t]; i++) {
			int ei = space.listevts[e2t][i];
			if(ei != e2 && space.conflicts[ei][e1] > 0){
				return false;
			}
		}
		
		// The swap is applied briefly for the precedence check, and both return paths restore the
		// original slots.
		space.timeslot[e1] = e2t;
		space.timeslot[e2] = e1t;
		if(!space.evalFeasPrecedenceFromMove(e1, e2, e1t, e2t) || !space.evalFeasPrecedenceFromMove(e2, e1, e2t, e1t)){
			space.timeslot[e1] = e1t;
			space.timeslot[e2] = e2t;
			return false;
		}
		space.timeslot[e1] = e1t;
		space.timeslot[e2] = e2t;
		return true;
	}


	@Override
	public void performMove() {
		int oldcost = space.softObj;
		int e1t = space.timeslot[e1];
		int e2t = space.timeslot[e2];
		assert e1t != e2t; //pourquoi faire un move qui ne change rien ?
		space.softRemoveEvent(e1);
		space.softRemoveEvent(e2);
		((ColoringSolutionSpace)space).softAddEvent(e1, e2t);
		((ColoringSolutionSpace)space).softAddEvent(e2, e1t);
		
		// Events on different days need the full soft-cost update, while a same-day swap uses the
		// fast variants.
		if(e1day != e2day){
			space.removeEventSoftCost(e1, e1t);
			space.removeEventSoftCost(e2, e2t);
			space.addEventSoftCost(e1, e2t);
			space.addEventSoftCost(e2, e1t);
		}else{
			space.fastRemoveEventSoftCost(e1, e1t);
			space.fastRemoveEventSoftCost(e2, e2t);
			space.fastAddEventSoftCost(e1, e2t);
			space.fastAddEventSoftCost(e2, e1t);
		}
		
		// This checks that the stored delta equals the actual change in softObj.
		assert oldcost + delta == space.softObj;
	}

	
	
}
