/*
 * Holds a name plus restart and init flags; the is-predicates all return false, and each subclass
 * here overrides one to mark its kind.
 */
package galneren.test.strategies;

// BASE DECISION STRATEGY

public class Strategie {  
	
	public String name;
	public boolean restart;
	public boolean init;
	
	public boolean isWdeg() {
		return false;
	}
	
	public boolean isImpact() {
		return false;
	}
	
	public boolean isElab() {
		return false;
	}
	
	public Strategie(String n) {
		this(n,false,false);
	}
	
	public Strategie(String n, boolean r, boolean i) {
		name = n;
		restart = r;
		init = i;
	}
}
