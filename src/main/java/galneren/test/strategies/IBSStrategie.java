/*
 * Strategy whose isImpact returns true; name, restart and init pass straight to the base.
 */
package galneren.test.strategies;

/**
 * Impact Based search strategy.
 * 
 */
public class IBSStrategie extends Strategie { 

	public IBSStrategie(String n, boolean r, boolean i) {
		super(n, r, i);
	}

	@Override
	public boolean isImpact() {
		return true;
	}
}
