/*
 * Abstract local-search move tied to a solution space. evalCostMove computes the cost change and
 * stores it in delta, and performMove applies the change.
 */
package localsearch.moves;

import localsearch.SolutionSpace;

public abstract class Move {
	
	public int id;
	
	public int delta = 0;

	public SolutionSpace space;
	
	protected Move(){
		//basic internal constructor
	}
	
	protected Move(SolutionSpace space){
		this.space = space;
	}
	
	public abstract int evalCostMove();
	
	public abstract void performMove();
	
}
