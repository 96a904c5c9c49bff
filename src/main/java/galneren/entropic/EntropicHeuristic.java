package galneren.entropic;

import choco.AbstractConstraint;
import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.IntConstraint;
import choco.integer.IntDomainVar;
import choco.integer.search.IntVarValPair;
import choco.mem.PartiallyStoredIntVector;
import choco.mem.PartiallyStoredVector;
import choco.util.IntIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galneren.entropic.constraints.EntropicConstraint;

/**
 * A stooge class for various EC-based basic heuristics
 * Do not instantiate. Instead use static methods and attributes.
 */
public abstract class EntropicHeuristic {

	/**
	 * @param ec
	 * @param vidx
	 * @param var
	 * @param val
	 * @return the log-density of a constraint if removing a value.
	 */
	protected static double getLogDensityIfForbidden(EntropicConstraint ec,int vidx,IntDomainVar var,int val){
		double res;
		EntropicProblem ep=(EntropicProblem)var.getProblem();
		// Every probe runs inside its own world so the removal and the propagation it triggers are
		// undone by worldPop, leaving the domain as it was for the caller's iterator.
		ep.worldPush();
		try {
			var.remVal(val);
			// The constraint is told of the removal by hand before propagate, so only this one
			// constraint reacts, not the whole problem.
			ec.awakeOnRem(vidx,val);
			// "mounting" process
			ec.propagate(); // activating the constraint
			res = ec.getLogDensity(false);
		} catch (ContradictionException e) {
			// An empty subproblem scores +infinity; callers that take a minimum with the other
			// branch then see the surviving branch's value.
			res = Double.POSITIVE_INFINITY;
		}
		// worldPop sits after the catch so it runs on both the normal and the contradiction path;
		// any other exception would leave the pushed world open.
		ep.worldPop();
		return res;
	}

	/**
	 * @param ec
	 * @param vidx
	 * @param var
	 * @param val
	 * @return the log-density of a constraint if var iz instanciated to value
	 */
	protected static double getLogDensityIfAssigned(EntropicConstraint ec,int vidx,IntDomainVar var,int val) {
		double res;
		var.getProblem().worldPush();
		try { // instantiating the variable to val
			var.setVal(val);
			// Only this constraint is woken, so the result is a local density that ignores the
			// other constraints on var.
			ec.awakeOnInst(vidx);
			// "mounting" process
			ec.propagate(); // activating the constraint
			res = ec.getLogDensity(false); // validToe=false for iff
			// NaN would compare false against every bound in the callers and silently never be
			// picked, so it is turned into a hard error here.
			if (Double.isNaN(res))
				throw new Error("(EntropicHeuristic) density not a number with +d = " + res+" and ec = "+ec.pretty());
		} catch (ContradictionException e) {
			res = Double.POSITIVE_INFINITY;
		}
		var.getProblem().worldPop();
		return res;
	}

	/**
	 * @param var
	 * @param val
	 * @return the log-desnity of the problem if var is instantiated to val
	 */
	public static double getLogDensityIfAssigned(IntDomainVar var, int val) {
		EntropicProblem ep = (EntropicProblem)var.getProblem();
		double res;
		ep.worldPush();
		try {
			var.setVal(val);
			// "mounting" process
			ep.propagate(); // activating all problem
			res = getLogDensity(ep);
		} catch (ContradictionException e) {
			res = Double.POSITIVE_INFINITY;
		}
		ep.worldPop();
		return res;
	}

	/**
	 * @param var
	 * @param val
	 * @return the local log density of var if instantiated to val
	 */
	protected static double getLogLocalDensityIfAssigned(IntDomainVar var,
			int val) {
		EntropicProblem ep = (EntropicProblem)var.getProblem();
		double res;
		ep.worldPush();
		try {
			var.setVal(val);
			// "mounting" process
			ep.propagate(); // activating all problem
			// Measured after full propagation, so every constraint of var has already seen the
			// assignment.
			res = getLocalLogDensity(var);
		} catch (ContradictionException e) {
			res = Double.POSITIVE_INFINITY;
		}
		ep.worldPop();
		return res;
	}

	/**
	 * @param var
	 * @param val
	 * @return the log-density of the problem if removing value val
	 */
	protected static double getLogDensityIfForbidden(IntDomainVar var, int val) {
		EntropicProblem ep = (EntropicProblem)var.getProblem();
		double res;
		ep.worldPush();
		try {
			var.remVal(val);
			// "mounting" process
			ep.propagate(); // activating all problem
			res = getLogDensity(ep);
		} catch (ContradictionException e) {
			res = Double.POSITIVE_INFINITY;
		}
		ep.worldPop();
		return res;
	}

	/**
	 * Measures the local density for each value if assigned and if forbidden,
	 * and returns the pair yielding the largest of these minima
	 * @param ec
	 * @return the yielded variable-value tuple
	 */
	public static IntVarValPair getMaxiMinDensityVarVal(EntropicConstraint ec)
	throws ContradictionException {
		double max_here = Double.NEGATIVE_INFINITY;
		IntDomainVar bestVar=null;
		int bestVal=Integer.MAX_VALUE;
		for(int i=0;i<ec.getNbVars();i++){
			IntDomainVar var=ec.getIntVar(i);
			if(!var.isInstantiated()) { // if instantiated, impact null
				IntIterator it=var.getDomain().getIterator();
				while(it.hasNext()){
					int val=it.next();
					// Maximin rule: a pair scores the worse of its two branches, for example
					// assigned -2.0 and forbidden -5.0 give -5.0.
					double thisdens=Math.min(getLogDensityIfAssigned(ec,i,var,val),getLogDensityIfForbidden(ec,i,var,val));
					// +infinity here means both branches failed, since min only returns +infinity
					// when both sides are +infinity, so the current node has no solution.
					if(thisdens==Double.POSITIVE_INFINITY){
						// means that one subproblem is unsat
						var.fail();
					}
					// Strict comparison keeps the first pair met on ties; a score of -infinity is
					// never chosen, so if every pair scores -infinity the result is null.
					if(thisdens>max_here){
						// better than previous sets
						max_here=thisdens;
						bestVar=var;
						bestVal=val;
					}
				}
			}
		}
		if(bestVar!= null){
			return new IntVarValPair(bestVar, bestVal);
		}else{
			// Null also when every variable of the constraint is already instantiated.
			return null; // no better assignment available
		}
	}

	/**
	 * Get the variable-value pair that maximizes, over the whole problem,
	 * the minimum of the density if assigned and if forbidden.
	 * @param problem
	 * @return the variable-value pair yielding the best estimation
	 */
	public static IntVarValPair getMaxiMinDensityVarVal(EntropicProblem problem)
	throws ContradictionException {
		double max_here = Double.NEGATIVE_INFINITY;
		IntDomainVar bestVar=null;
		int bestVal=Integer.MAX_VALUE;
		for(int i=0;i<problem.getNbIntVars();i++){
			IntDomainVar var=(IntDomainVar) problem.getIntVar(i);
			if(!var.isInstantiated()) { // if instantiated, impact null
				IntIterator it=var.getDomain().getIterator();
				while(it.hasNext()){
					int val=it.next();
					// Same maximin rule as the constraint version, but each branch propagates the
					// whole problem and scores the summed density.
					double thisdens=Math.min(getLogDensityIfAssigned(var,val),getLogDensityIfForbidden(var,val));
					if(thisdens==Double.POSITIVE_INFINITY){
						// means that one subproblem is unsat
						var.fail();
					}
					if(thisdens>max_here){
						// better than previous sets
						max_here=thisdens;
						bestVar=var;
						bestVal=val;
					}
				}
			}
		}
		if(bestVar!= null){
			return new IntVarValPair(bestVar, bestVal);
		}else{
			return null; // no better assignment available
		}
	}

	/**
	 * Get the value that maximizes the density of the problem if assigned.
	 * @param var
	 * @return the value maximizing the "if assigned" operator
	 */
	public static int getMaxDensityVal(IntDomainVar var){
		// Integer.MAX_VALUE is returned when no value beats -infinity, including when the domain
		// is empty.
		int val_ret = Integer.MAX_VALUE;
		double max_new = Double.NEGATIVE_INFINITY;
		IntIterator it=var.getDomain().getIterator();
		while(it.hasNext()){
			int val=it.next();
			double res=getLogDensityIfAssigned(var,val);
			// A value whose assignment fails scores +infinity and so wins here; callers get a
			// failing value in that case.
			if(res>max_new){
				max_new=res;
				val_ret=val;
			}
		}
		return val_ret;
	}

	/**
	 * Get the value that minimizes the density of the problem if assigned.
	 * @param var
	 * @return the value minimizing the "if assigned" operator
	 */
	public static int getMinDensityVal(IntDomainVar var){
		int val_ret = Integer.MAX_VALUE;
		// The running minimum; failing values score +infinity and are
		// never picked unless all fail.
		double min_new = Double.POSITIVE_INFINITY;
		IntIterator it=var.getDomain().getIterator();
		while(it.hasNext()){
			int val=it.next();
			double res=getLogDensityIfAssigned(var,val);
			if(res<min_new){
				min_new=res;
				val_ret=val;
			}
		}
		return val_ret;
	}

	/**
	 * @param ep
	 * @return variable with bigger if
	 */
	public static IntDomainVar getMaxiMinDensityVar(EntropicProblem ep) throws ContradictionException{
		List<IntDomainVar> vars=new ArrayList<IntDomainVar>();
		for(int i=0;i<ep.getNbIntVars();i++){
			vars.add((IntDomainVar)ep.getIntVar(i));
		}
		return getMaxiMinDensityVar(vars);
	}

	/**
	 * @param vars
	 * @return variable with bigger if within a list
	 */
	public static IntDomainVar getMaxiMinDensityVar(List<IntDomainVar> vars) throws ContradictionException{
		double max_new=Double.NEGATIVE_INFINITY;
		IntDomainVar var_ret=null;
		for(IntDomainVar var:vars){
			if(!var.isInstantiated()){
				// May throw through var.fail() when every value of var fails, ending the whole
				// scan.
				double min=getMinLogDensityIfAssigned(var);
				if(max_new<min){
					// new maximum over minimum
					max_new=min;
					var_ret=var;
				}
			}
		}
		return var_ret;
	}

	/**
	 * @param var
	 * @return minimum over all instanciations of the "if assigned" operator
	 */
	public static double getMinLogDensityIfAssigned(IntDomainVar var) throws ContradictionException{
		double min=Double.POSITIVE_INFINITY;
		IntIterator it=var.getDomain().getIterator();
		while(it.hasNext()){
			min=Math.min(min,getLogDensityIfAssigned(var,it.next()));	
		}
		// Every assignment of var fails, so the node is inconsistent.
		if(min==Double.POSITIVE_INFINITY) var.fail();
		return min;
	}

	/**
	 * @param var
	 * @return maximum over all instanciations of the "if assigned" operator
	 */
	public static double getMaxLogDensityIfAssigned(IntDomainVar var) throws ContradictionException{
		double max=Double.NEGATIVE_INFINITY;
		IntIterator it=var.getDomain().getIterator();
		while(it.hasNext()){
			// A failing value scores +infinity and is left out, so it cannot make the maximum.
			double d=getLogDensityIfAssigned(var,it.next());
			if(d!=Double.POSITIVE_INFINITY) max=Math.max(max,d);
		}
		// Reached when every assignment of var fails, so the node is inconsistent.
		if(max==Double.NEGATIVE_INFINITY) var.fail();
		return max;
	}

	/**
	 * @param vidx
	 * @param var
	 * @return minimum over all instanciations of the "if assigned local" operator
	 */
	public static double getMinLogDensityIfAssigned(EntropicConstraint ec,int vidx,IntDomainVar var) throws ContradictionException{
		double min=Double.POSITIVE_INFINITY;
		IntIterator it=var.getDomain().getIterator();
		while(it.hasNext()){
			min=Math.min(min,getLogDensityIfAssigned(ec,vidx,var,it.next()));	
		}
		if(min==Double.POSITIVE_INFINITY) 
			var.fail();
		return min;
	}

	/**
	 * @param vidx
	 * @param var
	 * @return max over all instanciations of the "if assigned" operator
	 */
	public static double getMaxLogDensityIfAssigned(EntropicConstraint ec,int vidx,IntDomainVar var) throws ContradictionException{
		double max=Double.NEGATIVE_INFINITY;
		IntIterator it=var.getDomain().getIterator();
		while(it.hasNext()){
			double d=getLogDensityIfAssigned(ec,vidx,var,it.next());
			if(d!=Double.POSITIVE_INFINITY) max=Math.max(max,d);
		}
		if(max==Double.NEGATIVE_INFINITY) var.fail();
		return max;
	}

	/**
	 * @param vars
	 * @return Get variable that maximizes a max max over the "if assigned" operator
	 */
	public static IntDomainVar getMaxiMaxDensityVar(List<IntDomainVar> vars) throws ContradictionException{
		double max_new=Double.NEGATIVE_INFINITY;
		IntDomainVar var_ret=null;
		for(IntDomainVar var:vars){
			if(!var.isInstantiated()){
				double max=getMaxLogDensityIfAssigned(var);
				if(max_new<max){
					// new maximum over maximum
					max_new=max;
					var_ret=var;
				}
			}
		}
		return var_ret;
	}

	/**
	 * Trie based on the minMax rule over all variables
	 * @param ec
	 * @return Get variable that maximizes a min max over "locally if assigned" operator
	 */
	public static IntDomainVar getMaxiMinLocalDensityVar(EntropicConstraint ec) throws ContradictionException{
		double max_new=Double.NEGATIVE_INFINITY;
		IntDomainVar var_ret=null;
		for(int i=0;i<ec.getNbVars();i++){
			IntDomainVar var=ec.getIntVar(i);
			if(!var.isInstantiated()){
				double min=getMinLogDensityIfAssigned(ec,i,var);
				if(max_new<min){
					// new maximum over minimum
					max_new=min;
					var_ret=var;
				}
			}
		}
		return var_ret;
	}

	/**
	 * Trie based on the maxMax rule over all variables
	 * @param ec
	 * @return Get variable that maximizes a max max over "locally if assigned" operator
	 */
	public static IntDomainVar getMaxiMaxLocalDensityVar(EntropicConstraint ec) throws ContradictionException{
		double max_new=Double.NEGATIVE_INFINITY;
		IntDomainVar var_ret=null;
		for(int i=0;i<ec.getNbVars();i++){
			IntDomainVar var=ec.getIntVar(i);
			if(!var.isInstantiated()){
				double max=getMaxLogDensityIfAssigned(ec,i,var);
				if(max_new<max){
					// new maximum over maximum
					max_new=max;
					var_ret=var;
				}
			}
		}
		return var_ret;
	}

	/**
	 * Uses, for each variable, its entropic constraint of minimal density
	 * @param vars
	 * @return Get variable that maximizes a max min over "locally if assigned" operator
	 */
	public static IntDomainVar getMaxiMinLocalDensityVar(List<IntDomainVar> vars) throws ContradictionException{
		double mM=Double.NEGATIVE_INFINITY;
		IntDomainVar var_ret=null;
		for(IntDomainVar var:vars){
			if(!var.isInstantiated()){
				// Picks, for this variable, the entropic constraint on it with the lowest current
				// density.
				double min_dens=Double.POSITIVE_INFINITY;
				EntropicConstraint ec_r=null;
				int vidx_r=-1;
				// get minimum over constraints it belongs to
				PartiallyStoredVector constraints=var.getConstraintVector();
				PartiallyStoredIntVector indices=var.getIndexVector();
				IntIterator cit = constraints.getIndexIterator();
				while(cit.hasNext()){
					final int i=cit.next();
					AbstractConstraint c=(AbstractConstraint)constraints.get(i);
					int vidx=indices.get(i);
					if(c instanceof EntropicConstraint){
						EntropicConstraint ec=(EntropicConstraint)c;
						// Read without a probe, so the value comes from the current node state.
						double mind=ec.getLogDensity(false);
						if(mind<min_dens){
							min_dens=mind;
							ec_r=ec;
							vidx_r=vidx;
						}
					}
				}
				// If var belongs to no entropic constraint, ec_r stays null and var scores 0, as in
				// getLogDensity(var).
				double min=(ec_r==null) ? 0 : getMinLogDensityIfAssigned(ec_r,vidx_r,var);
				if(mM<min){
					mM=min;
					var_ret=var;
				}
			}
		}
		return var_ret;
	}

	/**
	 * 
	 * @param vars
	 * @return Get variable that maximizes a max max over "locally if assigned" operator
	 */
	public static IntDomainVar getMaxiMaxLocalDensityVar(List<IntDomainVar> vars) throws ContradictionException{
		double mM=Double.NEGATIVE_INFINITY;
		IntDomainVar var_ret=null;
		for(IntDomainVar var:vars){
			if(!var.isInstantiated()){
				double min_dens=Double.POSITIVE_INFINITY;
				EntropicConstraint ec_r=null;
				int vidx_r=-1;
				// get minimum over constraints it belongs to
				PartiallyStoredVector constraints=var.getConstraintVector();
				PartiallyStoredIntVector indices=var.getIndexVector();
				IntIterator cit = constraints.getIndexIterator();
				while(cit.hasNext()){
					final int i=cit.next();
					AbstractConstraint c=(AbstractConstraint)constraints.get(i);
					int vidx=indices.get(i);
					if(c instanceof EntropicConstraint){
						EntropicConstraint ec=(EntropicConstraint)c;
						double mind=ec.getLogDensity(false);
						if(mind<min_dens){
							min_dens=mind;
							ec_r=ec;
							vidx_r=vidx;
						}
					}
				}
				// The constraint is chosen by minimum density as above, but the variable is then
				// scored by its best value, not its worst; with no entropic constraint it scores 0.
				double min=(ec_r==null) ? 0 : getMaxLogDensityIfAssigned(ec_r,vidx_r,var);
				if(mM<min){
					mM=min;
					var_ret=var;
				}
			}
		}
		return var_ret;
	}


	/**
	 * 
	 * @param var
	 * @return sum of logDensities of all constraints of variable involved in
	 */
	private static double getLogDensity(IntDomainVar var) {
		// Zero is the neutral start of the sum, so a variable with no entropic constraint scores
		// 0.
		double ld=0; // always at least one assignment
		Iterator it=var.getConstraintsIterator();
		while(it.hasNext()){
			AbstractConstraint cc=(AbstractConstraint)it.next();
			if(cc instanceof EntropicConstraint){
				EntropicConstraint ec=(EntropicConstraint)cc;
				double tmp=ec.getLogDensity(false); // will be compiled here since look up
				ld+=tmp;
			}
		}
		return ld;
	}

	/**
	 * 
	 * @param var
	 * @return sum of weighted logDensities of all constraints of variable involved in
	 */
	private static double getWeightedLogDensity(IntDomainVar var) {
		double ld=0; // always at least one assignment
		Iterator it=var.getConstraintsIterator();
		while(it.hasNext()){
			AbstractConstraint cc=(AbstractConstraint)it.next();
			if(cc instanceof EntropicConstraint){
				EntropicConstraint ec=(EntropicConstraint)cc;
				double tmp=ec.getLogDensity(false); // will be compiled here since look up
				// The count of uninstantiated variables, which share the
				// constraint's density among them.
				int nbFree = 0;
				// count number of uninstantiated variables in constraint
				for (int i = 0; i < ec.getNbVars(); i++) {
					if (!ec.getIntVar(i).isInstantiated()) {
						nbFree++;
					}
				}
				// A constraint with every variable instantiated has no free variable to share its
				// density with, so it adds nothing.
				if(nbFree>0) ld+=tmp/nbFree;
			}
		}
		return ld;
	}

	/**
	 * 
	 * @param var
	 * @return The weighted logDensity of all constraint involved
	 */
	public static double getLocalLogDensity(IntDomainVar var){
		return getWeightedLogDensity(var);
	}

	/**
	 * Get the uninstantiated variable that minimizes its local density,
	 * summed over all constraints it is involved in.
	 * @param problem
	 * @return the variable minimizing the local log-density
	 */
	public static IntDomainVar getMinDensityVar(AbstractProblem problem){
		double val_new = Double.POSITIVE_INFINITY;
		IntDomainVar var_ret = null;
		int nb=problem.getNbIntVars();
		for(int v=0;v<nb;v++){
			IntDomainVar var = (IntDomainVar) problem.getIntVar(v);
			if(!var.isInstantiated()){
				// Weighted sum, so a constraint shared by few free variables weighs more per
				// variable.
				double res=getLocalLogDensity(var);
				if(res<val_new){
					val_new=res;
					var_ret=var;
				}
			}
		}
		return var_ret;
	}

	/**
	 * Get the value that maximizes the density of the problem if assigned.
	 * @param var
	 * @return Get value that maximizes the "if assigned" operator
	 */
	public static int getMaxLocalDensityVal(IntDomainVar var){
		int val_ret = Integer.MAX_VALUE;
		double max_new = Double.NEGATIVE_INFINITY;
		IntIterator it=var.getDomain().getIterator();
		while(it.hasNext()){
			int val=it.next();
			// Scores by the problem-wide density, the same as getMaxDensityVal, not the local one.
			double res=getLogDensityIfAssigned(var,val);
			if(res>max_new){
				max_new=res;
				val_ret=val;
			}
		}
		return val_ret;
	}

	/**
	 * Get the not completely instantiated entropic constraint with minimal density.
	 * @param problem
	 * @return   <tt> null </tt> if all variables are instantiated, the constraint otherwise
	 */
	public static EntropicConstraint getMinDensityConstraint(EntropicProblem problem){
		double val_new = Double.POSITIVE_INFINITY;
		EntropicConstraint ret = null;
		Iterator it=problem.getIntConstraintIterator();
		while(it.hasNext()){
			IntConstraint cc=(IntConstraint)it.next();
			if(cc instanceof EntropicConstraint && !cc.isCompletelyInstantiated()){
				EntropicConstraint ec=(EntropicConstraint)cc;
				double tmp=ec.getLogDensity(false); // will be compiled here since look up
				if(tmp<val_new){
					val_new=tmp;
					ret=ec;
				}
			}
		}
		// A best density of exactly 0.0 is treated as "all instantiated" and dropped, even if the
		// constraint found is not complete.
		if(val_new==0.0){
			// all instantiated, by convention
			ret=null;
		}
		return ret;
	}

	/**
	 * Get the not completely instantiated entropic constraint with maximal
	 * negative density.
	 * @param problem
	 * @return   <tt> null </tt> if all variables are instantiated, the constraint otherwise
	 */
	public static EntropicConstraint getMaxDensityConstraint(EntropicProblem problem){
		double val_new = Double.NEGATIVE_INFINITY;
		EntropicConstraint ret = null;
		Iterator it=problem.getIntConstraintIterator();
		while(it.hasNext()){
			IntConstraint cc=(IntConstraint)it.next();
			if(cc instanceof EntropicConstraint && !cc.isCompletelyInstantiated()){
				EntropicConstraint ec=(EntropicConstraint)cc;
				double tmp=ec.getLogDensity(false); // will be compiled here since look up
				// Only strictly negative densities qualify, so val_new can never become 0.0 and
				// the check below never fires; null comes from no candidate instead.
				if(tmp>val_new && tmp<0.0){
					// avoids 0 that is equivalent to "all instantiated"
					val_new=tmp;
					ret=ec;
				}
			}
		}
		if(val_new==0.0){
			// all instantiated, by convention
			ret=null;
		}
		return ret;
	}

	/**
	 * Get the not completely instantiated entropic constraint with the smallest
	 * positive log number of assignments.
	 * @param problem
	 * @return   <tt> null </tt> if all variables are instantiated, the constraint otherwise
	 */
	public static EntropicConstraint getMinAssignmentConstraint(EntropicProblem problem){
		double log_new = Double.POSITIVE_INFINITY;
		EntropicConstraint ret = null;
		Iterator it=problem.getIntConstraintIterator();
		while(it.hasNext()){
			IntConstraint cc=(IntConstraint)it.next();
			if(cc instanceof EntropicConstraint && !cc.isCompletelyInstantiated()){
				EntropicConstraint ec=(EntropicConstraint)cc;
				double tmp=ec.getLogNbAssignments(); // will be compiled here since look up
				// Only strictly positive counts qualify, so log_new is never 0.0 and the null
				// return comes only from having no candidate.
				if(tmp<log_new && tmp>0.0){
					log_new=tmp;
					ret=ec;
				}
			}
		}
		if(log_new==0.0){
			// all instantiated, by convention
			ret=null;
		}
		return ret;
	}

	/**
	 * Get the not completely instantiated entropic constraint with the largest
	 * log number of assignments.
	 * @param problem
	 * @return   <tt> null </tt> if all variables are instantiated, the constraint otherwise
	 */
	public static EntropicConstraint getMaxAssignmentConstraint(EntropicProblem problem){
		double log_new = Double.NEGATIVE_INFINITY;
		EntropicConstraint ret = null;
		Iterator it=problem.getIntConstraintIterator();
		while(it.hasNext()){
			IntConstraint cc=(IntConstraint)it.next();
			if(cc instanceof EntropicConstraint && !cc.isCompletelyInstantiated()){
				EntropicConstraint ec=(EntropicConstraint)cc;
				double tmp=ec.getLogNbAssignments(); // will be compiled here since look up
				if(tmp>log_new) {
					log_new=tmp;
					ret=ec;
				}
			}
		}
		// Unlike the minimum version, 0 is accepted as a candidate, so this check drops a best of
		// exactly 0.
		if(log_new==0){
			// all instantiated, by convention
			ret=null;
		}
		return ret;
	}

	/**
	 * compute an effective log-log cardinality of the problem
	 * computed as the log-density of each constraint
	 * summed over all EntropicConstraints
	 * @param ep
	 * @return sum of the log-densities of all entropic constraints
	 */
	public static double getLogDensity(EntropicProblem ep) {
		double ld=0;
		Iterator it=ep.getIntConstraintIterator();
		while(it.hasNext()){
			IntConstraint cc=(IntConstraint)it.next();
			if(cc instanceof EntropicConstraint){
				EntropicConstraint ec=(EntropicConstraint)cc;
				double tmp=ec.getLogDensity(false); // will be compiled here since look up
				ld+=tmp;
				// The sum is done before the check, so a NaN in one constraint is reported with
				// that constraint's text.
				if(Double.isNaN(tmp)){
					ec.getLogDensity(false);
					throw new Error("(EntropicHeuristic) density not a number with +d = " + tmp + " and ec = "+ec.pretty());
				}
			}
		}
		if(Double.isNaN(ld))
			throw new Error("(EntropicHeuristic) density not a number");
		return ld;
	}


}
