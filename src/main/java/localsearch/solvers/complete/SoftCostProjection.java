/*
 * Scores a timetable's soft-constraint penalties per event and per timeslot, then uses those
 * scores to choose which events a SoftSolver should unassign for its next neighbourhood.
 * projectCost rebuilds three pairs of arrays from the shared SolutionSpace: last-slot-of-day
 * costs, consecutive-triplet costs and single-event-day costs. Each neighbourhood method calls it
 * first, then picks timeslots (and optionally rooms) through the random selection helpers and
 * returns the events placed there as a BitSet. computeCostGuidedNeighborhood also fills
 * event_pcost so that timeslots cheap for the already freed events are preferred, and
 * growNeigbourhood enlarges the pick counts between calls.
 */
package localsearch.solvers.complete;

import cpmodel.constraints.ConsecutiveConstraint;

import instance.TimetablingInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import localsearch.SolutionSpace;

public class SoftCostProjection {

	/**
	 * Defaults that each new instance copies into nbct and nbrt.
	 */
	public static int s_nbct=1;
	public static int s_nbrt=2;
	public static int s_nbroom=1;
	
	
	
	/**
	 * Neighbourhood sizes: nbct timeslots drawn from the conflicting ones, nbrt further timeslots
	 * and nbroom rooms; growNeigbourhood enlarges them.
	 */
	protected int nbct=1,nbrt=2,nbroom=1;
	protected SoftSolver ssolver;
	protected SolutionSpace space;
	protected ArrayList<Integer> events ;
	protected ArrayList<Integer> timesl;
	

	/** the idea is to compute the projection according
	 * to each specific penality costs associated
	 */
	protected int[] cost1_event_P;
	/**
	 * Per-event and per-timeslot arrays for the three costs: 1 is the last timeslot of a day, 2 is
	 * consecutive triplets and 3 is a student's single event in a day; each computeProjection
	 * method rebuilds its pair from zero.
	 */
	protected int[] cost1_times_P;
	protected int[] cost2_event_P;
	protected int[] cost2_times_P;
	protected int[] cost3_event_P;
	protected int[] cost3_times_P;
	/**
	 * Sized and indexed by timeslot, not by event; computeFProjection fills it.
	 */
	public int[] event_pcost;
	
	
	public SoftCostProjection(SoftSolver ss) {
		ssolver = ss;
		space = ss.space;
		nbct = s_nbct;
		nbrt = s_nbrt;
		cost1_event_P = new int[space.E];
		cost1_times_P = new int[space.T];
		cost2_event_P = new int[space.E];
		cost2_times_P = new int[space.T];
		cost3_event_P = new int[space.E];
		cost3_times_P = new int[space.T];
		event_pcost = new int[space.T];

		events = new ArrayList<>();
		timesl = new ArrayList<>();
		for (int i=0;i<space.E;i++) events.add(i);
		for (int i=0;i<space.T;i++) timesl.add(i);
	}

	public int[] getCost1_event_P() {
		return cost1_event_P;
	}
	public int[] getCost1_times_P() {
		return cost1_times_P;
	}
	public int[] getCost2_event_P() {
		return cost2_event_P;
	}
	public int[] getCost2_times_P() {
		return cost2_times_P;
	}
	public int[] getCost3_event_P() {
		return cost3_event_P;
	}
	public int[] getCost3_times_P() {
		return cost3_times_P;
	}

	

	/**
	 * Lists events whose three projected costs sum above zero, in index order, so projectCost must
	 * have run first.
	 */
	public LinkedList<Integer> getConfictsEvts() {
		LinkedList<Integer> etslist = new LinkedList<>();
		for (int e=0;e<space.E;e++) {
			int c1 = cost1_event_P[e] + cost2_event_P[e] + cost3_event_P[e];
			if (c1 > 0) etslist.add(e);
		}
		return etslist;
	}

	public LinkedList<Integer> getConfictsTims() {
		LinkedList<Integer> etslist = new LinkedList<>();
		for (int e=0;e<space.T;e++) {
			int c1 = cost1_times_P[e] + cost2_times_P[e] + cost3_times_P[e];
			if (c1 > 0) etslist.add(e);
		}
		return etslist;
	}

	public void growNeigbourhood() {
		if( SoftSolver.roomn) {
			// With room neighbourhoods, rooms grow once timeslot count reaches twice the room
			// count, e.g. nbct=2,nbroom=1 gives nbroom=2, until every room is taken.
			if(nbct>=2*nbroom && nbroom<space.R) {
				nbroom++;
			}else {
				nbct++;
			}
		}else {
			// Otherwise the two counts grow alternately by one per call, e.g. (1,2) to (2,2) to
			// (2,3), and stop once their sum reaches 30, which is (15,15) from the defaults.
			if(nbct+nbrt<30) {
				if(nbct>=nbrt)
					nbrt++;
				else
					nbct++;
			}
		}
		
	}



	/**
	 * Frees every event of nbct timeslots drawn from the costliest third of the conflicting ones,
	 * plus nbrt timeslots drawn uniformly from the rest; projectCost runs first because
	 * TimeslotComparator reads the projections.
	 */
	public BitSet computeEventsToRelaxBasedOnTimeslot() {
		BitSet freeTimSet = new BitSet();
		BitSet freeEvents= new BitSet();
		projectCost();

		List<Integer> lctimes = getConfictsTims();
		findKRandomElementAmong(lctimes, new TimeslotComparator(),freeTimSet, nbct, 3);		
		// nbrt plus the slots already chosen must not exceed space.T, or the bound given to
		// nextInt is not positive.
		addKRandomElements(freeTimSet, nbrt, space.T);	
		
		for (int i=0;i<space.T;i++) {
			if (freeTimSet.get(i)) addTimeSlot(freeEvents, i);
		}
		return freeEvents;
		
	}

	/**
	 * Makes the same timeslot choice, but instead of extra random timeslots it adds about a
	 * quarter of the events of nbroom random rooms.
	 */
	public BitSet computeEventsToRelaxBasedOnTimeslotAndRooms() {
		BitSet freeTimSet = new BitSet();
		BitSet freeEvents= new BitSet();
		projectCost();
		List<Integer> lctimes = getConfictsTims();
		findKRandomElementAmong(lctimes, new TimeslotComparator(),freeTimSet, nbct, 3);		
		addKRandomRoom(freeEvents, nbroom);
		for (int i=0;i<space.T;i++) {
			if (freeTimSet.get(i)) addTimeSlot(freeEvents, i);
		}
		return freeEvents;
		
	}
	
	public void addKRandomRoom(BitSet freeEvents,int k) {
		
		BitSet freeRooms = new BitSet();
		
		
		for(int cpt = 0; cpt < k; cpt++) {
			
			
			// space.R - cpt is the number of rooms not yet picked, so room_idx ranks among them
			// and the loop walks to that unpicked room; k must not exceed space.R.
			int room_idx = space.rand.nextInt(space.R - cpt);
		
			int tempIdx = -1;
			int rr=0;
			while(rr<space.R) {
				if (!freeRooms.get(rr)) tempIdx++;
				if (tempIdx == room_idx) break;
				rr++;
			}
			freeRooms.set(rr);
		}
      //adding events associated to the above rooms
		for (int rr = freeRooms.nextSetBit(0); rr >=0 ; rr = freeRooms.nextSetBit(rr+1)) {
			for (int i=0;i<TimetablingInstance.N_TIMESLOTS;i++){
				
				
				// matrix is read as timeslot by room, with -1 for an empty cell; each occupied
				// cell is freed with probability 0.25.
				if (space.matrix[i][rr] != -1  ) {
					if( space.rand.nextDouble() <= 0.25)
					freeEvents.set(space.matrix[i][rr]);
					
				}
				
			}
		}

      
	}
	
	/**
	 * Deterministic counterpart of findKRandomElementAmong: after sorting, the first k elements
	 * are set, or fewer if the list is shorter.
	 */
	public void findKMostConflictingElement(List<Integer> list,Comparator comp, BitSet freeElts,int k) {
		      Collections.sort(list, comp);
		      Iterator<Integer> it = list.iterator();
		      int cpt=0;
		      while(it.hasNext()&&cpt<k) {
		    	  	freeElts.set(it.next());
		    	  	cpt++;
		      }
	}

	public void findKRandomElementAmong(List<Integer> list,Comparator comp,
			BitSet freeElts,int k, int ratio) {
		Collections.sort(list, comp);
		// With ratio 3 and 10 candidates, the pool is the first 10/3+1 = 4 after sorting; if that
		// is smaller than k, the whole list is used. subList is a view, so the shuffle also
		// reorders the caller's list.
		List<Integer> nlist = list.subList(0,list.size()/ratio+1);
		if(nlist.size() < k)
			nlist = list;
		Collections.shuffle(nlist, space.rand);


		Iterator<Integer> it = nlist.iterator();
		int cpt=0;

		// Elements already set do not count towards k, so up to k new ones are added, or fewer if
		// the pool runs out.
		while(it.hasNext()&&cpt<k) {
			int elt = it.next();

			if (!freeElts.get(elt)) {
				freeElts.set(elt);
				cpt++;
			}
		}
	}

	public void addKRandomElements(BitSet freeElts,int k, int size) {
		// cste counts the bits set before the call, so size-cpt-cste is the number of positions
		// still unset.
		int cste = freeElts.cardinality();
		for (int cpt=0;cpt<k;cpt++) {
			//choosing an element randomly among the ones not yet set
			int event_idx = space.rand.nextInt(size-cpt - cste);
			//finding the position of this element among the unset ones
			int tempIdx = -1;
			int e=0;
			// Example: size 5 with bit 1 set and nextInt giving 2; the unset positions are
			// 0,2,3,4, so the walk stops at e=3.
			while(e<size) {
				if (!freeElts.get(e)) tempIdx++;
				if (tempIdx == event_idx) break;
				e++;
			}
			freeElts.set(e);	
		}
	}
	/** add to free time t events associated **/

	public void addTimeSlot(BitSet freeEvents, int t) {
		// listevts[t] holds the nbept[t] events currently placed in timeslot t.
		for (int j=0;j<space.nbept[t];j++) 
				freeEvents.set(space.listevts[t][j]);
		
	}

	public void addTimeSlot(List<Integer> freeEvents, int t) {
		for (int j=0;j<space.nbept[t];j++) freeEvents.add(space.listevts[t][j]);
	}

	public void printList() {
		Iterator<Integer> it = events.iterator();
		while(it.hasNext()) {
			int e = it.next();
			int c1 = cost1_event_P[e] + cost2_event_P[e] + cost3_event_P[e];
			System.out.println(e + " " + c1);
		}
	}




	/**
	 * Orders events by decreasing summed projected cost, so sorting puts the most penalised first.
	 */
	public class EventComparator implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			Integer e1 = (Integer) first;
			Integer e2 = (Integer) second;
			int c1 = cost1_event_P[e1] + cost2_event_P[e1] + cost3_event_P[e1];
			int c2 = cost1_event_P[e2] + cost2_event_P[e2] + cost3_event_P[e2];
			if (c1 < c2) {
				return 1;
			}else if (c1 > c2) {
				return -1;
			} else {
				return 0;
			}
		}
	}


	/**
	 * Orders timeslots by decreasing summed projected cost.
	 */
	public class TimeslotComparator implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			Integer e1 = (Integer) first;
			Integer e2 = (Integer) second;
			int c1 = cost1_times_P[e1] + cost2_times_P[e1] + cost3_times_P[e1];
			int c2 = cost1_times_P[e2] + cost2_times_P[e2] + cost3_times_P[e2];
			if (c1 < c2) {
				return 1;
			}else if (c1 > c2) {
				return -1;
			} else {
				return 0;
			}
		}

	}



	public void projectCost() {
		computeProjectionC1();
		computeProjectionC2();
		computeProjectionC3();
	}



	public void computeProjectionC1() {
		Arrays.fill(cost1_event_P,0);
		Arrays.fill(cost1_times_P,0);
		int t, evt;
		int st;
		for (int i=0;i<space.D;i++) {
			// The last timeslot of day i is (i+1)*H-1, e.g. 8 and 17 with H=9; each event there is
			// charged its evtSize, and the slot is charged their sum.
			t = (i+1)*space.H-1;
			st = 0;
			for (int j=0;j<space.nbept[t];j++) {
				evt = space.listevts[t][j];
				cost1_event_P[evt] = space.evtSize[evt];
				st+=space.evtSize[evt];
			}
			cost1_times_P[t] = st;
		}

	}

	public void computeProjectionC2() {
		Arrays.fill(cost2_event_P, 0);
		Arrays.fill(cost2_times_P, 0);
		int t1,t2,t3;
		int evt1,evt2,evt3;
		int idx2, idx3;
		int cost;
		// The loops assume five days of nine timeslots: j up to 6 makes t1,t2,t3 every run of
		// three slots inside a day, e.g. i=1,j=6 gives 15,16,17. A triplet cost is added only when
		// the first two events have a costList entry, and it is charged to all three events and
		// all three timeslots.
		for (int i=0;i<5;i++) for (int j=0;j<7;j++) {
			t1 = i*9+j;
			t2 = t1+1;
			t3 = t2+1;
			// we iterate over all the events of t1
			for (int x =0;x<space.nbept[t1];x++) {
				for (int y=0;y<space.nbept[t2];y++) {
					evt1 = space.listevts[t1][x];
					evt2 = space.listevts[t2][y];
					idx2 = ConsecutiveConstraint.get2Index(evt1, evt2);
					if (ConsecutiveConstraint.costList[idx2]!=null) {
						for (int z=0;z<space.nbept[t3];z++) {
							evt3 = space.listevts[t3][z];
							idx3 = ConsecutiveConstraint.get3Index(evt1, evt2, evt3);
							cost = ConsecutiveConstraint.tripletCost[idx3];
							cost2_event_P[evt1]+=cost;
							cost2_event_P[evt2]+=cost;
							cost2_event_P[evt3]+=cost;
							cost2_times_P[t1]+=cost;
							cost2_times_P[t2]+=cost;
							cost2_times_P[t3]+=cost;
						}
					}
				}
			}
		}
	}

	public void computeProjectionC3() {
		Arrays.fill(cost3_event_P, 0);
		Arrays.fill(cost3_times_P, 0);
		// for a student with a single event that day, blame that event and its timeslot
		int evt;
		for (int s=0;s<space.S;s++)
			for (int d=0;d<space.D;d++) {
				// An entry 0 equal to 1 marks a single event that day; the break stops the scan at
				// the first hour that holds an event.
				if (space.studentPlanning[s][d][0] == 1) {
					for (int i=1;i<10;i++) {
						evt = space.studentPlanning[s][d][i];
						if (evt!=-1) {
							cost3_event_P[evt]++;
							// Hour i of day d is timeslot d*H+i-1.
							cost3_times_P[d*space.H+i-1]++;
							break;
						}
					}
				}
			}
	}





	
	

	




	public BitSet computeCostGuidedNeighborhood() {
		BitSet freeTimSet = new BitSet();
		BitSet freeEvents= new BitSet();
		List<Integer> levts = new LinkedList<Integer>();
		// first we choose some timeslot to relax
		projectCost();

		List<Integer> lctimes = getConfictsTims();
		findKRandomElementAmong(lctimes, new TimeslotComparator(),freeTimSet, nbct, 3);		

		// then we choose according to the others
		if (space.rand.nextDouble() <= 0.75) {
			for (int i =freeTimSet.nextSetBit(0);i>=0;i=freeTimSet.nextSetBit(i+1)) {
				addTimeSlot(levts, i);
			}
			computeFProjection(levts, freeTimSet);
			// lctimes is re-sorted by the new comparator, so the shuffle from the first draw has
			// no effect here.
			findKRandomElementAmong(lctimes, new PromisingTimeslotComparator(),freeTimSet, nbrt,7);
			for (int i =freeTimSet.nextSetBit(0);i>=0;i=freeTimSet.nextSetBit(i+1)) {
				addTimeSlot(freeEvents, i);
			}

		}else {
			addKRandomElements(freeTimSet, nbrt, space.T);
			for (int i =freeTimSet.nextSetBit(0);i>=0;i=freeTimSet.nextSetBit(i+1)) {
				addTimeSlot(freeEvents, i);
			}
		}

		return freeEvents;
	}

	/** candidate events are the events which need to be scheduled (faulty ones) **/
	public void computeFProjection(List<Integer> candidateEvents, BitSet freeTimes) {
		// Freed timeslots get Integer.MAX_VALUE so PromisingTimeslotComparator ranks them last;
		// the three passes below skip freed slots, so that value never overflows.
		Arrays.fill(event_pcost, 0);
		for (int i =freeTimes.nextSetBit(0);i>=0;i=freeTimes.nextSetBit(i+1)) {
			event_pcost[i] = Integer.MAX_VALUE;
		}

		computeFProjectionC1(candidateEvents, freeTimes);
		computeFProjectionC2(candidateEvents, freeTimes);
		computeFProjectionC3(candidateEvents, freeTimes);
	}

	public void computeFProjectionC1(List<Integer> candidateEvents, BitSet freeTimes) {
		int evt;
		// Each occupied final timeslot that is not freed is charged the evtSize of every
		// candidate, as if all of them moved there.
		for (int i=0;i<space.T;i++) if (space.isFinalTimeslot(i) && ! freeTimes.get(i)) {
			Iterator<Integer> it = candidateEvents.iterator();
			while(it.hasNext()) {
				evt = it.next();
				event_pcost[i]+=space.evtSize[evt];
			}
		}
	}

	public void computeFProjectionC2(List<Integer> candidateEvents, BitSet freeTimes) {
		int evt;
		Iterator<Integer> it = candidateEvents.iterator();
		while(it.hasNext()) {
			evt = it.next();
			for (int i=0;i<space.T;i++) if (! freeTimes.get(i)) {
				event_pcost[i]+=getPenalty(evt,i);
			}
		}
	}

	public void computeFProjectionC3(List<Integer> candidateEvents, BitSet freeTimes) {
		int evt;
		Iterator<Integer> it = candidateEvents.iterator();
		while(it.hasNext()) {
			evt = it.next();
			// Only timeslots on a different day from the candidate's current one get a day
			// penalty.
			for (int i=0;i<space.T;i++) if (! freeTimes.get(i) && space.day[i] != space.day[space.timeslot[evt]]) {
				event_pcost[i]+=getDayPenality(evt,space.day[i]);
			}
		}
	}

	public int getPenalty(int evt, int tst) {
		int extracost = 0;
		
		// Sums the three three-slot windows containing tst that space.sameDay accepts; the guards
		// keep every index within 0..44. For tst=0, only the window 0,1,2 is checked.
		if (tst >1 && space.sameDay(tst-2, tst-1, tst)) extracost+= getPenalty(evt,tst-2, tst-1);
		if (tst >0 && tst < 44 && space.sameDay(tst-1, tst, tst+1)) extracost+= getPenalty(evt,tst-1, tst+1);
		if (tst < 43 && space.sameDay(tst, tst+1, tst+2)) extracost+= getPenalty(evt,tst+1, tst+2);

		return extracost;
	}

	private int getPenalty(int evt, int t1, int t2) {
		int extracost = 0;
		int evt1, evt2;
		int idx1, idx2;

		for (int x =0;x<space.nbept[t1];x++) {
			evt1 = space.listevts[t1][x];
			// evt itself is skipped, so it is never paired with its own current placement.
			if (evt1==evt) continue;
			idx1 = ConsecutiveConstraint.get2Index(evt, evt1);
			if (ConsecutiveConstraint.costList[idx1]!=null) {
				for (int y=0;y<space.nbept[t2];y++) {
					evt2 = space.listevts[t2][y];
					if (evt2==evt) continue;
					idx2 = ConsecutiveConstraint.get3Index(evt1, evt2, evt);
					extracost+=ConsecutiveConstraint.tripletCost[idx2];
				}
			}
		}
		
		return extracost;
	}


	public int getDayPenality(int evt, int d) {
		int s;
		int penality =0;
		// Reading entry 0 as the student's event count for a day, as computeProjectionC3 does: a
		// student adds one when leaving cday would leave a single event (count 2) or when entering
		// d would create one (count 0), and subtracts one for each single-event day removed. E.g.
		// counts of 2 on cday and 1 on d give 1-1 = 0.
		int cday = space.day[space.timeslot[evt]];
		for (int i=0;i<space.studentlist[evt].length;i++) {
			s = space.studentlist[evt][i];
			if (space.studentPlanning[s][cday][0] == 2) penality++;
			if (space.studentPlanning[s][d][0] == 0) penality++;
			if ( space.studentPlanning[s][cday][0] == 1)	penality--;
			if (space.studentPlanning[s][d][0] == 1) penality--;
		}
		return penality;
	}

	/**
	 * Orders timeslots by increasing event_pcost, so the cheapest destinations for the freed
	 * events come first.
	 */
	public class PromisingTimeslotComparator implements Comparator {
		@Override
		public int compare(Object first, Object second) {
			Integer e1 = (Integer) first;
			Integer e2 = (Integer) second;
			int c1 = event_pcost[e1];
			int c2 = event_pcost[e2];
			if (c1 > c2) {
				return 1;
			}else if (c1 < c2) {
				return -1;
			} else {
				return 0;
			}
		}
	}









}
