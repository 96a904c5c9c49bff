/*
 * Decides timeslots with a lighter model and assigns rooms afterwards by a separate matching for
 * each timeslot. The search picks times under one of several heuristics. allocateRooms then tries
 * to match each timeslot's events to rooms. When a timeslot fails, explain shrinks its events to a
 * small conflicting subset, and a NotAllEqual cut stops them from sharing a timeslot again. solve
 * repeats this against the solver's next solution until rooms fit or the search ends, and
 * checkSolution writes the result and runs the checker.
 */
package cpmodel;

import choco.Solver;
import choco.integer.IntDomainVar;

import cpmodel.constraints.NotAllEqual;
import cpmodel.heuristics.MyValueSelector;
import cpmodel.heuristics.WeightedDomOverDeg;

import instance.TimetablingInstance;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import localsearch.graphalgos.matchings.Matching;
import localsearch.graphalgos.matchings.Node;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.HardSolver;
import localsearch.solvers.complete.SearchLoop;

import galneren.impact.ImpactStrategie;
import galneren.impact.Iref;
import galneren.impact.impactMAC.IBSProblem;
import galneren.impact.impactMAC.IBSSolver;
import galneren.impact.impactMAC.ImpactBasedValSearch;
import galneren.impact.impactMAC.ImpactBasedVarSearch;

@SuppressWarnings("unchecked")
public class LightModel extends PrimalModel {

	/**
	 * Set by solve; true only when a time assignment also received a full room allocation.
	 */
	public boolean isFeasible =false; 

	/**
	 * Integer.MAX_VALUE means no soft cost is known, and checkSolution then passes -1 to the
	 * checker.
	 */
	protected int softCost =Integer.MAX_VALUE;

	public class SortableVar {
		public int value;
		public IntDomainVar X;
		public SortableVar(IntDomainVar x_,int v_) {
			X=x_;
			value=v_;
		}
	}

	/**
	 * Orders SortableVar objects by ascending value, and ties compare as 0.
	 */
	public class EventComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			int rvalue=0;
			SortableVar s1 = (SortableVar) o1;
			SortableVar s2 = (SortableVar) o2;
			if (s1.value<s2.value) rvalue=-1;
			else if (s1.value>s2.value) rvalue =1;
			return rvalue;
		}
	}

	protected SortableVar SortedEvents[];
	protected int roomSizes[];
	/**
	 * Holds, per timeslot, the number of events packed into the timetable row. After a failed
	 * matching it holds the size of the conflict explain found.
	 */
	protected int usedRooms[];

	protected AbstractSolver local;
	protected Matching explainMatching;

	/**
	 * One matching per timeslot, created on first use and reinitialised on later calls so it can
	 * be reused.
	 */
	protected Matching[] malgo;





	public LightModel(String name,int inittype) {
		super(name);
		// load  and init the instance 
		local=new HardSolver(name,0);

		heuristictype=inittype;
		// fill the parameter of the solver
		fastinit();


	}

	public LightModel(TimetablingInstance ins_,AbstractSolver s,int inittype) {
		super(ins_);
		local=s;
		heuristictype=inittype;
		fastinit();
	}


	/**
	 * The arrays are sized nHours*nDays, so both values must be set before this runs.
	 */
	public void fastinit() {
		usedRooms=new int[nHours*nDays];
		// fill the parameter of the solver
		nIterations=0;
		nNogoods=0;
		malgo=new Matching[nHours*nDays];
	}


	public String toString() {
		switch(heuristictype) {
		case DODLEX: return "dom/deg + lex          ";
		case DODCON: return "dom/deg + contention   ";
		case CONLEX: return "contention + lex       ";
		case CONCON: return "contention + contention";
		case CODLEX: return "contention/deg + lex       ";
		case CODCON: return "contention/deg + contention";
		case DomWDeg: return "DomWdeg + lex              "; 
		case Impact: return "Impact                     "; 
		}
		return "model type unknown";
	}

	/**
	 * The bound variable MR is fixed to the room count. With 10 rooms, no timeslot can receive
	 * more than 10 events. This is a necessary condition only, because room suitability is checked
	 * later by the matching.
	 */
	public void buildModel(int constrainttype) {
		super.buildModel();
		buildColoring(constrainttype);

		// add the constraints
		// domain reduction
		IntDomainVar maxRooms=pb.makeBoundIntVar("MR", ins.getNRooms(), ins.getNRooms());

		for (int i=0; i< nHours*nDays; i++) 
			pb.post(pb.occurenceMax(eventTime,i+1,maxRooms));

	}

	/**
	 * super.solve() runs first, and the selectors are then installed on the solver it leaves in
	 * pb. For the six dom/deg and contention variants, the value selector reads the variable
	 * selector's timeContention. It also gets neighbour counts and student-sharing edges when
	 * colorct is present. DomWDeg throws an Error here.
	 */
	public void setParameters(int discrepancy) {
		super.solve();
		Solver s=pb.getSolver();
		inittime=0;
		if ((heuristictype!=Impact) && (heuristictype!=DomWDeg)) {
			// Wdeg heuristic 
			this.restart=false;
			WeightedDomOverDeg varo = new WeightedDomOverDeg(eventTime,ins.getNEvents(),nDays*nHours,ins.getNRooms());
			MyValueSelector valo = new MyValueSelector(varo.timeContention);
			if (colorct!=null){
				varo.initvgraph();
				for (int i=0;i<eventTime.length;i++) {   // init the feasibility number
					varo.setNbNeigbhours(i, colorct.getNbN(i));
				}
				for (int i = 0; i < ins.getNEvents()-1; i++) 	 // add all links of the graph
					for (int j = i+1; j < ins.getNEvents(); j++) 
						if (ins.eventsShareStudents(i, j)) 
							varo.addNeigbhours(i, j);
			}
			switch (heuristictype) {
			case DODLEX :
				varo.setDod(); valo.setLex(); break;
			case DODCON :
				varo.setDod(); valo.setCon(); break;
			case CONLEX :
				varo.setCon(); valo.setLex(); break;
			case CONCON :
				varo.setCon(); valo.setCon(); break;
			case CODLEX :
				varo.setCod(); valo.setLex(); break;
			case CODCON :
				varo.setCod(); valo.setCon(); break;
			default: throw new Error("heuristic "+heuristictype+" unknown");
			}
			s.setVarSelector(varo);	
			s.setValSelector(valo);
		} else if (heuristictype==Impact) {
			// impact heuristic 
			initialization=true;
			restart=true;
			setAndInitializeImpact(discrepancy);
		} else if (heuristictype==DomWDeg) {
			// Wdeg heuristic 
			throw new Error ("domWdeg is still to do");
			
		}

	}

	public void setParameters() {
		// 45 acts as "no limit": only values below 45 switch on limited discrepancy search.
		setParameters(45);
	}

	public void setAndInitializeImpact()  {
		setAndInitializeImpact(45);

	}

	/**
	 * The impact strategy is built only once. Later calls only update the LDS bound, for example a
	 * discrepancy of 3 gives LDS 3. The time spent initialising impacts is stored in inittime, and
	 * solve subtracts it from the restart budget.
	 */
	public void setAndInitializeImpact(int discrepency) {
		Solver s=pb.getSolver();
		if (((IBSProblem) pb).getIbs()==null){
			ImpactStrategie ibs = new Iref(pb, eventTime);
			((IBSProblem) pb).setIbs(ibs);
			if (discrepency<45)
				((IBSSolver) s).setLDS(discrepency);
			s.setVarIntSelector(new ImpactBasedVarSearch(eventTime, ibs));
			s.setValIntSelector(new ImpactBasedValSearch(ibs));
			if (initialization)  {
				long tps=System.currentTimeMillis();
				((IBSProblem) pb).initImpact(timelimit);
				inittime =(int) (System.currentTimeMillis()-tps);
			}
		}  else	if (discrepency<45)
			((IBSSolver) pb.getSolver()).setLDS(discrepency);
	}




	/**
	 * test if the conflict cannot be satisfied
	 * @param conflict array of events
	 * @return  number of events involved in the conflict
	 */
	public int explain(int[] conflict) {
		// When explain returns, the first _size entries of conflict are the events it kept.
		int _size=0;
		boolean not_in_conflict=true;
		int oldsize; 
		if (explainMatching==null)
			explainMatching=new Matching(local.space);
		else explainMatching.reinit();
		Matching m=explainMatching;
		// Each round adds events in array order until the matching fails. In the first round, if
		// the fourth event causes the failure, _size becomes 4. That event is swapped to index 0,
		// removeInterval is called over positions 0 to 2, and _size is reset to 1. A round stops
		// the search when the first event it adds already makes the matching fail.
		while ((_size==0) || ((not_in_conflict)&& (m.solve()))) {
			oldsize= _size;
			do { 
				m.addEvent(conflict[_size++]);
			}	
			while (m.solve());
			if (_size-1>oldsize)
			{	int aux=conflict[_size-1];
			conflict[_size-1]=conflict[oldsize];
			conflict[oldsize]=aux;
			m.removeInterval(oldsize,_size-2);
			}
			else {	
				not_in_conflict=false;
			}
			_size=oldsize+1;
		}

		return _size;

	}

	/**
	 * set the timetable correctly
	 * @return true it is possible
	 */
	public boolean allocateRooms() {
		// fill the timetable
		for (int i=0;i<nHours*nDays;i++) {
			usedRooms[i]=0;
			for (int j=0;j<ins.getNRooms();j++) {
				timetable[i][j]=-1;
			}
		}
		for (int i=0;i<ins.getNEvents();i++) {
			solution[i]=-1;
			int j =eventTime[i].getVal()-1;
			timetable[j][usedRooms[j]++]=i;
		}
		boolean canAllocate=true;
		for (int i=0;i<nHours*nDays;i++) {
			if (malgo[i]==null) 
				malgo[i]=new Matching(local.space);
			else 
				malgo[i].reinit();
			for (int j=0;j<usedRooms[i];j++) {
				malgo[i].addEvent(timetable[i][j]);
			}
			if (malgo[i].solve()) {
				// the packed entries go, each event is then written at its matched room only
				Arrays.fill(timetable[i], -1);
				for (int j=0;j<malgo[i].getLeftSize();j++) {
					int event_ = ((Node) malgo[i].getLeft().get(j)).getRef();
					int room_ = ((Node) malgo[i].getLeft().get(j)).getMatchNode();
					timetable[i][room_]=event_;
					solution[event_]=room_;
				}
			} 
			else  {
				// explain reorders the row in place, so its first usedRooms[i] entries form the
				// conflict. The loop carries on through the remaining timeslots, so a single pass
				// can post several cuts.
				canAllocate=false;
				usedRooms[i]=explain(timetable[i]);
				IntDomainVar conflictingEvents[]=new IntDomainVar[usedRooms[i]];
				for (int j=0;j<usedRooms[i];j++) 
					conflictingEvents[j]=eventTime[timetable[i][j]];
				nNogoods++;
				pb.postCut(new NotAllEqual(conflictingEvents));
			}
		}
		return canAllocate;
	}



	/**
	 * setParameters must run first, because it installs the heuristics and decides whether the
	 * restart policy is used.
	 */
	public void solve() {
		// attach all Choco Domain and potential domain reduction constraint
		setParameters(); 
		Boolean found;
		if (restart) {
			// restart policy 
			restartpol=new RestartPolicy(pb,timelimit-inittime);
			found = restartpol.restartSolve();

		}
		else { 
			found = pb.solve();
		}
		// iterate while no room allocation is feasible; null is a timeout, FALSE no more solution
		
		while ((found == Boolean.TRUE)  && (!allocateRooms())) {
			// iterate the solver
			nIterations++;
			found = pb.nextSolution();
		}
		
		isFeasible = found == Boolean.TRUE;
	}

	/**
	 * check the best solution
	 */
	public void checkSolution() {
		SearchLoop.searchLoopTrace=true;
		try {
			// Drops the last four characters of the instance name, so "x.tim" becomes "x". The
			// solution file is written next to the instance.
			String noutput=name.substring(0, name.length()-4);
			BufferedWriter bw = new BufferedWriter(new FileWriter (new File(noutput+".sln")));
			for (int i=0;i<ins.getNEvents();i++) {
				int t=eventTime[i].getVal()-1;
				// Each line holds the event's 0-based timeslot and its room.
				bw.write(t+" "+solution[i]);
				bw.newLine();
			}
			bw.flush();
			bw.close();
			if (softCost==Integer.MAX_VALUE)
				AbstractSolver.runCheckerFromJava(noutput,-1);
			else AbstractSolver.runCheckerFromJava(noutput,softCost);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}



}
