package localsearch.moves.complete.softmoves;

/**
 * Moves that can be evaluated and applied on the soft objective.
 */
public interface SoftMove {
	/**
	 * 
	 * @return int the soft variation cost 
	 */
    public int evalSoftCost();

    /**
     * 
     * @return true if the move keep the feasibility of the solution
     */
    public boolean isKeepingFeas();

}
