package galneren.test.strategies;

//=====================================================================================================================
// CONCRETE DECISION STRATEGIES


/**
 * Elab strategy : without restart and without init.
 * 
 */
public class ElabStrategie extends Strategie { 

	/**
	 * Restart and init are always off for this strategy, so a caller cannot enable either.
	 */
	public ElabStrategie(String n) {
		super(n, false, false);
	}

	@Override
	public boolean isElab() {
		return true;
	}
}
