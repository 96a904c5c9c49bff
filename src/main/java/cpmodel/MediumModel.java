/*
 * Models only the timeslot of each event, with 1-based values up to nDays*nHours. Unavailable
 * timeslots are removed, precedences are posted as strict order, and the number of events per
 * timeslot is capped at the room count. solve installs a heuristic, launches the search, and
 * prints up to ten solutions with per-timeslot counts, followed by the solution count, nodes and
 * time.
 */
package cpmodel;

import choco.ContradictionException;
import choco.Solver;
import choco.integer.IntDomainVar;
import choco.integer.search.AssignVar;
import choco.integer.search.DomOverDeg;
import choco.integer.search.IncreasingDomain;
import choco.integer.search.RandomIntValSelector;

import instance.Precedence;

import java.util.Arrays;

import galneren.domwdeg.DomOverWdeg;
import galneren.domwdeg.domwdegMAC.DWDAssignVar;
import galneren.impact.ImpactStrategie;
import galneren.impact.Iref;
import galneren.impact.impactMAC.IBSAssignVar;
import galneren.impact.impactMAC.IBSProblem;
import galneren.impact.impactMAC.ImpactBasedValSearch;
import galneren.impact.impactMAC.ImpactBasedVarSearch;

@SuppressWarnings("unchecked")
public class MediumModel extends PrimalModel {
	
	protected  IntDomainVar cstR[]; 

	public MediumModel(String nameIns) {
		super(nameIns);
		
	}

	@Override
	public void buildModel()  {
		super.buildModel();
		buildColoring(CONFLICTS);

		// MR is fixed to the room count, so no timeslot can hold more events than there are rooms.
		IntDomainVar maxRooms=pb.makeBoundIntVar("MR", ins.getNRooms(), ins.getNRooms());
		for (int i=0; i< nHours*nDays; i++) 
			pb.post(pb.occurenceMax(eventTime,i+1,maxRooms));                       // C 2 *hours*Days

	}
	
	
	
	@Override
	public void buildColoring(int coltype) {
		eventTime=new IntDomainVar[ins.getNEvents()];                           // V 1 *Events
		// create a domain value for each event from 1 to  nbHours
		for (int i=0;i<ins.getNEvents();i++)            
			eventTime[i]=pb.makeEnumIntVar("Et"+(i+1),1,nDays*nHours);
		postConflicts(coltype)  ;
		//  add the unavailability constraints
		for (int i=0;i<ins.getNEvents();i++) 
			for (int j=0;j<nDays*nHours;j++)
				if (!ins.eventIsCompatibleWithTimeslot(i, j))
					try {
						// Incompatible timeslot j is removed as value j+1. If the removal fails,
						// the initial model cannot be satisfied, and an Error is thrown.
						eventTime[i].remVal(j+1);
					} catch (ContradictionException e) {
						// no possible solution
						throw new Error("buildColoring: inconsistent initial model ??");               
					}
		
		//  add the precedence constraints
		 for (Precedence p : ins.eventPrecedences()) 
			 pb.post(pb.lt(eventTime[p.firstEvent], eventTime[p.secondEvent]));      // C 1 *Precedence
	}
	
	

	@Override
	public void solve() {
		super.solve();
		Solver s = pb.getSolver();
		setHeuristic();
		
		s.launch();
		int nbSol=0;
		// The printing loop runs unless feasibility is known to be FALSE.
		if (pb.isFeasible()!=Boolean.FALSE) {
			do {
				// Indexed by the 1-based timeslot value, so index 0 stays empty. Values up to 45
				// fit, which covers the 5-day, 9-hour grid used in main.
				int [] evtPerT=new int[46];
				for (int i=0; i<ins.getNEvents();i++) {
					System.out.println("event "+i +" : "+eventTime[i].getVal());
					evtPerT[eventTime[i].getVal()]++;
				}
			
				System.out.println(Arrays.toString(evtPerT));
				nbSol++;
			if (nbSol % 1000==0) System.out.println("bibi "+nbSol);
			} while ((nbSol<10) && (pb.nextSolution()));
		}
		else System.out.println("no solution");
		System.out.println("NB solution found "+pb.getSolver().getNbSolutions());
		
		int nodes = pb.getSolver().getSearchSolver().getNodeCount();
		System.out.println("Nodes: " + nodes + " "+ pb.getSolver().getSearchSolver().getTimeCount());

	}
	
	/**
	 * Only eventTime gets a goal. The default branch draws values at random with seed 0, so the
	 * same instance gives the same search from run to run.
	 */
	public void setHeuristic() {
		Solver s=pb.getSolver();
		s.generateSearchSolver(pb);
		if (heuristictype==Impact){
			restart = false;
			initialization=true;
			ImpactStrategie ibs;
			ibs = new Iref(pb, eventTime);
			((IBSProblem) pb).setIbs(ibs);
			if (initialization)  {
				long tps=System.currentTimeMillis();
				((IBSProblem) pb).initImpact(timelimit);
				inittime =(int) (System.currentTimeMillis()-tps);
				System.out.println("initialization time "+inittime);
			}
			s.attachGoal(new IBSAssignVar(new ImpactBasedVarSearch(eventTime, ibs), new ImpactBasedValSearch(ibs)));
		} else if (heuristictype==DomWDeg) {
			s.attachGoal(new DWDAssignVar(new DomOverWdeg(pb, eventTime), new IncreasingDomain()));
		} else {
			s.attachGoal(new AssignVar(new DomOverDeg(pb, eventTime), new RandomIntValSelector(0L)));
		} 
	}
	
	
	/**
	 * Runs one instance with 5 days of 9 hours under the Impact heuristic. nDays and nHours are
	 * set before buildModel because the model sizes depend on them.
	 */
	public static void main(String[] args) {
		MediumModel pm = new MediumModel("data/Track2/comp-2007-2-8.tim");
		pm.nDays=5;
		pm.nHours=9;
		pm.heuristictype=Impact;
		pm.buildModel();
		pm.solve();
		System.out.println(""+pm.getNode());

	}

}
