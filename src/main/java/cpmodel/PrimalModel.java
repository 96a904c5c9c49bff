/*
 * Builds a Choco constraint model for a course timetabling instance. Each event gets a timeslot
 * variable, and for room allocation it also gets a room variable and a combined slot-room
 * variable. Construction reads or receives an instance and sizes arrays for a fixed week of 5 days
 * by 9 hours. buildModel must then create the problem object, which buildColoring, postConflicts
 * and buildAllocation fill with variables and constraints. Elapsed time counts from construction,
 * and solve hands the solver whatever part of the time limit remains. The print, check and getNode
 * methods read variable values and search statistics once a search has run.
 */
package cpmodel;

import choco.ContradictionException;
import choco.Problem;
import choco.Solver;
import choco.integer.IntDomainVar;
import choco.integer.search.AssignVar;
import choco.integer.search.DomOverDeg;
import choco.integer.search.IncreasingDomain;
import choco.integer.search.MinDomain;

import cpmodel.chocoext.TimeTablingProblem;
import cpmodel.constraints.Colouring;

import instance.Precedence;
import instance.TimetablingInstance;
import instance.clique.CompoundClique;
import instance.clique.MaxCliqueFinder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.BitSet;

import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.SearchLoop;

import galneren.domwdeg.domwdegMAC.DWDProblem;
import galneren.impact.impactMAC.IBSProblem;

import tools.InstanceReader;

import util.IntSet;

/**
 * Holds the model state its subclasses share; the heuristic and colouring variants are chosen
 * through the int constants below.
 */
public abstract class PrimalModel  {

	protected int nIterations;
	protected int nNogoods;
	
	/**
	 * Values for heuristictype; buildModel tests only DomWDeg and Impact, and every other value
	 * gives a TimeTablingProblem.
	 */
	public static final int DODLEX = 0;
	public static final int DODCON = 1;
	public static final int CONLEX = 2;
	public static final int CONCON = 3;
	public static final int CODLEX = 4;
	public static final int CODCON = 5;
	public static final int DomWDeg = 6;
	public static final int Impact = 7;
	/**
	 * Values for the coltype argument of buildColoring and postConflicts; they reuse the numbers
	 * of the heuristic constants but are read in a different place.
	 */
	public static final int CONFLICTS = 0;
	public static final int R_CONFLCT = 1;
	public static final int R_ALLDIFF = 2;
	public static final int A_ALLDIFF = 3;

	public int heuristictype = 0;
	
	protected boolean initialization = false;	
	protected int inittime;
	
	protected int startTime;
	protected boolean restart = false;
	protected RestartPolicy restartpol;
	
	/**
	 * Milliseconds measured from startTime, so time spent reading the instance and building the
	 * model counts against it.
	 */
	protected int timelimit = 300000;

	protected TimetablingInstance ins;
	protected int nDays, nHours;
	protected String name;
	
	protected Problem pb;
	protected IntDomainVar[] event, eventRoom;
	protected IntDomainVar[] eventTime;
	protected int[][] timetable;
	
	protected int[] solution;
	protected Colouring colorct;
	
	public PrimalModel () {
		this("noname");
	}
	
	public PrimalModel(String fileName) {
		// Truncated to int; the difference with a later truncated reading still gives the elapsed
		// time, because int subtraction wraps around.
		startTime = (int) System.currentTimeMillis();
		InstanceReader reader = null;
		try {
			// A missing file is rethrown unchecked, so the constructor declares no checked
			// exception.
			reader = new InstanceReader(new FileInputStream(fileName));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		ins = reader.getInstance();
		ins.setName(fileName);
		init(ins);
	}
	
	public PrimalModel(TimetablingInstance ins) {
		startTime = (int) System.currentTimeMillis();
		this.ins = ins;
		init(ins);
	}
	
	public void init(TimetablingInstance ins) {
		// Fixes the week at 45 timeslots; calling setNDays or setNHours later changes later
		// variable domains but not the arrays sized here.
		nDays = 5;
		nHours = 9;
		name = ins.getName();
		timetable = new int[nHours*nDays][ins.getNRooms()];
		solution = new int[ins.getNEvents()];
	}
	
	public Problem getChocoProblem() {
		return pb;
	}
	
	public IntDomainVar[] getEventTime() {
		return eventTime;
	}
	
	/**
	 * Must run before any build or post method, since they all add to pb, and heuristictype must
	 * be set before it because it picks the problem class.
	 */
	public void buildModel() {
		if (heuristictype == DomWDeg)
			pb = new DWDProblem();
		else if (heuristictype == Impact)
			pb = new IBSProblem();
		else
			pb = new TimeTablingProblem();
	}
	
	public void solve () {
		System.out.println("start solve nbc: "+pb.getNbIntConstraints()+" nbv: "+pb.getNbIntVars()+" Tused:" + 
				((int) System.currentTimeMillis() - startTime) + " ms "+" Tleft: "+(timelimit-((int) System.currentTimeMillis() - startTime)));
		// Passes only the remaining budget; for example, with the default 300000 ms and 12000 ms
		// already used, the solver gets 288000 ms.
		pb.getSolver().setTimeLimit(timelimit-((int) System.currentTimeMillis() - startTime));
	}
	
	public void setTimeLimit(int t) {
		timelimit = t;
	}
	
	public void postConflicts(int coltype) {
		// Every type except A_ALLDIFF first gets one colouring constraint that forbids equal
		// timeslots for events sharing students.
		if (coltype != A_ALLDIFF) {
			colorct = new Colouring(eventTime);
			for (int i=0; i<ins.getNEvents()-1; i++) {
				for (int j=i+1; j<ins.getNEvents(); j++) {
					if (ins.eventsShareStudents(i, j))
						colorct.setIncomp(i, j);
				}
			}
			pb.post(colorct);
		}
		if (coltype == R_CONFLCT) { // conflicts including room conflicts
			// For R_CONFLCT this second colouring, which adds room conflicts, is posted on top of
			// the first one, and colorct is left pointing at it.
			colorct = new Colouring(eventTime);
			for (int i=0; i<ins.getNEvents()-1; i++) {
				for (int j=i+1; j<ins.getNEvents(); j++) {
					if (ins.eventsShareStudents(i, j) || ins.isRoomConflictBetweenEvents(i, j))
						colorct.setIncomp(i, j);
				}
			}
			pb.post(colorct);
		} else if (coltype == A_ALLDIFF) { // conflicts with cliques + max alldiff
			// Cliques of the conflict graph get bound all-different constraints instead of
			// pairwise colouring; each scope is filled in increasing event index order from the
			// clique's bit set.
			MaxCliqueFinder mc = new MaxCliqueFinder(ins);
			mc.findCliques(true);
			CompoundClique[] cliques = mc.getCliques();
			int i, n;
			for (CompoundClique clique : cliques) {
				BitSet nodes = clique.retrieveNodes();
				IntDomainVar[] scope = new IntDomainVar[clique.getSize()];
				i = 0;
				for (n = nodes.nextSetBit(0); n > -1; n = nodes.nextSetBit(n+1))
					scope[i++] = eventTime[n];
				pb.post(pb.boundAllDifferent(scope, true));
			}
		} else if (coltype == R_ALLDIFF) { // conflicts + alldiff on events of critical rooms
			MaxCliqueFinder mc = new MaxCliqueFinder(ins);
			IntSet criticalRooms = mc.getCriticalRooms();
			for (int i=criticalRooms.first(); i>-1; i=criticalRooms.next(i)) {
				IntSet criticalEvents = mc.getEvents(i);
				// A room with a single event gets no all-different, which would constrain nothing.
				if (criticalEvents.size() > 1) {
					IntDomainVar[] scope = new IntDomainVar[criticalEvents.size()];
					int j, k = 0;
					for (j=criticalEvents.first(); j>-1; j=criticalEvents.next(j))
						scope[k++] = eventTime[j];
					pb.post(pb.boundAllDifferent(scope, true));
				}
			}
		}
	}
		
	public void buildColoring(int coltype) {
		eventTime = new IntDomainVar[ins.getNEvents()];
		for (int i=0; i<ins.getNEvents(); i++)
			eventTime[i] = pb.makeEnumIntVar("Et"+(i+1), 1, nDays*nHours);
		
		// Conflicts are posted before the domains are pruned, so the removals below propagate
		// through them.
		postConflicts(coltype);
		
		//  remove values for non compatible timeslots
		for (int i=0; i<ins.getNEvents(); i++)
			for (int j=0; j<nDays*nHours; j++) {
				if (!ins.eventIsCompatibleWithTimeslot(i, j))
					try {
						// Timeslot j is zero-based, hence j+1; a contradiction means the pruning
						// emptied a domain, which is treated as fatal.
						eventTime[i].remVal(j+1);
					} catch (ContradictionException e) {
						throw new Error("buildColoring: inconsistent initial model ??");
					}
			}
		//  precedence constraints
		for (Precedence p : ins.eventPrecedences())
			pb.post(pb.lt(eventTime[p.firstEvent], eventTime[p.secondEvent]));
	}
		
	public void buildAllocation() {
		eventRoom = new IntDomainVar[ins.getNEvents()];
		event = new IntDomainVar[ins.getNEvents()];
		for (int i=0; i<ins.getNEvents(); i++) {
			// Combined slot-room value; checkSolution recovers the room as (value-1) modulo the
			// room count, so with 10 rooms the value 23 gives room 2.
			event[i] = pb.makeEnumIntVar("E"+(i+1), 1, ins.getNRooms()*nDays*nHours);				
			eventRoom[i] = pb.makeEnumIntVar("Er"+(i+1), 1, ins.getNRooms());
		}

		// remove values for non available rooms
		for (int i=0; i<ins.getNEvents(); i++) {
			for (int j=0; j<ins.getNRooms(); j++) {
				if (!ins.isRoomAvailableForEvent(i, j))
					try {
						// Rooms are zero-based in the instance and one-based in the variable.
						eventRoom[i].remVal(j+1);
					} catch (ContradictionException e) {
						throw new Error("buildallocation: inconsistent initial model ??");
					}
			}
		}
	}
	
	public void printColoring() {
		for (int i=0; i<nDays; i++) {
			for (int j=0; j<nHours; j++) {
				for (int k=0; k<ins.getNEvents(); k++)
					if (eventTime[k].getVal() == i*nHours+j+1) System.out.print(k+" ");
				System.out.println();
			}
			System.out.println();
		}
		System.out.println();
		System.out.println("isFeas: "+pb.isFeasible());
		System.out.println("nbNode: "+pb.getSolver().getSearchSolver().getNodeCount());
		System.out.println("time: "+pb.getSolver().getSearchSolver().getTimeCount());
	}

	public void printFullTimetable() {
		System.out.println("feasible: "+pb.isFeasible());
		if (pb.isFeasible()) {
			int k;
			// This local array shadows the field; cell hour*(nDays*rooms)+day*rooms+room holds an
			// event index, or -1 when empty.
			int[] timetable = new int[nHours*nDays*ins.getNRooms()];
			for (int i=0; i<nHours*nDays*ins.getNRooms(); i++)
				timetable[i] = -1;
			for (int i=0; i<ins.getNEvents(); i++) {
				// Slot value 12 with 9 hours gives hour 2 and day 1; with 10 rooms and room value
				// 4, the cell is 2*50+1*10+3 = 113.
				timetable[((eventTime[i].getVal()-1)%nHours)*(nDays*ins.getNRooms())+((eventTime[i].getVal()-1)/nHours)*ins.getNRooms()+eventRoom[i].getVal()-1] = i;
			}
			for (int i=0; i<nDays; i++) {
				for (int j=0; j<nHours; j++) {
					for(int r=0; r<ins.getNRooms(); r++) {
						k = timetable[j*(nDays*ins.getNRooms())+i*ins.getNRooms()+r];
						if (k < 0)
							System.out.print("[ ]");
						else
							System.out.print("["+k+"]");
					}
					System.out.println();
				}
				System.out.println();
			}
		}
		System.out.println("nbNode: "+pb.getSolver().getSearchSolver().getNodeCount());
		System.out.println("time: "+pb.getSolver().getSearchSolver().getTimeCount());
	}

	public void checkSolution() {
		SearchLoop.searchLoopTrace = true;
		try {
			// Drops the last four characters of the name, such as a ".tim" extension, so
			// data/x.tim writes data/x.sln.
			String noutput = name.substring(0, name.length()-4);
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(noutput+".sln")));
			for (int i=0; i<ins.getNEvents(); i++) {
				// Each line holds the zero-based timeslot and the zero-based room, in event order,
				// so both eventTime and event must be instantiated.
				bw.write((eventTime[i].getVal()-1)+" "+(event[i].getVal()-1)%ins.getNRooms());
				bw.newLine();
			}
			bw.flush();
			bw.close();
			AbstractSolver.runCheckerFromJava(noutput,-1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getNDays() {
		return nDays;
	}

	public void setNDays(int d) {
		nDays = d;
	}
	
	public int getNHours() {
		return nHours;
	}
	
	public void setNHours(int h) {
		nHours = h;
	}
	
	public int getTime() {
		return ((int) System.currentTimeMillis() - startTime);
	}
	
	public int getNode() {
		int n;
		// Before a search solver exists, no nodes have been counted.
		if (pb.getSolver().getSearchSolver() != null) {
			n = pb.getSolver().getSearchSolver().getNodeCount();
			if (!restart)
				return n;
			else
				return restartpol.getNbNodeTot() - restartpol.getNbNodeLastIter() + n;
		} else
			return 0;
	}
	
	public static void main (String[] args) {
		PrimalModel pm = new HeavyModel("data/small/small1.tim");
		pm.setNDays(5);
		pm.setNHours(9);
		pm.heuristictype = Impact;
		pm.buildModel();
		pm.solve();
		System.out.println(""+pm.getNode());
	}
		
	public void solveDebug() {
		System.out.print("start solve");
		Solver s = pb.getSolver();
		Solver.setVerbosity(2);
		s.setLoggingMaxDepth(100);
		s.generateSearchSolver(pb);
		s.attachGoal(
				new AssignVar(new DomOverDeg(pb, eventTime), new IncreasingDomain()));
		s.addGoal(new AssignVar(new MinDomain(pb, eventRoom), new IncreasingDomain()));
		s.launch();
	}

}
