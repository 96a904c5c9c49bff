/*
 * Builds a starting timetable in the solution space by placing every event in a timeslot and a
 * room. Events whose conflict-graph colour list holds a single colour go straight to that
 * timeslot; the rest are shuffled with the space's random generator and dealt round-robin over the
 * timeslots, skipping full ones. A per-timeslot counter gives each placed event the next room
 * index, so rooms fill in order 0, 1, 2 within a timeslot. Costs not set while adding events are
 * completed afterwards by initMissingCosts.
 */
package localsearch.greedy;

import instance.ColourableConflictGraph;
import instance.TimetablingInstance;
import instance.colouring.MinNodeSelector;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import localsearch.SolutionSpace;
import localsearch.solvers.complete.HardSolver;

import util.IntSet;

public class ColoringGreedy {

	public SolutionSpace space;
	public TimeslotComparator tcomp;
	public ColourableConflictGraph cgraph;
	
	public ColoringGreedy(SolutionSpace sp, TimetablingInstance ins){
		space = sp;
		cgraph = ins.getFullConflictGraph();
		cgraph.setRandom(sp.rand);
	}
	
	public void fillAssignmentMatrix(){
		space.initSolutionSpace();
		space.restart();
		// Runs the greedy pass on the conflict graph before the colour lists are read below.
		MinNodeSelector ms = new MinNodeSelector(cgraph);
		ms.setRandom(space.rand);
		ms.greedyList();
		IntSet colours;
		// Counts the events placed per timeslot so far; that count is also the next room index to
		// use there.
		int [] rooms = new int[space.T];
		List<Integer> unassignedEvts = new LinkedList<Integer>();
		for(int i = 0 ; i < space.E ; i++){
			colours = cgraph.colourList(i);
			// an event with a single possible colour is placed directly in that timeslot
			if(colours.size() == 1){
				space.addEvent(i,colours.first(),rooms[colours.first()]);
				rooms[colours.first()]++;
			} else {
				unassignedEvts.add(i);
			}
		}
		Collections.shuffle(unassignedEvts,space.rand);
		randomlyFilledRemainingEvts(unassignedEvts, rooms);
		space.initMissingCosts();
		assert(space.assertAllHardCosts());
	}
	/**
	 * Add remaining events in the given order, cycling over the timeslots
	 * and skipping the ones whose rooms are all taken
	 */
	public void randomlyFilledRemainingEvts(List<Integer> events, int [] rooms){
		Integer[] slots = new Integer[space.T];
		
		for(int i = 0 ; i < slots.length ; i++){
			slots[i] = i;
		}

		Iterator<Integer> it = events.iterator();
		int evt;
		int timeslot;
		// tcomp is never assigned, so Arrays.sort gets null and uses the natural
		// Integer order of slot numbers.
		Arrays.sort(slots,tcomp);
		int tidx = 0;

		while(it.hasNext()){
			evt = it.next();
			timeslot = slots[tidx];
			// With T=3 and timeslot 1 already holding R events, an event due at index 1 moves on
			// to index 2.
			while(rooms[timeslot] == space.R) {
				tidx = (tidx+1) % space.T;
				timeslot = slots[tidx];
			}
			
			space.addEvent(evt, timeslot, rooms[timeslot]);
			rooms[timeslot]++;
			tidx = (tidx+1) % space.T;
		}
	}
	
	/**
	 * Orders slot numbers by increasing space.nbept value.
	 */
	public class TimeslotComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) { 
			int t1s = space.nbept[(Integer)o1];
			int t2s = space.nbept[(Integer)o2];
			if(t1s>t2s){
				return 1;
			} else if(t1s==t2s){
				return 0;
			} else{
				return -1;
			}
		}
	}

	public static void main(String [] args){
		HardSolver s = new HardSolver("data/Track2/comp-2007-2-1.tim",0);
		ColoringGreedy greedy = new ColoringGreedy(s.space,s.ins);
		greedy.fillAssignmentMatrix();
		s.space.printCost();
	}
}
