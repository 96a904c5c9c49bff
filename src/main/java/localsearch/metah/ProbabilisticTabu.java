package localsearch.metah;

import localsearch.moves.Move;
import localsearch.moves.complete.CPMove;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.SwapTimeslots;
import localsearch.moves.complete.TranslateEvent;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.complete.AbstractSolver;

/**
 * Tabu search that also refuses a tabu-allowed zero-delta move with a chance growing with the
 * number of consecutive zero-delta moves already made.
 */
public class ProbabilisticTabu extends Tabu {

    public int nbSideWalk = 0;
    
    /**
     * Drop in acceptance probability per plateau move; with 0.000005 the probability reaches zero
     * after 200000 consecutive zero-delta moves and stays there beyond.
     */
    public double invk = 0.000005;
    
    public ProbabilisticTabu(AbstractSolver absolver,int tabusize) {
	super(absolver,tabusize);
    }
   
    /**
     * Function that compute the probability to accept the move given the number of moves already done in plateu
     * @return
     */
    public boolean probabilisticAccept(){
	
	// Once invk*nbSideWalk reaches 1 the bound is zero or negative, so every zero-delta move is
	// refused until a non-zero move resets the counter.
	return space.rand.nextDouble() < (1.0-invk*nbSideWalk);

    }
    
    @Override
    public void informOfMove(Move mov){
	// Tabu bookkeeping runs first so the forbidden pairs are recorded whatever the plateau counter
	// does.
	super.informOfMove(mov);
	// Only an exactly zero delta counts as a side walk; any improving or worsening move restarts
	// the count.
	if(mov.delta ==0){
	    nbSideWalk++;
	}else{
	    nbSideWalk = 0;
	}
    }
    
    
    @Override
    public boolean accept(SwapEvents swe, int delta) {
	// The tabu verdict, aspiration included, is checked first; the probabilistic test can only
	// turn an accepted zero-delta move into a refusal.
	boolean a = super.accept(swe, delta);
	if(a){ // accepted?
	    if(delta==0){
		return probabilisticAccept();
	    }else return true;// not accepted only if probabilistic
	}else return false;
	
	
    }
    
    @Override
    public boolean accept(TranslateEvent tre, int delta) {
	boolean a = super.accept(tre, delta);
	if(a){ // accepted?
	    if(delta==0){
		return probabilisticAccept();
	    }else return true;// not accepted only if probabilistic
	}else return false;
    }
    
    @Override
    public boolean accept(SwapTimeslots swt, int delta) {
	boolean a = super.accept(swt, delta);
	if(a){ // accepted?
	    if(delta==0){
		return probabilisticAccept();
	    }else return true;// not accepted only if probabilistic
	}else return false;
    }
    
    @Override
    public boolean accept(VHungarianMove vmove, int delta) {
	boolean a = super.accept(vmove, delta);
	if(a){ // accepted?
	    if(delta==0){
		return probabilisticAccept();
	    }else return true;// not accepted only if probabilistic
	}else return false;
    }
    
    @Override
    public boolean accept(CPMove cpm, int delta) {
	boolean a = super.accept(cpm, delta);
	if(a){ // accepted?
	    if(delta==0){
		return probabilisticAccept();
	    }else return true;// not accepted only if probabilistic
	}else return false;
    }
    
}
