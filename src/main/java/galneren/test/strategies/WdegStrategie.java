/*
 * Strategy whose isWdeg returns true; name, restart and init pass straight to the base.
 */
package galneren.test.strategies;

/**
 * Dom/WDeg strategy.
 * 
 */
public class WdegStrategie extends Strategie { 

	public WdegStrategie(String n, boolean r, boolean i) {
		super(n, r, i);
	}
	
	@Override
	public boolean isWdeg() {
		return true;
	}
}
