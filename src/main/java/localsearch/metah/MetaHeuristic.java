package localsearch.metah;

import localsearch.SolutionSpace;
import localsearch.moves.Move;
import localsearch.moves.complete.CPMove;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.SwapTimeslots;
import localsearch.moves.complete.TranslateEvent;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.complete.AbstractSolver;

/**
 * represent a generic Metaheuristic framework.
 * 
 * contains method to check if a move should be accepted according to the metaheuristic in place
 * This is the class from which inherits all MH.
 * 
 */
public abstract class MetaHeuristic {

    /**
     * Shared with the solver so subclasses read timeslots, sizes and the random source through the
     * same space the solver uses.
     */
    protected SolutionSpace space;
    protected AbstractSolver abs;

    /**
     * The solver must already hold its space, since only the reference is copied here.
     */
    protected MetaHeuristic(AbstractSolver abs){
	this.abs = abs;
	this.space = abs.space;
    }
    
    /**
     * check if the objective is strictly better than the best solution found so far
     * @param delta the hard objective variations. 
     * @return either the move improve the best sol found so far
     */
    public boolean aspiration(int delta){
	// Strict comparison, so a move that merely ties the best cost does not aspire; e.g. cost 12,
	// best 10, delta -2 gives 10 and is not accepted.
	return abs.getCost()+delta < abs.getBestCost();
    }
    
    /**
     * method for the re-initialization of a particular metaheuristic.
     */
    public void reinit(){
	
    }
    
    /**
     * method that allows metaheuristic to switch parameter to some intensification (more greedy) behavior
     */
    public void initIntensification() {
	
    }
    
    /**
     * based on the metaheuristic parameters, set some values for the most important parameters.
     */
    public abstract void initMhParameters();

    /**
     * according to the metaheuristic in place, determine if we should accept move SwapEvents when giving delta
     * @param swe the move to be executed
     * @param delta the hard objective variations. 
     * @return if the move should be accepted or not
     */
    public abstract boolean accept(SwapEvents swe, int delta);
    
    /**
     * according to the metaheuristic in place, determine if we should accept move CPMOve when giving delta
     * @param cpm the move to be executed
     * @param delta the hard objective variations. 
     * @return if the move should be accepted or not
     */
    public abstract boolean accept(CPMove cpm, int delta);
	
    /**
     * according to the metaheuristic in place, determine if we should accept move TranslateEvent when giving delta
     * @param tre the move to be executed
     * @param delta the hard objective variations. 
     * @return if the move should be accepted or not
     */
    public abstract boolean accept(TranslateEvent tre, int delta);
	
    /**
     * according to the metaheuristic in place, determine if we should accept the SwapTimeslots move when giving delta
     * @param swt the move to be executed
     * @param delta the hard objective variations.
     * @return if the move should be accepted or not
     */
    public abstract boolean accept(SwapTimeslots swt, int delta) ;
	
    /**
     * according to the metaheuristic in place, determine if we should accept the vhungarian when giving delta
     * @param vmove the move to be executed
     * @param delta the hard objective variations.
     * @return if the move should be accepted or not
     */
    public abstract boolean accept(VHungarianMove vmove, int delta);
	
    /**
     * method that sometimes contain computation between the checking of the acceptance criterion of the move and its execution
     * @param mov
     */
    
    public abstract void informOfMove(Move mov);
    
}
