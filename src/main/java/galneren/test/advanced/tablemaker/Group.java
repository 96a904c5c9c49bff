package galneren.test.advanced.tablemaker;

import choco.AbstractProblem;
import choco.integer.IntVar;

import java.util.ArrayList;
import java.util.List;

/**
 * the slot variable that will be assigned a integer representing the group number.
 * Groups are enumerated per day. 
 */



public class Group {
	
	/** day and index of the group */
	int day;
	int index;
	/** size of the group */
	int size;
	/** counter of the number of group per day, per dimension and per dimension value.
	 * counters.get(d).get(v) returns the number of participants in 
	 * the group having value v for dimension d */
	List<List<Counter>> counters;
	
	/**
	 * Display the assignment of the group.
	 */
	public void showSolution(PersonVar[] pv, SimpleOutput output) {
		// Nothing is built when no output sink is given, so callers may pass null to skip display.
		if(output == null) return;
		String msg = "\tG"+index+": ";
		for(PersonVar p : pv){
			// Only persons whose group variable for this day holds this group's index are listed;
			// the variable must already be instantiated.
			if(p.groupVar[day].getVal()==index)
				msg += p.data + ",";
		}
		output.addMessage(msg);
	}
	
	/**
	 * Build the group records and add all the variables and constraints needed.
	 */
	public Group(int day, int ngr, int size, AbstractProblem problem){
		this.day = day; index = ngr; this.size = size;
		counters = new ArrayList<List<Counter>>();
		// One counter list is added per dimension even when empty, so counters.get(d.idx) lines up
		// with the dimension index.
		for(Dimension d : Dimension.allDimensions) {
			List<Counter> counter = new ArrayList<Counter>();
			counters.add(counter);
			// if diversity is 0, no variable is needed.
			int nv = d.getNbValues();
			// Counters are created only for positive diversity, but a counter gets a solver
			// variable only when diversity exceeds 1.
			if(d.diversity > 0) {
				for(int v=0;v<nv;v++){
					counter.add(new Counter(d,v,this, problem));
				}
			}
			
		}
	}
	
	/**
	 * Post the counters and the corresponding constraints.
	 */
	public void postConstraints(Dispatcher dispatcher) {
		AbstractProblem problem = dispatcher.problem;
		for(Dimension d : Dimension.allDimensions) {
			// Skipping diversity 0 or 1 matters: those counters have no variable, and for
			// diversity 0 the list is empty.
			if(d.diversity <= 1) continue;
			List<Counter> counter = counters.get(d.idx);
			for(Counter c : counter) {
				c.postConstraint(dispatcher);
			}
			int nv = d.getNbValues();
			// At most nv - diversity values may have a zero count, so at least diversity values
			// appear in the group; e.g. 4 values with diversity 3 allows one absent value.
			int occmax = nv-d.diversity;
			IntVar[] ioccmax = new IntVar[nv];
			for(int n=0;n<nv;n++){
				ioccmax[n] = counter.get(n).number;
			}
			// Limits how many counters equal 0 to occmax.
			problem.post(problem.occurenceMax(ioccmax, 0, problem.makeConstantIntVar(occmax)));
		}
		
		
	}
	
	/**
	 * Record for the number of participants having the value
	 * v for dimension d in a group by day<br>
	 * by example : number of male in group g at day d<br>
	 * 
	 */
	 public static class Counter {
		 /** dimension */
		Dimension dim;
		/** the value index for dimension */
		int value;
		/** the group this counter applies */
		Group group;
		/** the Choco variable */
		IntVar number;
		
		/**
		 * Build the counter and add the Choco variable
		 */
		public Counter(Dimension d, int val, Group grp, AbstractProblem problem) {
			dim = d;
			value = val;
			group = grp;
			if(d.diversity>1){
				// The count is bounded per value by the dimension's min and max for that value
				// index.
				number = problem.makeBoundIntVar("Count("+d.getValueName(val)+")@"+grp,d.getMin(val),d.getMax(val));
			}
		}
		
		/**
		 * Post the constraint linking groupVar to counter<br>
		 * The constraint relies on the Occurrence global constraint:
		 * Occurrence(groupVar[grp],{in the group that are matching the dimension value}, number)
		 * into the solver
		 */
		 public void postConstraint(Dispatcher dispatcher) {
			List<IntVar> vars = new ArrayList<IntVar>();
			for(PersonVar pv : dispatcher.pvars) {
				// Only persons whose property for this dimension equals this value take part in
				// the count.
				if(pv.data.properties[dim.idx]==value)
					vars.add(pv.groupVar[group.day]);
			}
			AbstractProblem problem = dispatcher.problem;
			problem.post(problem.occurrence(vars.toArray(new IntVar[vars.size()]),group.index, number));
			// Records how many persons hold this value overall, independent of the group.
			dim.setNumber(value, vars.size());
		}
	}
}
