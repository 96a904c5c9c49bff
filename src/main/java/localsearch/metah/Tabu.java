package localsearch.metah;

import java.util.BitSet;
import java.util.LinkedList;

import localsearch.moves.Move;
import localsearch.moves.complete.CPMove;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.SwapTimeslots;
import localsearch.moves.complete.TranslateEvent;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.complete.AbstractSolver;

/**
 * a Tabu search implementation
 * 
 *
 */
public class Tabu extends MetaHeuristic {

    /**
     * bitset containing the timeslots for the differents events forbidden. geometrics: complexity of a check = complexity of get on bitset = O(1) THE TABU
     * LIST
     */
    protected BitSet[] tabutimeslots;

    /**
     * list containing the tabu list but in order to be (easily) able to remove old one. FIFO
     */
    protected LinkedList<Tabupair> tabulist;
    protected int tabusize = 10;

    public Tabu(AbstractSolver absolver, int tabusize) {
	super(absolver);
	tabulist = new LinkedList<Tabupair>();
	this.tabusize = tabusize;
	// One bitset per event, indexed by timeslot, so a tabu check is a single bit lookup.
	tabutimeslots = new BitSet[space.E];
	for (int i = 0; i < space.E; i++) {
	    tabutimeslots[i] = new BitSet(space.T);
	}
	
    }
    
    
    /**
     * The methods for initializing parameters of the tabu search
     */
    @Override
    public void initMhParameters(){}

    /**
     * class to memorize a pair event-timeslot Order of paramters (event,timeslot) respected
     * 
     *
     */
    public class Tabupair {
	protected int evt;
	protected int timeslot;

	public Tabupair(int e, int t) {
	    this.evt = e;
	    this.timeslot = t;
	}

	@Override
	public String toString() {
	    return "(" + evt + "," + timeslot + ")";
	}
    }

    @Override
    public String toString() {
	return "Tabu List: " + tabulist.toString();
    }

    public void setTabuSize(int s) {
	tabusize = s;
    }

    /**
     * general method that update the TS to take into account that a move has been successfully done!
     * 
     * @param mov
     */
    @Override
    public void informOfMove(Move mov) {
	// Only SwapEvents and TranslateEvent moves add tabu pairs; other move ids leave the list
	// unchanged.
	switch (mov.id) {
	case AbstractSolver.SWAP_EVENTS: // swap Events
	    SwapEvents swe = (SwapEvents) mov;
	    // Reads timeslots from the space, so it must be called before the swap is applied for
	    // these to be the slots each event leaves.
	    addForbiddenPair(swe.getE1(), space.timeslot[swe.getE2()]);
	    addForbiddenPair(swe.getE2(), space.timeslot[swe.getE1()]);
	    break;
	case AbstractSolver.TRANSLATE_EVENTS: // translate event
	    TranslateEvent tre = (TranslateEvent) mov;
	    /**
	     * only the old pair in forbidden of course.
	     */
	    addForbiddenPair(tre.evt, tre.oldtimeslot);
	    break;
	}

    }

    /**
     * add the pair (evt, tabu) in the tabulist
     * 
     * @param evt
     * @param timeslot
     */
    public void addForbiddenPair(int evt, int timeslot) {
	Tabupair tp = new Tabupair(evt, timeslot);
	// Oldest pair is evicted from the tail once full; a size below the current length is never
	// shrunk back.
	if (tabulist.size() == tabusize) {
	    Tabupair leavingpair = tabulist.removeLast();
	    int tslot = leavingpair.timeslot;
	    int e = leavingpair.evt;
	    // The bit stays while a newer copy of the same pair is still in the list.
	    boolean listed = false;
	    for (Tabupair p : tabulist)
		listed |= p.evt == e && p.timeslot == tslot;
	    if (!listed)
		tabutimeslots[e].clear(tslot);
	}
	tabulist.addFirst(tp);
	tabutimeslots[evt].set(timeslot);

    }

    /**
     * an move is accepted by the strict notion of tabu is not from a pair in the tabulist OR if the aspiration criterion is respected
     */
    @Override
    public boolean accept(SwapEvents swe, int delta) {
	// A swap is tabu if either event would land in a timeslot forbidden for it.
	return aspiration(delta) || (!tabutimeslots[swe.getE1()].get(space.timeslot[swe.getE2()]) && !tabutimeslots[swe.getE2()].get(space.timeslot[swe.getE1()]));

    }

    @Override
    public boolean accept(TranslateEvent tre, int delta) {
	return aspiration(delta) || !tabutimeslots[tre.getEvt()].get(tre.timeslot);
    }

    @Override
    public boolean accept(SwapTimeslots swt, int delta) {
	if (aspiration(delta)) {
	    return true;
	}
	// timet1 and timet2 hold the event in each room for the two timeslots, with -1 marking an
	// empty room.
	for (int i = 0; i < space.R; i++) {
	    int evt = swt.timet1[i];
	    if (evt != -1) {
		if (tabutimeslots[evt].get(swt.t2))
		    return false;
	    }
	    int evt2 = swt.timet2[i];
	    if (evt2 != -1) {
		if (tabutimeslots[evt2].get(swt.t1))
		    return false;
	    }
	}
	return true;
    }

    @Override
    public boolean accept(VHungarianMove vmove, int delta) {
	if (aspiration(delta))
	    return true;
	else {
	    for (int i = 0; i < space.T; i++) {
		int evt = vmove.evts[i];
		if (evt != -1) {
		    // The Hungarian assignment gives the slot event i receives; only non-empty positions
		    // are checked.
		    int timeslot = vmove.HungarishAlgo.getAffectedTask(i);
		    if (tabutimeslots[evt].get(timeslot))
			return false;
		}
	    }
	    return true;
	}
    }

    @Override
    public boolean accept(CPMove cpm, int delta) {
	// CP moves are never tabu.
	return true;
    }

}
