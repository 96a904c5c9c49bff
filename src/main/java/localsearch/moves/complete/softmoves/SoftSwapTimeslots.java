/*
 * Evaluates, checks and applies a move that exchanges the entire contents of two timeslots t1 and
 * t2, measuring only the change in soft cost. setT1 and setT2 cache each slot's day. evalSoftCost
 * uses the days to skip the day-based term when both slots share a day, and performMove uses them
 * to choose between full and fast cost updates. evalSoftCost stores its result in delta, and
 * performMove asserts that softObj moved by exactly delta, so delta must be computed for the same
 * pair before the move is applied.
 */
package localsearch.moves.complete.softmoves;

import java.util.BitSet;

import localsearch.SolutionSpace;
import localsearch.moves.complete.SwapTimeslots;

public class SoftSwapTimeslots extends SwapTimeslots implements SoftMove {
	
	protected int d1 ; // day of t1
	protected int d2 ; // day of t2
	
	public SoftSwapTimeslots(SolutionSpace space) {
		super(space);
	}
	
	@Override
	public void setT1(int t1) {
		this.t1=t1;
		this.timet1=space.matrix[t1];
		this.d1=space.getDay(t1);
	}

	@Override
	public void setT2(int t2) {
		this.t2=t2;
		this.timet2=space.matrix[t2];
		this.d2=space.getDay(t2);
	}
	
	@Override
	public int evalSoftCost() {
		// c1 changes only when exactly one of the two slots is final: sizes of events leaving the
		// final slot are subtracted and sizes of events entering it are added. For example, with
		// t1 final holding sizes 3 and 5, and t2 holding size 2, c1 = -8 + 2 = -6.
		int c1=0; 
		if (space.isFinalTimeslot(t1) && !space.isFinalTimeslot(t2)) {				
			for (int i=0;i<space.nbept[t1];i++) {					
				c1-=space.evtSize[space.listevts[t1][i]];
			}
			for (int i=0;i<space.nbept[t2];i++) {					
				c1+=space.evtSize[space.listevts[t2][i]];
			}
		}
		else if (space.isFinalTimeslot(t2) && !space.isFinalTimeslot(t1)) {
			for (int i=0;i<space.nbept[t2];i++) {					
				c1-=space.evtSize[space.listevts[t2][i]];
			}
			for (int i=0;i<space.nbept[t1];i++)  {			
				c1+=space.evtSize[space.listevts[t1][i]];
			}
		}
		
		int c2=0; 
		
		final BitSet b1=space.studentsAttendingTimeslot(t1);
		final BitSet b2=space.studentsAttendingTimeslot(t2);
		// Only the students in these two difference sets are scored; each student's event moves
		// from one slot to the other.
		final BitSet deltat1Butt2= space.studentsAttendingB1butB2(b1,b2);
		final BitSet deltat2Butt1= space.studentsAttendingB1butB2(b2,b1);
		
		// When the two slots share a day, no student's per-day entries change, so c2 stays 0.
		// Otherwise each moving student adds or subtracts 1 from the entries of the day left and
		// the day entered; for example, entry 1 on the day left and 0 on the day entered gives -1
		// + 1 = 0.
		if (d1!=d2) {
			for (int s=deltat1Butt2.nextSetBit(0);s>=0;s=deltat1Butt2.nextSetBit(s+1)) {
				if (space.studentPlanning[s][d1][0]==2) {
					c2++;
				}
				if (space.studentPlanning[s][d2][0]==0) {
					c2++;
				}
				if (space.studentPlanning[s][d1][0]==1) {
					c2--;
				}
				if (space.studentPlanning[s][d2][0]==1) {
					c2--;
				}
			}
		
			for (int s=deltat2Butt1.nextSetBit(0);s>=0;s=deltat2Butt1.nextSetBit(s+1)) {
				if (space.studentPlanning[s][d2][0]==2) {
					c2++;
				}
				if (space.studentPlanning[s][d1][0]==0) {
					c2++;
				}
				if (space.studentPlanning[s][d2][0]==1) {
					c2--;
				}
				if (space.studentPlanning[s][d1][0]==1) {
					c2--;
				}			
			}
		}
		
		int c3=0;
		
		// c3 removes each moving event's contribution at its old slot and adds it at the new one,
		// for every student who moves.
		for (int s=deltat1Butt2.nextSetBit(0);s>=0;s=deltat1Butt2.nextSetBit(s+1)) {
			int e1=space.eventOfStudentInTimeslot(s, t1); // event of s in t1
			c3-=space.computeSoftCost2Variation(s, t1, e1);
			c3+=space.computeSoftCost2Variation(s, t2, e1);
		}

		for (int s=deltat2Butt1.nextSetBit(0);s>=0;s=deltat2Butt1.nextSetBit(s+1)) {
			int e2=space.eventOfStudentInTimeslot(s, t2); // event of s in t2
			c3-=space.computeSoftCost2Variation(s, t2, e2);
			c3+=space.computeSoftCost2Variation(s, t1, e2);
		}
		
		// Kept in the field so that performMove can assert against it.
		delta= c1 + c2 + c3;		
		return delta;
	}
	
	/**
	 * Returns false as soon as any event is marked nonzero in timeslotFeas for the slot it would
	 * move to, then checks precedence for both lists through evalFeasPrecCost.
	 */
	@Override
	public boolean isKeepingFeas() {
		// 1. test that every event may be placed in its new timeslot
		
		for (int i=0;i<space.nbept[t1];i++) {
			int e1i=space.listevts[t1][i];
			if (space.timeslotFeas[e1i][t2]>0) {
				return false;
			}
		}
		
		for (int i=0;i<space.nbept[t2];i++) {
			int e2i=space.listevts[t2][i];
			if (space.timeslotFeas[e2i][t1]>0) {
				return false;
			}
		}
		
		// 2. test the precedence constraint 
		for (int i=0;i<space.nbept[t1];i++) {
			int e1i=space.listevts[t1][i];
			if (!space.evalFeasPrecCost(e1i,t1,t2)) {
				return false;
			}
		}

		for (int i=0;i<space.nbept[t2];i++) {
			int e2i=space.listevts[t2][i];
			if (!space.evalFeasPrecCost(e2i,t1,t2)) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public void performMove() {
		
		int oldcost=space.softObj;
		
		// The swap comes first: afterwards listevts[t1] holds the former t2 events. That is why
		// removeEventSoftCost(t1,t2) strips those events' cost at t2, their old slot, before the
		// add calls charge them at their new slot.
		space.fastSwapTimeSlot(t1,t2);
		
		// remove cost of t1 and move it in t2 
		if( d1!=d2 ) { 
			removeEventSoftCost(t1,t2); 
			removeEventSoftCost(t2,t1);
			addEventSoftCost(t1);
			addEventSoftCost(t2);	
		}
		else {
			fastRemoveEventSoftCost(t2, t1);  
			fastRemoveEventSoftCost(t1, t2);
			fastAddEventSoftCost(t1);
			fastAddEventSoftCost(t2);
		}
		
		assert space.assertAllSoftCosts();

		assert oldcost+delta== space.softObj;
	}
	
	
	/**
	 * The parameters shadow the fields: this loops over the events now in the first slot and
	 * removes their cost as computed for the second.
	 */
	public void removeEventSoftCost(int t1, int t2) {
		for (int i=0;i<space.nbept[t1];i++) {
			int e1=space.listevts[t1][i];
			space.removeEventSoftCost(e1,t2);
		}
	}
	
	public void fastRemoveEventSoftCost(int t1, int t2) {
		for (int i=0;i<space.nbept[t1];i++) {
			int e1=space.listevts[t1][i];
			space.fastRemoveEventSoftCost(e1,t2);
		}
	}
	
	public void addEventSoftCost(int tadd) {
		for (int i=0;i<space.nbept[tadd];i++) {
			int e1=space.listevts[tadd][i];
			space.addEventSoftCost(e1,tadd);
		}
	}
	
	public void fastAddEventSoftCost(int tadd) {
		for (int i=0;i<space.nbept[tadd];i++) {
			int e1=space.listevts[tadd][i];
			space.fastAddEventSoftCost(e1,tadd);
		}
	}
	
	@Override
	public String toString() {
		return "swapping timeslots " + t1 + " and " + t2 + " for " + delta;
	}
	
}
