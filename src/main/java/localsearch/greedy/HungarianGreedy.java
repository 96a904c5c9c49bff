/*
 * Builds a starting timetable clique by clique, then repeatedly reassigns cliques through a
 * VHungarianMove. The constructor turns each maximal clique found by MaxCliqueFinder into a list
 * of event numbers. fillAssignmentMatrix spreads each clique's events over successive timeslots,
 * each in the first free room. mainHLoop, for each clique with conflict cost or picked by chance,
 * keeps at most one event per timeslot, hands that choice to the move, applies it, and stores the
 * solution when the hard cost improves.
 */
package localsearch.greedy;

import instance.TimetablingInstance;
import instance.clique.CompoundClique;
import instance.clique.MaxCliqueFinder;

import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import localsearch.SolutionSpace;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.complete.HardSolver;

public class HungarianGreedy {
	public SolutionSpace space;
	public HardSolver hardsolver;
	public TimetablingInstance ins;
	public VHungarianMove vhunge;
	public List<List<Integer>> cevts;
    // computes the max cliques on the graph		
	public HungarianGreedy(HardSolver hs){
		space = hs.space;
		ins = hs.ins;
		vhunge = hs.vhunge;
		hardsolver = hs;
        MaxCliqueFinder mc = new MaxCliqueFinder(ins);
        mc.findCliques(true);
	    CompoundClique [] cc = mc.getCliques();	    
	    cevts = new LinkedList<List<Integer>>();
	    for(CompoundClique clique : cc){
	    	cevts.add(getEvts(clique));
	    }
	}
	
	public List<Integer> getEvts(CompoundClique clique){
		List<Integer> levts = new LinkedList<Integer>();
	    BitSet nodes = clique.retrieveNodes();	    
	    for(int i = nodes.nextSetBit(0) ; i > -1 ; i = nodes.nextSetBit(i+1)){
	    	levts.add(i);
	    }
		return levts;
	}
	
	/**
	 * Return the first free room of the timeslot in the matrix or -1.
	 * @param timeslot the timeslot to look in
	 * @return the free room index, or -1 if all rooms are taken
	 */
	public int getFreeRoomInMatrix(int timeslot){
		// Skips the scan when the timeslot's count already reaches R.
		if(space.nbept[timeslot] < space.R){
			for(int i = 0 ; i < space.R ; i++){
				if(space.matrix[timeslot][i] == -1){
					return i;
				}
			}
		}
		return -1;
	}
	
	public boolean isAConflictClique(List<Integer> cs){
		for(int evt : cs){
			if(space.conflictcost[evt] > 0)
				return true;
		}
		return (space.rand.nextFloat() < 0.1f);/// a small chance for completly assigned clique to do some exploration
	}
	
	public void fillAssignmentMatrix(){
		space.initSolutionSpace();
		space.restart();
		int nt,r,t;
		List<List<Integer>> toplace = new LinkedList<List<Integer>>(cevts);
		List<Integer> all = new LinkedList<Integer>();
		for(int e = 0 ; e < space.E ; e++) all.add(e);
		toplace.add(all); // events in no clique (e.g. without students) are placed last
		for(List<Integer> cevt : toplace){
			Collections.shuffle(cevt, space.rand);
			// Each clique starts again from timeslot 0; nt advances after every placement attempt,
			// so with T=3 a clique's unplaced events go to timeslots 0, 1, 2, 0, passing over any
			// timeslot without a free room.
			nt = 0;
			for(Integer evt : cevt){
				t = space.timeslot[evt];
				// Events already placed by an earlier clique keep that place, so the final list of
				// all events only adds those left out.
				if(t == -1){
					do {
						r = getFreeRoomInMatrix(nt);
						if(r != -1)
							space.addEvent(evt,nt,r);
						nt = (nt+1) % space.T;						
					} while(r == -1);
				}				
			}			
		}
		space.initMissingCosts();
		assert(space.assertAllHardCosts());
	}
	
	/**
	 * Counts the cliques passed to the move over all calls of mainHLoop.
	 */
	public int nbhc = 0;
	
	public boolean mainHLoop(){
		boolean improve = false;
		for(List<Integer> cevt : cevts){
			if(isAConflictClique(cevt)){
				Collections.shuffle(cevt,space.rand);				
				List<Integer> finalevts = new LinkedList<Integer>();
				BitSet finaltimeslots = new BitSet(space.T);
				int t;
				for(Integer evt : cevt){
					t = space.timeslot[evt];
					// Keeps the first event in shuffled order for each timeslot, and only if
					// precedenceFree accepts it against the events already kept.
					if(!finaltimeslots.get(t) && hardsolver.precedenceFree(evt,finalevts)){
						finalevts.add(evt);
						finaltimeslots.set(t);
						vhunge.setEvt(t,evt);
					}
				}
				// Timeslots with no kept event get -1 in the move.
				for(int i = 0 ; i < space.T ; i++){
					if(!finaltimeslots.get(i))
						vhunge.setEvt(i,-1);
				}
				int cm = vhunge.evalCostMove();
				// The move is applied whether or not cm is negative; a solution is stored only
				// when cm is negative and the solver also reports an improved cost.
				vhunge.performMove();
				if(cm < 0 && hardsolver.isCostImproved()){
					hardsolver.storeNewImprovingSol();
					improve = true;
					if(HardSolver.trace)
						System.out.println("greedy new best sol of cost "+hardsolver.bestCost);
				}
				nbhc++;
			}
		}
		return improve;
	}
		
	public static void main(String [] args){
		HardSolver s = new HardSolver("data/Track2/comp-2007-2-6.tim",0);
		HardSolver.trace = true;
		HungarianGreedy greedy = new HungarianGreedy(s);
		
		greedy.fillAssignmentMatrix();
		int cpt = 0;
		int st = (int)System.currentTimeMillis();
		// Stops after 2000 passes or once hardObj reaches zero.
		while(cpt < 2000 && greedy.space.hardObj != 0){
			cpt++;
			greedy.mainHLoop();
		}
		System.out.println(greedy.space.hardObj+" : "+cpt+" ("+((int)System.currentTimeMillis()-st)+") "+greedy.nbhc);
		s.outputSolution(false);
	}
}
