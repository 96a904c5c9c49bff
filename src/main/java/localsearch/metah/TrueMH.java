/*
 * Accepts every move whatever its delta and keeps no state: informOfMove and initMhParameters do
 * nothing, so acceptance never depends on earlier moves. The aspiration, reinit and
 * initIntensification methods are inherited from MetaHeuristic unchanged.
 */
package localsearch.metah;

import localsearch.moves.Move;
import localsearch.moves.complete.CPMove;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.SwapTimeslots;
import localsearch.moves.complete.TranslateEvent;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.complete.AbstractSolver;

/**
 * return always true for fork of existing Hill Climbing.
 * 
 *
 */
public class TrueMH extends MetaHeuristic {

    public TrueMH(AbstractSolver abs) {
	super(abs);
    }
    
    /**
     * no parameters to initialize
     */
    @Override
    public void initMhParameters(){}

    @Override
    public boolean accept(SwapEvents swe, int delta) {
	return true;
    }

    @Override
    public boolean accept(TranslateEvent tre, int delta) {
	return true;
    }

    @Override
    public boolean accept(VHungarianMove vmove, int delta) {
	return true;
    }

    @Override
    public boolean accept(SwapTimeslots swt, int delta) {
	return true;
    }

    @Override
    public boolean accept(CPMove cpm, int delta) {
	return true;
    }

    /**
     * Nothing is recorded here, so moves that were made never affect later acceptance.
     */
    @Override
    public void informOfMove(Move mov) {
	
    }

}
