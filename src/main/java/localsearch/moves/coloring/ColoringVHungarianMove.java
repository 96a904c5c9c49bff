/*
 * Reassigns several events to timeslots jointly by solving an assignment problem. evts[i] holds
 * the event leaving slot i, or -1 if none. computeMatrixCost fills rcosts, and evalCostMove solves
 * it with Hongrois and compares the result with computeCurrentCost. performMove removes all chosen
 * events, re-adds each at its assigned slot, then updates precedence costs.
 */
package localsearch.moves.coloring;

import java.util.Arrays;

import localsearch.SolutionSpace;
import localsearch.graphalgos.Hongrois;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.coloring.HardColoringSolutionSpace;

public class ColoringVHungarianMove extends VHungarianMove {

	public ColoringVHungarianMove(SolutionSpace space) {
		this.space = space;
		this.id = 3;
		// In this T by T matrix, row i is the event from slot i and column j is a candidate target
		// slot.
		this.rcosts = new int[space.T][space.T];
		this.evts = new int[space.T];
	}

	@Override
	public void setEvt(int i, int evt) {
		assert i <= space.T;
		assert i >= 0;
		assert evt <= space.E;
		evts[i] = evt;
	}

	@Override
	public int computeFixCost(int evt, int timeslot){
		// An event that stays in its own slot keeps its current cost.
		if(evts[timeslot] == evt){ //rester sur place
			return space.eventcost[evt];
		}
		
		int ca = space.timeslotFeas[evt][timeslot];
		
		int cn = 0; 
		for (int i = 0; i < space.nbept[timeslot]; i++) {
			int ei = space.listevts[timeslot][i];
			cn += space.conflicts[ei][evt];
		}
		// The event leaving the target slot no longer conflicts there.
		if(evts[timeslot] != -1){
			cn = cn - space.conflicts[evts[timeslot]][evt]; //cet evenement sera remplacé par le precedent, ce "-1" simule l'effet du cycle.
		}
		
		int cp = space.evalPrecedenceCostFromMove(evt, -1, space.timeslot[evt], timeslot);
		return ca + cn + cp;
	}
	
	@Override
	public int computeCostForEvt(int evt, int timeslot){
		return computeFixCost(evt, timeslot);
	}

	@Override
	public void computeMatrixCost(){
		for(int i = 0; i < space.T; i++){
			if(evts[i] != -1){ //le timeslot i est rempli
				int evt = evts[i];
				for(int j = 0; j < space.T; j++){
					// A full slot with no event leaving it cannot accept one. It gets the large
					// cost 100000 so the solver avoids it.
					if(evts[j] == -1 && space.nbept[j] == space.R){ //case infinie
						rcosts[i][j] = 100000;
					}else{
						rcosts[i][j] = computeCostForEvt(evt, j);
					}
				}
			}else{
				// Rows with no event cost zero, so their assignment never changes the total.
				Arrays.fill(rcosts[i], 0);
			}
		}
	}
	
	
	
	@Override
	public int evalCostMove(){
		int cost = 0;
		int ccost = computeCurrentCost();
		computeMatrixCost();
		
		HungarishAlgo = new Hongrois(rcosts, this.space);
		HungarishAlgo.solve();
		for(int i = 0; i < space.T; i++){
			// The chosen entries are summed so the total can be compared with the current cost.
			cost += rcosts[i][HungarishAlgo.getAffectedTask(i)];
		}
		delta = cost - ccost;
		
		return delta;
	}
	
	@Override
	public void performMove(){
		// Old slots are saved before removal because precedence maintenance needs them after the
		// re-adds.
		int[] oldtimeslot = new int[space.T];
		for(int i = 0; i < space.T; i++){
			if(evts[i] != -1){
				oldtimeslot[i] = space.timeslot[evts[i]];
				this.space.removeEvent(evts[i]);
			}
		}
		
		for(int i = 0; i < space.T; i++){
			int evt = evts[i];
			if(evt != -1){
				int timeslot = HungarishAlgo.getAffectedTask(i);
				((HardColoringSolutionSpace)this.space).addEvent(evt, timeslot);
			}
		}
		
		for(int i = 0; i < space.T; i++){
			int evt = evts[i];
			if(evt != -1){
				this.space.maintainPrecedenceCostFromMove(evt, -1, oldtimeslot[i], HungarishAlgo.getAffectedTask(i)); //maintain not space.timeslot
			}
		}
	}
	
	
	
	
	@Override
	public String toString() {
		return "Hungarian move inter timeslot";
	}
}
