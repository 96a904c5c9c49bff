package localsearch.moves.complete.softmoves;

import localsearch.Place;
import localsearch.SolutionSpace;
import localsearch.graphalgos.MatchingInterface;
import localsearch.moves.complete.TranslateEvent;

/**
 * Moves one event to another timeslot and may reassign the rooms of the events already there.
 */
public class SoftTranslateEvent extends TranslateEvent implements SoftMove {

	protected int oldday; // day of the old timeslot
	protected int newday; // day of the new timeslot
	
	protected MatchingInterface matching;
	protected int[] matchingFound;
	
	public SoftTranslateEvent() {
	}
	
	public SoftTranslateEvent(SolutionSpace space) {
		super(space);
		this.matching=new MatchingInterface(space);
	}

	@Override
	public void setEvt(int evt) {
		super.setEvt(evt);
		oldday=space.getDay(oldtimeslot);
	}
	
	/**
	 * Copies only the target and the results computed for it; evt and oldtimeslot are left
	 * unchanged.
	 */
	public void setFromEvt( SoftTranslateEvent tre) {
		
		this.timeslot=tre.timeslot;
		this.room=tre.room;
		
		this.oldday=tre.oldday;
		this.newday=tre.newday;
		
		this.matchingFound=tre.matchingFound;
		
		this.delta=tre.delta;
	}
	
	/**
	 * newday must follow timeslot, because evalSoftCost compares it with oldday.
	 */
	public void setTimeslot(int t) {
		timeslot=t;
		newday=space.getDay(timeslot);
	}
	
	public void setRoom(int r) {
		room=r;
	}
	
	@Override
	public void setFreeslot(Place freeslot) {
		super.setFreeslot(freeslot);
		newday=space.getDay(timeslot);
	}
	
	@Override
	public int evalSoftCost() {
		
		int c1=0;
		
		
		if (space.isFinalTimeslot(oldtimeslot)) { // move evt from the last timeslot
			c1-=space.evtSize[evt];
		}
		if (space.isFinalTimeslot(timeslot)) { // move evt to the last timeslot
			c1+=space.evtSize[evt];
		}
		
		
		int c2=0;
		if (oldday!=newday) { 
			for (int i=0;i<space.studentlist[evt].length;i++) {
				int s=space.studentlist[evt][i];
				if (space.studentPlanning[s][oldday][0]==2) {
					c2++;
				}
				if (space.studentPlanning[s][newday][0]==0) {
					c2++;
				}
				if (space.studentPlanning[s][oldday][0]==1) {
					c2--;
				}
				if (space.studentPlanning[s][newday][0]==1) {
					c2--;
				}
			}	
		}
		
		int c3=0;
		// for all students attending evt, we compute the cost variation
		for (int i=0;i<space.studentlist[evt].length;i++) {
			int s=space.studentlist[evt][i];
			c3-=space.computeSoftCost2Variation(s, oldtimeslot, evt);
			c3+=space.computeSoftCost2Variation(s, timeslot, evt);
		}

		delta= c1 + c2 + c3;
		return delta;
	}
	
	@Override
	public boolean isKeepingFeas() {
		// 1. test the capacity and no-conflict constraints
		assert space.timeslotFeas[evt][timeslot]==0;
		// The target is full once it holds R events, one per room.
		if (space.nbept[timeslot]==space.R) {
			return false;
		}

		for (int i=0;i<space.nbept[timeslot];i++) {
			int ei=space.listevts[timeslot][i];
			if (space.conflicts[ei][evt]>0) {
				return false;
			}
		}

		// 2. test the precedence constraint
		if (!space.evalFeasPrecedenceFromMove(evt,-1, oldtimeslot, timeslot)) {
			return false;
		}
		
		// 3. find the room for evt in timeslot by matching
		matching.setTimeSlot(timeslot,evt);
		if (!matching.solve()) {
			return false;
		}
		
		matchingFound=matching.getMatching();
		// The last entry of the matching is the room for evt; the entries before it line up with
		// listevts[timeslot].
		room=matchingFound[matchingFound.length-1];
		return true;
	}
	
	@Override
	public void performMove() {
		int oldcost=space.softObj;
		
		// 0. reassign the rooms of the events already in timeslot
		for (int i=0;i<space.nbept[timeslot];i++) {
			int oevt=space.listevts[timeslot][i];
			space.fastSoftRemoveEvent(oevt);
		}
			
		// matchingFound[i] is used with position i in listevts, so the list order must not change
		// between isKeepingFeas and this point.
		for (int i=0;i<space.nbept[timeslot];i++) {
			int oevt=space.listevts[timeslot][i];
			int newroom=matchingFound[i];
			space.fastSoftAddEvent(oevt, newroom);
		}
		
		// Read before softRemoveEvent, which sets timeslot[evt] to -1.
		int e1t=space.timeslot[evt];
		assert e1t!=timeslot;
		
		
		// move evt from its old timeslot to the new one
		space.softRemoveEvent(evt);
		space.softAddEvent(evt, timeslot, room);
		
		
		if(oldday!=newday) {
			space.removeEventSoftCost(evt, e1t); 
			space.addEventSoftCost(evt, timeslot);
		}
		else {
			space.fastRemoveEventSoftCost(evt,e1t);
			space.fastAddEventSoftCost(evt,timeslot);
		}
		
		assert oldcost+delta== space.softObj;
				
	}

}
