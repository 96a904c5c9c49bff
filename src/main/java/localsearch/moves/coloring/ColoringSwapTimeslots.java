/*
 * Exchanges the whole contents of two timeslots t1 and t2. The setters record each slot's event
 * array. performMove walks positions 0 to R-1, where -1 marks an empty position, and switches or
 * moves the events found there. It then updates precedence costs and finally swaps the slot counts
 * and event arrays.
 */
package localsearch.moves.coloring;

import localsearch.SolutionSpace;
import localsearch.moves.complete.SwapTimeslots;

public class ColoringSwapTimeslots extends SwapTimeslots {

	public ColoringSwapTimeslots(SolutionSpace space) {
		super(space);
	}

	@Override
	public void setT1(int t1) {
		this.t1 = t1;
		this.timet1 = space.listevts[t1];
	}

	@Override
	public int getT2() {
		return t2;
	}

	@Override
	public void setT2(int t2) {
		this.t2 = t2;
		this.timet2 = space.listevts[t2];
	}

	@Override
	public void performMove() {
		int nbeptT1 = space.nbept[t1];
		int nbeptT2 = space.nbept[t2];
		int[] listT1 = space.listevts[t1];
		int[] listT2 = space.listevts[t2];
		
		int e1i, e2i;
		
		for(int i = 0; i < space.R; i++){
			e1i = timet1[i];
			e2i = timet2[i];
			if(e1i != -1){
				if(e2i != -1){
					space.fastSwitchTimeslot(e1i, e2i);
				}else{ //déplacement seulement de e1i en t2
					space.fastMoveTimeslot(e1i, t2);
				}
			}else{
				if(e2i != -1){ //déplacement seulement de e2i en t1
					space.fastMoveTimeslot(e2i, t1);
				}
			}
		}
		
		// Precedence maintenance runs in a second pass, after every event of both slots has been
		// relocated.
		for(int i = 0; i < space.R; i++){
			e2i = timet2[i];
			e1i = timet1[i];
			if(e1i != -1){
				space.maintainPrecedenceCostFromMove(e1i, t1, t2);
			}
			if(e2i != -1){
				space.maintainPrecedenceCostFromMove(e2i, t2, t1);
			}
		}
		
		//mise à jour des tableaux
		space.nbept[t2] = nbeptT1;
		// Counts and lists are exchanged last, using values captured before the loops, so each
		// slot takes over the other's layout.
		space.nbept[t1] = nbeptT2;
		space.listevts[t1] = listT2;
		space.listevts[t2] = listT1;
	}
	
	

}
