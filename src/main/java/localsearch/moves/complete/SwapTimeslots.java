package localsearch.moves.complete;

import localsearch.SolutionSpace;
import localsearch.moves.Move;

/**
 * 
 * Swap of two timeslots.
 * All events of the first timeslot are moved to the second one and conversely.
 *
 */
public class SwapTimeslots extends Move {
	public int t1, t2;
	//event placed in each room of t1 and t2 (-1 for an empty room).
	public int[] timet1, timet2;
	protected int[] opc;
	protected int[] npc;

	public SwapTimeslots(SolutionSpace space) {
		super(space);
		opc = new int[this.space.E];
		npc = new int[this.space.E];
		id = 2;
	}

	public int getT1() {
		return t1;
	}

	public void setT1(int t1) {
		this.t1 = t1;
		timet1 = space.matrix[t1];
	}

	public int getT2() {
		return t2;
	}

	public void setT2(int t2) {
		this.t2 = t2;
		timet2 = space.matrix[t2];
	}

	/**
	 * Cost of the events of t1 and t2 when placed in ta1 and ta2 respectively.
	 */
	public int computeCost(int ta1, int ta2){
		int tot = 0;
		for (int i = 0; i < this.space.nbept[t1]; i++) {
			int e1i = this.space.listevts[t1][i];
			// Precedence cost is evaluated with each event's current timeslot, so the same code
			// gives the old cost before temporarySwapping and the new one after it.
			tot +=  this.space.evalPrecCost(e1i, t1, t2)+
			this.space.timeslotFeas[e1i][ta1];
		}
		for (int i = 0; i < this.space.nbept[t2]; i++) {
			int e2i = this.space.listevts[t2][i];
			tot +=  this.space.evalPrecCost(e2i, t1, t2)+
			this.space.timeslotFeas[e2i][ta2];
		}
		return tot;
	}

	

	public void temporarySwapping(int firstt, int secondt){
		//move t1 events to t2.
		for (int i = 0; i < this.space.nbept[t1]; i++) {
			int e1i = this.space.listevts[t1][i];
			this.space.timeslot[e1i] = secondt;
		}

		//move t2 events to t1.
		for (int i = 0; i < this.space.nbept[t2]; i++) {
			int e2i = this.space.listevts[t2][i];
			this.space.timeslot[e2i] = firstt;
		}
	}

	@Override
	public int evalCostMove() {
		int pc=0,nc=0;
		//compute previous costs before swapping
		pc = computeCost(t1, t2);
		//swap timeslots.
		temporarySwapping(t1, t2);

		nc = computeCost(t2, t1);

		//move every thing back to its place.
		temporarySwapping(t2, t1);

		
		delta =  nc - pc;
		return delta;
	}

	@Override
	public void performMove() {
		
		int a = this.space.nbept[t1];
		int b = this.space.nbept[t2];
		int[] la = this.space.listevts[t1];
		int[] lb = this.space.listevts[t2];
		for (int i = 0; i < this.space.R; i++) {
			int e1i = timet1[i];
			int e2i = timet2[i];
			
			// Events are moved room by room; an event that meets an empty room also moves that
			// free place to the other timeslot.
			if (e1i !=-1){
				if(e2i!=-1){
					this.space.fastSwitchTimeslot(e1i,e2i);
				}
				else {
					//the room is free in t2
					this.space.switchFreePlace(t2,this.space.rooms[e1i],t1,this.space.rooms[e1i]);
					this.space.fastMoveTimeslot(e1i,t2);
				}
				
				
			} else if(e2i!=-1){
				//the room is free in t1
				this.space.switchFreePlace(t1,this.space.rooms[e2i],t2,this.space.rooms[e2i]);
				this.space.fastMoveTimeslot(e2i,t1);
			}
		}
		//maintain precedence costs.
		for (int i = 0; i < this.space.R; i++) {
	        {
	        	int e2i = timet1[i];
	        	int e1i = timet2[i];
	        	if(e1i!=-1) this.space.maintainPrecedenceCostFromMove(e1i,t1,t2);
	        	if(e2i!=-1) this.space.maintainPrecedenceCostFromMove(e2i,t2,t1);
	        }
		}
		// The event lists and counts are exchanged whole, since each moved event keeps its index
		// within its list.
		this.space.nbept[t2] = a;
		this.space.nbept[t1] = b;
		this.space.listevts[t1] = lb;
		this.space.listevts[t2] = la;
	}

	@Override
	public String toString() {
		return "swap timeslots " + t1 + " and " + t2;
	}
}
