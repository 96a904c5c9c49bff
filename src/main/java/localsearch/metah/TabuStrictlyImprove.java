/*
 * Narrows Tabu acceptance to strictly improving moves: each accept override first requires a
 * negative delta and only then asks the inherited tabu check. Zero-delta and worsening moves are
 * refused even when the aspiration test would pass them. Tabu list bookkeeping through
 * informOfMove is inherited unchanged.
 */
package localsearch.metah;

import localsearch.moves.complete.CPMove;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.SwapTimeslots;
import localsearch.moves.complete.TranslateEvent;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.complete.AbstractSolver;

/**
 * Tabu search that only accepts moves strictly improving the objective,
 * in addition to the usual Tabu acceptance.
 *
 */
public class TabuStrictlyImprove extends Tabu {

    public TabuStrictlyImprove(AbstractSolver absolver, int tabusize) {
	super(absolver, tabusize);
    }
    
    @Override
    public boolean accept(SwapEvents swe, int delta) {
	// The && short-circuits, so for a delta of 0 or more the tabu list is never consulted.
	return delta<0 && super.accept(swe,delta);
    }

    @Override
    public boolean accept(TranslateEvent tre, int delta) {
	return delta<0 && super.accept(tre, delta);
    }

  
    @Override
    public boolean accept(SwapTimeslots swt, int delta) {
	return delta<0 && super.accept(swt, delta);
    }

    @Override
    public boolean accept(VHungarianMove vmove, int delta) {
	return delta<0 && super.accept(vmove, delta);
    }

    @Override
    public boolean accept(CPMove cpm, int delta) {
	// Tabu accepts every CPMove, so here acceptance reduces to delta being negative.
	return delta<0 && super.accept(cpm, delta);
    }
    
}
