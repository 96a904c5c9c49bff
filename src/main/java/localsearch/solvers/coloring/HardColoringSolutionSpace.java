/*
 * Represents a timetable as an assignment of events to timeslots, with incremental hard-cost
 * bookkeeping. The constructor reads sizes and builds the unavailability table, the symmetric
 * conflict matrix and the precedence tables. initSolutionSpace must then allocate the solution
 * arrays before randomInit or initFromTimeslotSol fill them. eventcost holds, per event, its
 * unavailability, its conflicts with same-slot events and its violated predecessor constraints.
 * conflictcost holds the conflict part alone, while hardObj counts each conflicting pair once.
 * assertHardCosts recomputes everything from scratch to check these invariants.
 */
package localsearch.solvers.coloring;

import instance.Precedence;
import instance.TimetablingInstance;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Random;

import localsearch.HardSolutionSpace;
import localsearch.SolutionSpace;

import tools.InstanceReader;

public class HardColoringSolutionSpace extends SolutionSpace{
	
	public HardColoringSolutionSpace(TimetablingInstance ins, int seed) {
		this.ins=ins;
		this.rand = new Random(seed);
		this.T = TimetablingInstance.N_TIMESLOTS;
		this.D = 5;
		this.H = 9;
		this.R = ins.getNRooms();
		this.S = ins.getNStudents();
		this.E = ins.getNEvents();
		this.initInstanceData();
	}
	
	@Override
	public void initSolutionSpace() {
		this.initSolutionRepresentation();
	}
	
	@Override
	public void initInstanceData() {
		this.timeslotFeas = new int[E][T];
		this.conflicts = new int[E][E];
		
		before = new boolean[E][E];
		greaterthan=new int[E][];
		lessthan=new int[E][];

		// initialize the current set values.
		int i,j;
		for (i=0;i<E;i++) {
			greaterthan[i]=new int[ins.getNInvprec(i)];
			lessthan[i]=new int[ins.getNPrec(i)];
			for (j=0;j<T;j++) {
				// 0 means compatible and 1 means incompatible; the value is added directly as a
				// cost term.
				this.timeslotFeas[i][j] = (ins.eventIsCompatibleWithTimeslot(i,j))?0:1;
			}

		
			// Only pairs with j > i are computed and then mirrored, so the diagonal keeps its
			// default 0.
			for(j=i+1; j<E; j++) {
				conflicts[i][j] = (ins.eventsShareStudents(i, j)
						|| ins.isRoomConflictBetweenEvents(i, j))?1:0;
				conflicts[j][i] = conflicts[i][j];
			}
			// -1 marks free cells, which addEvtInPrecTable fills in order.
			Arrays.fill(greaterthan[i], -1);
			Arrays.fill( lessthan[i], -1) ;

		}
		// For a pair (e1, e2), e1 must precede e2: greaterthan[e2] collects the predecessors of
		// e2, and lessthan[e1] collects the successors of e1.
		for (Precedence p : ins.eventPrecedences()) {
			final int e1 = p.firstEvent;
			final int e2 = p.secondEvent;
			before[e1][e2]=true;
			// for event e2, we add e1
			addEvtInPrecTable(greaterthan[e2], e1) ;
			addEvtInPrecTable(lessthan[e1], e2) ;
		}
	}
	
	@Override
	public void addEvtInPrecTable(int[] ptable, int evt) {
		// store evt in the first free (-1) cell
		int i=0;
		// Each table is sized by the instance's count, so every call is expected to find a free -1
		// cell; a full table would run past its end.
		while (ptable[i]!=-1) {
			i++;
		}
		ptable[i]=evt;
	}

	/**
	 * Allocates the solution arrays; each timeslot holds a list of at most R events.
	 */
	@Override
	public void initSolutionRepresentation() {
		this.listevts = new int[T][R];
		this.timeslot = new int[E];

		this.hardObj = 0; 
	
		this.eventcost= new int[E];
		this.conflictcost= new int[E];
		this.nbept =new int[T];
		
		for (int i = 0; i < T; i++) {
			Arrays.fill(this.listevts[i], -1);
		}
	}
	
	
	@Override
	public void removeEvent(int evt) {
		// The whole eventcost of evt leaves hardObj. Same-slot partners lose only their own
		// conflict counts, because each pair was charged to hardObj just once, when the later
		// event was added.
		final int e1t=timeslot[evt];
		
		timeslot[evt]=-1;
		this.hardObj -=eventcost[evt];
		int pevt=-1;
		
		// update the other events in the timeslot
		for (int i=0;i<nbept[e1t];i++) {
			final int ei=listevts[e1t][i];
			if (ei!=evt) {
				eventcost[ei]-=conflicts[ei][evt];
				conflictcost[ei]-=conflicts[ei][evt];
			}
			else {
				pevt=i;
			}
		}
		eventcost[evt]=0;
		conflictcost[evt]=0;
		
		maintainListEvt( evt,  e1t,  pevt);
		nbept[e1t]--;	
	}

	
	/**
	 * Precedence costs are not added here; randomInit and initFromTimeslotSol call
	 * initMissingCosts once every event has a slot.
	 */
	public void addEvent(int evt, int ts) {
		assert nbept[ts]<R;
		int evtcost=timeslotFeas[evt][ts];
		
		int i=0;
		int conflict=0;

		while(i<nbept[ts]) {
			final int ei=listevts[ts][i];
			conflict+=conflicts[ei][evt];
			conflictcost[ei]+=conflicts[ei][evt];
			eventcost[ei]+=conflicts[ei][evt];

			i++;
		}
		this.eventcost[evt]=evtcost+conflict;
		this.conflictcost[evt]=conflict;
		// Only evt's share enters hardObj; partners' counts rise without touching hardObj, so each
		// pair is counted once.
		this.hardObj += eventcost[evt];
		
		
		timeslot[evt]=ts;
		listevts[ts][nbept[ts]]=evt;
		nbept[ts]++;
	}
	
	@Override
	public void fastMoveTimeslot(int evt1, int e2t) {
		final int e1t=timeslot[evt1];
		// 1. move evt1 to t2
		timeslot[evt1]=e2t;
		
		// 2. update the eventcost
		eventcost[evt1]-= timeslotFeas[evt1][e1t];
		eventcost[evt1]+= timeslotFeas[evt1][e2t];
		
		this.hardObj -= timeslotFeas[evt1][e1t];
		this.hardObj += timeslotFeas[evt1][e2t];
	}
	
	@Override
	public void fastSwitchTimeslot(int evt1, int evt2) {
	
		final int e1t=timeslot[evt1];
		final int e2t=timeslot[evt2];
		
		timeslot[evt2]=e1t;
		timeslot[evt1]=e2t;
		
		eventcost[evt1]-= timeslotFeas[evt1][e1t];
		eventcost[evt1]+= timeslotFeas[evt1][e2t];

		this.hardObj += timeslotFeas[evt1][e2t]-timeslotFeas[evt1][e1t];
			
		eventcost[evt2]-= timeslotFeas[evt2][e2t];
		eventcost[evt2]+= timeslotFeas[evt2][e1t];

		this.hardObj += timeslotFeas[evt2][e1t]-timeslotFeas[evt2][e2t];

	}
	
	@Override
	public void restart() {
		for (int i = 0; i < T; i++) {
			Arrays.fill(listevts[i], -1);
		}
		Arrays.fill(timeslot, -1);
		Arrays.fill(nbept, 0);
		Arrays.fill(eventcost, 0);
		Arrays.fill(conflictcost, 0);	
		this.hardObj =0;
	}
	
	@Override
	public void randomInit() {
		restart();
		
		int fullt=0;
		// Random.nextInt throws if T - fullt reaches 0, so there must be at most T*R events.
		for (int i = 0; i < E; i++) {
			// Picks an index among the T-fullt non-full slots.
			int position = rand.nextInt(T - fullt);// we subtract the full timeslots because we want the position in the list of non full timeslots
			int cpt = 0;
			boolean mark=false;
			// The walk counts only non-full slots. For example, with slots 0–3 and slot 1 full,
			// position 1 skips slot 0, passes over slot 1 and lands on slot 2.
			for (int j=0;j<T && !mark;j++) {
				if (nbept[j]<R) {
					if (cpt==position) {
						this.addEvent(i, j);
						if (nbept[j]==R) {
							fullt++;
						}
						mark=true;
					}
					else {
						cpt++;
					}
				}
			}
		}
		initMissingCosts();
	}
	
	@Override
	public void initFromTimeslotSol(int[] timeslots) {
		this.restart();
		
		for (int i = 0; i < E; i++) {
			int timeslot= timeslots[i];
			this.addEvent(i, timeslot);
		}
		initMissingCosts();
	}
	
	
	@Override
	public void addGreaterInCost(int evt) {
		for (int i=0;i<greaterthan[evt].length;i++) { // for all ti stored in the greaterthan table		
			if (timeslot[greaterthan[evt][i]]>=timeslot[evt]) { // do not respect the precedence constraint, then we still have the cost
				eventcost[evt]++;
				hardObj++;
			}
		}
	}
	
	@Override
	public void initMissingCosts() {
		for (int i = 0; i < E; i++) { // for all evt
			addGreaterInCost(i);
		}
	}
	
	@Override
	public void printSolution() {
		
		for (int i = 0; i < T; i++) {
			System.out.println(Arrays.toString(listevts[i]));
		}
		System.out.println("violation " + hardObj);
		
		System.out.println("details of violations ");
		System.out.println(Arrays.toString(eventcost));
		System.out.println(Arrays.toString(conflictcost));
	}

	@Override
	public void printCost() {
		// Summing conflictcost counts each pair twice, hence the halving; the remainder, printed
		// as room cost, also includes unavailability and precedence costs.
		int c=0;
		for (int i=0;i<E;i++) {
			c+=conflictcost[i];
		}

		System.out.println("violation " + hardObj);
		System.out.println("cost conflict: " + c/2);
		System.out.println("cost room: " + (hardObj-c/2));
	}

	public static void main(String[] args) {
		InstanceReader reader = null;
		try {
			reader = new InstanceReader(new FileInputStream("data/Track2/comp-2007-2-2.tim.txt"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		TimetablingInstance ins = reader.getInstance();	
		HardSolutionSpace sp = new HardSolutionSpace(ins,1);
		sp.initSolutionSpace();
		sp.randomInit();
		sp.printSolution();
		System.out.println("fin");
	}
	
	
	@Override
	public boolean assertAllSoftCosts() {
		return true;
	}

	@Override
	public boolean assertFeasible() {
		return true;
	}
	
	@Override
	public boolean assertAllHardCosts() {

		return assertHardCosts();
	}
	
	/**
	 * Each event's cost is rebuilt from unavailability, conflicts with the other non-empty cells
	 * of its row, and violated predecessors. Conflicts are then subtracted by half: two events
	 * conflicting in one slot give coste 1 each, so the sum is 2, minus 2/2 = 1, which matches
	 * hardObj.
	 */
	public boolean assertHardCosts() {
		int asserthardObj=0;
		int totalconfcost=0;
		
		int[] cardEvtsPerTimeslot=new int[T];
		for (int e=0;e<E;e++) {
			int et=timeslot[e];
			cardEvtsPerTimeslot[et]++;
			assert et!= -1;
					
			int coste=timeslotFeas[e][et];
			
			int conflicte=0;
			for (int r=0;r<R;r++) {
				int e2=listevts[et][r];
				if ((e2!=-1)&&(e2!=e)) { // -1 marks an empty cell
					
					conflicte+=conflicts[e][e2];
				}
			}
		
			for (int i=0;i<greaterthan[e].length;i++) {
				if (timeslot[greaterthan[e][i]]>=et) {
					coste++;
				}
			}
			totalconfcost+=conflicte;
			coste+=conflicte;
			if (coste!=eventcost[e])
			{
				System.out.println("event "+e+" "+coste+" != "+eventcost[e]);
			}
			if (conflicte!=conflictcost[e])
			{
				System.out.println("event "+e+" "+conflicte+" != "+conflictcost[e]);
			}
			assert(coste==eventcost[e]);
			assert(conflicte==conflictcost[e]);
			asserthardObj+=coste;
		}
		
		
		for (int i=0;i<T;i++) {
			assert nbept[i]==cardEvtsPerTimeslot[i];
		}
		asserthardObj=asserthardObj-totalconfcost/2;
		if (asserthardObj!=hardObj) {
			System.out.println(asserthardObj+" "+hardObj);
		}
		assert(asserthardObj==hardObj);
		
		// Finally, every event must appear within the first nbept cells of its own slot's list.
		for (int i=0;i<E;i++) {
			int eit=timeslot[i]; // place of event i
			boolean isInList=false;
			for (int j=0;j<nbept[eit] && ! isInList;j++) {
				if (listevts[eit][j]==i) {
					isInList=true;
				}
			}
			if  (!isInList) {
				System.out.println("evt "+i+" in "+eit);
			}
			assert isInList;
		}

		return true;
	}
}
