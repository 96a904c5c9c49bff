/*
 * Base for impact strategies. It builds an ImpactStorage over the search variables and sums their
 * initial domain sizes. initImpacts probes each value of each uninstantiated variable through the
 * subclass's goDownBranch, each probe inside its own world. Values that raise a contradiction are
 * collected and then removed from the domains. A time limit can end the probing early.
 */
package galneren.impact;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.util.IntIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class ImpactStrategie implements IImpactStrategie {
	public AbstractProblem pb;
	public ArrayList svars;	 
	public int nbVar;
	public int sumDom=0;
	public ImpactStorage dataS;
	
	public ImpactStrategie(AbstractProblem pb, ArrayList svars) {
		this.svars = svars;
		this.dataS = new ImpactStorage(pb, svars);
		this.pb = pb ;
		nbVar = svars.size();
		
		for(int i=0; i<svars.size(); i++)
		{
			sumDom += ((IntDomainVar)svars.get(i)).getDomainSize();
		}
	}
	
	public void setDataS(ImpactStorage s)
	{
		this.dataS = s;
	}

	/**
	 * 
	 * @param maxTime time limit in milliseconds
	 * @return false if a contradiction was raised, true otherwise
	 */
	public boolean  initImpacts(int maxTime)
	{
		long t = System.currentTimeMillis();
		HashMap inconsistFromInit = new HashMap(); // values found inconsistent, per variable
		pb.getSolver().generateSearchSolver(pb);		
		
		try {  
			pb.propagate(); 
			//iterating on variables
			
			pb.worldPush();
			// Probing happens inside an extra world above the propagated root.
			for (Iterator iter3 = svars.iterator(); iter3.hasNext();) {
				IntDomainVar vi = (IntDomainVar) iter3.next(); 
				if (! vi.isInstantiated()) {
					for (IntIterator i1 = vi.getDomain().getIterator(); i1 != null && i1.hasNext();) {
						// A world for each value, so each probe's propagation is undone before the
						// next value is tried.
						pb.worldPush();
						int valj = i1.next();
						try {
							
							this.goDownBranch(vi, valj);
						} catch (ContradictionException e) {
							//Not consistent
							List inconsValues = (List) inconsistFromInit.get(vi);
							if (inconsValues != null)
								inconsValues.add(valj);
							else {
								inconsValues = new LinkedList();
								inconsValues.add(valj);
								inconsistFromInit.put(vi, inconsValues);
							}
						}
						pb.worldPop();
						
						// On timeout it returns true at once and skips the filtering of the values
						// collected so far.
						if (System.currentTimeMillis() - t > maxTime)
							return true;
					}
				}
			}
			// Back at the propagated root before removing values, so the removals hold there.
			pb.worldPop();
			filterFromInitialisation(inconsistFromInit);
			
		} catch (ContradictionException e) {
			// A contradiction from the first propagate or from the removals means the problem has
			// no solution.
			return false;
		} catch (Exception e) {
			// Other exceptions are printed, and the method still reaches the trace reset and
			// returns true.
			e.printStackTrace();
		}
		
		pb.getSolver().getSearchSolver().traceStack = new ArrayList();
		
		return true;
	}
	
	public void filterFromInitialisation(HashMap inconsistFromInit) 
		throws ContradictionException 	
	{
			
		IntDomainVar var;
		
		for (Iterator i1 = inconsistFromInit.keySet().iterator(); i1.hasNext();) {
			var = (IntDomainVar) i1.next();
			List values = (List) inconsistFromInit.get(var);
			for (Iterator i2 = values.iterator(); i2.hasNext(); ) {
				int val = ((Integer) i2.next()).intValue();
				// remVal can raise a contradiction, for example when it empties a domain, which
				// makes initImpacts return false.
				var.remVal(val);
			}
		}
	}
	
	public abstract void goDownBranch(Object o, int index) throws ContradictionException;
	
}
