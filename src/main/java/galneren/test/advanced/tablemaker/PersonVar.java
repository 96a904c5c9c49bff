package galneren.test.advanced.tablemaker;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

/**
 * A person variable.
 * It is composed of the group variables (one by day to assign)
 * and an integer variable counting how many person he meets more than once during his stay.
 */


public class PersonVar {

	/** the 'business' person */
	Person data;
	/** the person uses his index in the array as an identifer to avoid overloading the objects! */
	int idx;
	/** the assignment variables : one for each day */
	IntDomainVar[] groupVar;
	/** meet[i][j] is true if person i and j are in the same group at least at one day
	 * it is the transitive closure of groupVar[] vars */
	IntDomainVar[][] meet;
	/** the number of people he meets in cliques bigger than 2*/
	IntDomainVar[] nbMeetings;
	
	public PersonVar(Person data,int[] ndgroups, int idx, AbstractProblem problem) {
		this.data = data; this.idx = idx;
		groupVar = new IntDomainVar[ndgroups.length];
		for(int d = 0; d < ndgroups.length; d++){
			// Group numbers run from 0 to ndgroups[d]-1, matching the per-day group index.
			groupVar[d] = problem.makeEnumIntVar(data+"@"+d, 0, ndgroups[d]-1);
		}
	}
	
	public void prepareMeetingArrays(int ndays, int npers, AbstractProblem problem) {
		// Only the arrays are allocated here; their entries stay null until filled elsewhere.
		meet = new IntDomainVar[ndays][npers];
		nbMeetings = new IntDomainVar[npers];
	}
	
	/**
	 * Reads the table counting the number of different persons this person meets.
	 * Only meetings in groups bigger than 2 is considered
	 * @return the number of different persons this person meets
	 */
	public int countFriends(PersonVar[] lpers, SimpleOutput output){
		int n=0;
		String msg = "";
		if(output!=null)
			msg += "######### "+data+" meets: ";
		// Needs nbMeetings filled and instantiated; a person's own entry is skipped so it never
		// counts itself.
		for(int p=0; p<nbMeetings.length; p++){
			if(p!=idx && nbMeetings[p].getVal()>0){
				n++;
				if(output!=null){
					msg += lpers[p].data + ", ";
				}
			}
		}
		if(output!=null) output.addMessage(msg);
		return n;
	}
	
}
