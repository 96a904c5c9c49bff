/*
 * Builds a timetabling constraint model that decides each event's timeslot, room and combined
 * cell, and then searches it with Choco. buildModel adds the colouring and allocation parts and an
 * allDifferent over event, and ModelChannel ties event, eventRoom and eventTime together for each
 * event. The two matching builders add per-timeslot room variables, linked to event through
 * SimpleInverse and counted with GlobalCardinalityVar. solve runs the superclass's solve first,
 * then setHeuristic, then launch, because the goals must be attached to the search solver that
 * setHeuristic generates.
 */
package cpmodel;

import choco.Propagator;
import choco.Solver;
import choco.global.matching.GlobalCardinalityVar;
import choco.integer.IntDomainVar;
import choco.integer.search.AssignVar;
import choco.integer.search.DomOverDeg;
import choco.integer.search.IncreasingDomain;
import choco.integer.search.MinDomain;

import cpmodel.constraints.ModelChannel;
import cpmodel.constraints.SimpleInverse;

import instance.TimetablingInstance;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;

import galneren.domwdeg.DWDPlugin;
import galneren.domwdeg.DomOverWdeg;
import galneren.domwdeg.domwdegMAC.DWDAssignVar;
import galneren.impact.ImpactStrategie;
import galneren.impact.Iref;
import galneren.impact.impactMAC.IBSAssignVar;
import galneren.impact.impactMAC.IBSProblem;
import galneren.impact.impactMAC.ImpactBasedValSearch;
import galneren.impact.impactMAC.ImpactBasedVarSearch;

import tools.InstanceReader;

@SuppressWarnings("unchecked")
public class HeavyModel extends PrimalModel {

	
	protected  IntDomainVar cardTime[]; 
	protected  IntDomainVar availableSpace[];
	protected  IntDomainVar bik[][];
	protected  IntDomainVar roomEvent[][];

	public HeavyModel(String nameIns) {
		super(nameIns);

	}

	/**
	 * nHours and nDays must already be set, because timetable gets one row per timeslot and one
	 * column per room. A missing file is rethrown as an unchecked exception.
	 */
	public void init(String name) {
		this.name = name;
		InstanceReader csr = null;
		try {
			csr = new InstanceReader(new FileInputStream(name));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		ins = csr.getInstance();
		ins.setName(name);
		timetable = new int[nHours * nDays][ins.getNRooms()];
		solution = new int[ins.getNEvents()];
	}

	@Override
	public void postConflicts(int coltype) {
		// With DomWDeg, conflicts are posted as one binary neq per pair of events that share
		// students, and the i<j loops visit each pair once. For example, if events 0-1 and 1-2
		// share students, two constraints are posted. Every other case is handled by the
		// superclass.
		if ((heuristictype == DomWDeg) && (coltype==CONFLICTS || coltype ==R_ALLDIFF)) {
			for (int i = 0; i < ins.getNEvents() - 1; i++) {
				for (int j = i + 1; j < ins.getNEvents(); j++) {
					if (ins.eventsShareStudents(i, j))
						pb.post(pb.neq(eventTime[i], eventTime[j]));
				}
			}
		} else super.postConflicts(coltype);
	}
	
	
	public void buildMacthing2() {  // Node matching model
		IntDomainVar roomEvent[][]= new IntDomainVar[nDays*nHours][ins.getNRooms()];
		for (int i = 0; i < nDays*nHours; i++)
			for (int j = 0; j < ins.getNRooms(); j++){
				// Value 0 means the cell holds no event, and value k+1 means event k.
				// SimpleInverse pairs value k+1 with event[k] taking the 1-based cell number
				// j+1+i*nRooms. With 10 rooms, timeslot 2 and room 3, that cell is 24.
				roomEvent[i][j]=pb.makeEnumIntVar("Re"+i+" "+j, 0, ins.getNEvents());
				// link roomEvent[i][j] and event[k]  with SimpleInverse Constraint 
				for(int k=0;k<ins.getNEvents(); k++) {
					pb.post(new SimpleInverse(roomEvent[i][j], k+1, event[k], j+1+i*ins.getNRooms()));
				}
			}
		cardTime= new IntDomainVar[nDays*nHours];
		availableSpace= new IntDomainVar[nDays*nHours];
		for (int i = 0; i < nDays*nHours; i++){
			// cardTime[i] in [0..nRooms]
			cardTime[i]= 	pb.makeBoundIntVar("Ct"+i, 0, ins.getNRooms());
			// availableSpace[i] in [0..nRooms]
			availableSpace[i]= 	pb.makeBoundIntVar("Avs"+i, 0, ins.getNRooms());
			// Timeslot values are 1-based, so cardTime[i] counts the events placed in timeslot
			// i+1.
			pb.post(pb.occurrence(eventTime, i+1, cardTime[i])); 
			// With 10 rooms and 7 events in the timeslot, availableSpace is 3.
			pb.post(pb.eq(availableSpace[i], pb.minus(ins.getNRooms(),cardTime[i])));
		}
		// b_ik in [0,1]
		IntDomainVar bik[][]= new IntDomainVar[ins.getNEvents()][nDays*nHours];
		// bik gets a 0/1 domain and a channeling constraint only when the event can still take
		// that timeslot. Otherwise it is fixed to 0 and no constraint is posted.
		for (int i = 0; i < nDays*nHours; i++)
			for (int j = 0; j < ins.getNEvents(); j++) 
				if (eventTime[j].canBeInstantiatedTo(i+1)) {
					bik[j][i]=pb.makeEnumIntVar("b_"+i+","+j, 0, 1);
					// bik=1 <=> eventTime[j] = i+1
					pb.post(pb.boolChanneling(bik[j][i], eventTime[j], i+1));
				}
				else bik[j][i]=pb.makeEnumIntVar("b_"+i+","+j, 0, 0);
	
		// occ[0] bounds how often value 0 (an empty room) appears in the timeslot's row. occ[j+1]
		// is bik, so event j fills exactly one room of the timeslot when it is scheduled there,
		// and no room when it is not.
		for (int i = 0; i < nDays*nHours; i++){
			IntDomainVar[] occ= new IntDomainVar[ins.getNEvents()+1];
			occ[0]= availableSpace[i];
			for (int j = 0; j < ins.getNEvents(); j++) 
				occ[j+1]= bik[j][i];
			pb.post(new GlobalCardinalityVar(roomEvent[i], 0, ins.getNEvents(), occ));
		}
	}
	
	public void buildMacthing() {  // Node matching model
		IntDomainVar roomEvent[][]= new IntDomainVar[nDays*nHours][ins.getNRooms()];
		for (int i = 0; i < nDays*nHours; i++)
			for (int j = 0; j < ins.getNRooms(); j++){
				roomEvent[i][j]=pb.makeEnumIntVar("Re"+i+" "+j, 0, ins.getNEvents());
				// link roomEvent[i][j] and event[k]  with SimpleInverse Constraint 
				for(int k=0;k<ins.getNEvents(); k++) {
					pb.post(new SimpleInverse(roomEvent[i][j], k+1, event[k], j+1+i*ins.getNRooms()));
				}
			}
		// b_ik in [0,1]
		IntDomainVar bik[][]= new IntDomainVar[ins.getNEvents()][nDays*nHours];
		for (int i = 0; i < nDays*nHours; i++)
			for (int j = 0; j < ins.getNEvents(); j++) 
				if (eventTime[j].canBeInstantiatedTo(i+1)) {
					bik[j][i]=pb.makeEnumIntVar("b_"+i+","+j, 0, 1);
					pb.post(pb.boolChanneling(bik[j][i], eventTime[j], i+1));
				}
				else bik[j][i]=pb.makeEnumIntVar("b_"+i+","+j, 0, 0);
		for (int i = 0; i < nDays*nHours; i++){
			IntDomainVar[] occ= new IntDomainVar[ins.getNEvents()+1];
			// Here the count of empty rooms is a fresh variable in [0, nRooms] and is not tied to
			// cardTime.
			occ[0]=pb.makeBoundIntVar("nom", 0, ins.getNRooms());
			for (int j = 0; j < ins.getNEvents(); j++) 
				occ[j+1]= bik[j][i];
			pb.post(new GlobalCardinalityVar(roomEvent[i], 0, ins.getNEvents(), occ));
		}
	}

	/**
	 * The search solver is generated before any goal is attached. The timeslot goal is attached
	 * first and the room goal is added after it, so every event's time is assigned before any
	 * room. The Impact branch requires pb to be an IBSProblem.
	 */
	public void setHeuristic() {
		Solver s=pb.getSolver();
		s.generateSearchSolver(pb);
		if (heuristictype==Impact){
			restart = false;
			initialization=false;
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
			s.addGoal(new AssignVar(new MinDomain(pb, eventRoom), new IncreasingDomain()));
		} else if (heuristictype==DomWDeg) {
			s.attachGoal(new DWDAssignVar(new DomOverWdeg(pb, eventTime), new IncreasingDomain()));
			s.addGoal(new DWDAssignVar(new DomOverWdeg(pb, eventRoom), new IncreasingDomain()));
		} else {
			s.attachGoal(new AssignVar(new DomOverDeg(pb, eventTime), new IncreasingDomain()));
			s.addGoal(new AssignVar(new MinDomain(pb, eventRoom), new IncreasingDomain()));
		} 
	}


	@Override
	public void solve() {
		super.solve();
		Solver s = pb.getSolver();
		setHeuristic();
		
		s.launch();
	}

	/**
	 * Lists each integer constraint with its weighted degree. Under DomWDeg every constraint's
	 * plugin is cast to DWDPlugin.
	 */
	public void seeWeights() {
		if (heuristictype==DomWDeg) {
			Iterator it = pb.getIntConstraintIterator();
			while (it.hasNext()) {
				Propagator c=(Propagator)it.next();
				DWDPlugin plug = (DWDPlugin)c.getPlugIn();
				System.out.println(c+" : "+plug.getWdeg());

			}
		}
	}

	@Override
	public void buildModel() {
		super.buildModel();
		buildColoring(CONFLICTS);
		buildAllocation();
		// allDifferent on event keeps two events out of the same timeslot-room cell.
		pb.post(pb.allDifferent(event));
		for (int i=0; i< ins.getNEvents(); i++) 
			pb.post(new ModelChannel(event[i],eventRoom[i],eventTime[i],ins.getNRooms(),TimetablingInstance.N_TIMESLOTS));
	}

}
