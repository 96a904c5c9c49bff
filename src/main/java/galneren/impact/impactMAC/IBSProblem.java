package galneren.impact.impactMAC;

import choco.Problem;
import choco.integer.IntDomainVar;

import java.util.ArrayList;

import galneren.impact.ImpactStrategie;

/**
 * A Problem for using Impact-based search
 *
 */
public class IBSProblem extends Problem{

	protected ImpactStrategie ibs;

	
	public IBSProblem(){
		super();
		// The solver is replaced so that default goals use impact-based selection and
		// IBSAssignVar.
		this.solver = new IBSSolver(this);
	}

	public ArrayList getIntVars(){
		return intVars;
	}

	/**
	 * These factory overrides make every integer variable of this problem an IBSIntVarImpl.
	 */
	protected IntDomainVar createIntVar(String name, int[] values)
	{  
		return new IBSIntVarImpl(this, name, values);
	}

	protected IntDomainVar createIntVar(String name, int type, int inf, int sup)
	{  
		return new IBSIntVarImpl(this, name, type, inf, sup);
	}
	
	public void setIbs(ImpactStrategie ibs){
		this.ibs=ibs;
	}
	
	public ImpactStrategie getIbs(){
		return ibs;
	}
	
	/**
	 * Initialise the impacts of the current strategy.
	 * @param timelimit the time limit of the initialization
	 * @return the result of the impact initialization
	 */
	public boolean initImpact(int timelimit){
		// This requires setIbs to have been called first, because ibs is null until then.
		return ibs.initImpacts(timelimit);
	}

}
