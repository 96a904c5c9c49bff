package galneren.domwdeg.domwdegMAC;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.util.IntIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Cette classe redefinis la classe problem de choco en vue d'implementer une
 * technique de learning de contrainte
 */

public class DWDProblem extends Problem  {
	
	public DWDProblem() {
		super();
		this.solver = new DWDSolver(this);
	}
	
	/**
	 * Variables are created as DWDIntVarImpl, so the domains report contradiction causes for the
	 * weights.
	 */
	protected IntDomainVar createIntVar(String name, int[] values) {
		return new DWDIntVarImpl(this, name, values);
	}
	
	protected IntDomainVar createIntVar(String name, int type, int inf, int sup) {
		return new DWDIntVarImpl(this, name, type, inf, sup);
	}

	/**
	 * The plugin must be attached to every constraint, since the search casts each constraint's
	 * plugin to DWDConstraintPlugin.
	 */
	public void post(Constraint cstr) {
		super.post(cstr);
		((AbstractConstraint) cstr).setPlugIn(new DWDConstraintPlugin());
	}
	
	/**
	 * Probes every integer variable of the problem.
	 */
	public boolean initWdeg(int nbMaxMilliSeconds) {
		IntDomainVar[] allVars = new IntDomainVar[this.getNbIntVars()];
		for(int i = 0; i < this.getNbIntVars(); i++){
			allVars[i] = (IntDomainVar) this.getIntVar(i);
		}
		return this.initWdeg(allVars, nbMaxMilliSeconds);
	}
	
	/*
		Methode qui initialise les poids de contraintes pour le wdeg
	*/
	public boolean initWdeg(IntDomainVar[] vars, int nbMaxMilliSeconds) {
		this.getSolver().generateSearchSolver(this);
		long origine = System.currentTimeMillis();
		HashMap<IntDomainVar,List<Integer>> valsRemoved = new HashMap<IntDomainVar,List<Integer>>();
		try {
			this.propagate();
			this.worldPush();
			probing:
			for (int i = 0; i < vars.length; i++){
				IntDomainVar var = vars[i];
				if(!var.isInstantiated()){
					IntIterator it = var.getDomain().getIterator();
					while((it != null) && (it.hasNext())){
						// A world is pushed per value, so each probe starts from the same
						// propagated state.
						this.worldPush();
						int val = it.next();
						try {
							var.setVal(val);
							this.propagate();
						} catch (ContradictionException cex) {
							// Only a Constraint that causes the failure gets its weight raised.
							if (this.getPropagationEngine().getContradictionCause() instanceof Constraint) {
								DWDConstraintPlugin plugin = (DWDConstraintPlugin) ((AbstractConstraint)this.getPropagationEngine().getContradictionCause()).getPlugIn();
								plugin.incWdeg();
							}
							List<Integer> errList = valsRemoved.get(var);
							if(errList != null){
								errList.add(val);
							}else{
								errList = new LinkedList<Integer>();
								errList.add(val);
								valsRemoved.put(var, errList);
							}
						}
						this.worldPop();
						// Out of time: probing stops, and the values that failed so far are removed below.
						if (System.currentTimeMillis() - origine > nbMaxMilliSeconds){
							break probing;
						}
					}	
				}
			}
			// Values that failed are removed only after returning to the root world, so the
			// removals persist.
			this.worldPop();
			this.filterFromInitialisation(valsRemoved);
		} catch (ContradictionException e) {
			// on assure la remontee des contradictions pour dire que le
			// probleme est deja faux
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The search trace is reset because the probes ran inside the search solver's world.
		getSolver().getSearchSolver().traceStack = new ArrayList<>();
		return true;
	}
	
	/**
	 * Removal can raise ContradictionException if a variable loses all of its values.
	 */
	public void filterFromInitialisation(HashMap<IntDomainVar, List<Integer>> valsRemoved) throws ContradictionException{
		Set<IntDomainVar> l =  valsRemoved.keySet();
		Iterator<IntDomainVar> itVar = l.iterator();
		while (itVar.hasNext()){
			IntDomainVar var = itVar.next();
			List<Integer> vals = valsRemoved.get(var);
			Iterator<Integer> itVal = vals.iterator();
			while(itVal.hasNext()){
				Integer errValue = itVal.next();
				var.remVal(errValue);
			}
		}
	}
	
}
