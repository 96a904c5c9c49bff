package localsearch;

import choco.integer.IntDomainVar;

import instance.Precedence;
import instance.TimetablingInstance;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import tools.InstanceReader;

/**
 * Incremental hard-cost model of a timetable over T timeslots and R rooms; eventcost,
 * conflictcost, hardObj, listevts and the free-place structures must be kept consistent by every
 * move method.
 */
public class HardSolutionSpace {

  public Random rand;
  
	public TimetablingInstance ins;
	
	//instance data
	public int T, D, H, R, S, E;
	

  public int[][] roomFeas;
	
	public int[][] timeslotFeas;
	
	public int[][] conflicts;
	
	public int[][] greaterthan;
	
	public int[][] lessthan;
	
	public boolean[][] before;
	
	//solution representation
	
	//matrix[timeslot][room]
	public int[][] matrix;
	
	//the number of events in each timeslot
	public int nbept[];
	
	//if rooms[evt] == -1 -> the event is not in the timetable
	public int[] rooms;
	
	//if timeslot[evt] == -1 -> the event is not in the timetable
	public int[] timeslot;
	
	//listevts[timeslot] -> the set of the event in timeslot (represented as a matrix)
	public int[][] listevts;
	
	//the list on free places
	public List<Place> freeSlots;
		
	public Place[][] freeMatrixSlots;

	//hard objectif function
	public int hardObj;
	
	//gives for a given evt the hard cost associated with it
	//sum of -> conflits, room and timeslot feasibles and precedence
	public int[] eventcost;
	
	//gives for given evt the conflict cost
	public int[] conflictcost;
	
	public HardSolutionSpace() {
		
	}
	
	public HardSolutionSpace(TimetablingInstance ins,int seed) {
		this.ins = ins;
    this.rand = new Random(seed);
		// T is fixed at 45, and it equals D*H (5*9), so timeslot arrays are sized without
		// consulting the instance.
		this.T = TimetablingInstance.N_TIMESLOTS;
		this.D = 5;
		this.H = 9;
		R = ins.getNRooms();
		S = ins.getNStudents();
		E = ins.getNEvents();
		initInstanceData();
	}

	/**
	 * @param ev1
	 * @param ev2
	 * @return if evt1 & evt2 have a precedence relationShip 
	 */
	public boolean isThereAPrecRelationShip(int ev1, int ev2) {
		// Checks both directions because before only records the pair in the order each precedence
		// was given.
		return before[ev1][ev2] || before[ev2][ev1];
	}
	
	public boolean isPrecedencFree(int ev) {
		return greaterthan[ev].length == 0 && lessthan[ev].length == 0;
	}
	
	/**
	 * @param t the timeslot
	 * @return a Bit set containing all students attending t
	 */
	public BitSet studentsAttendingTimeslot(int t) {
    // Union over every event scheduled in t; an empty timeslot gives an empty set.
    BitSet b = new BitSet(S);
    for(int i = 0; i < nbept[t]; i++){
      int evt = listevts[t][i];
      b.or(ins.studentsAttendingEvent(evt));
    }
    return b;
  }

  /**
   * @param t1 a students BitSet
   * @param t2 a students BitSet
   * @return a BitSet containing students who attend t1 but not t2
   */
  public BitSet studentsAttendingB1butB2(BitSet t1, BitSet t2) {
    // After the clone, or(t1) changes nothing, and (t1 xor t2) and t1 equals t1 and not t2, e.g.
    // t1=1100, t2=1010 gives 0100.
    BitSet b = (BitSet) t1.clone();
    b.or(t1);
    b.xor(t2);
    b.and(t1);
    return b;
  }

  /**
   * @param s
   * @param t
   * @return the event s is attending at time t
   */
  public int eventOfStudentInTimeslot(int s,int t) {
    for(int i = 0; i < nbept[t]; i++){
      int evt = listevts[t][i];
      if(ins.studentAttendsEvent(s,evt)){
        return evt;
      }
    }
    // Callers must only ask for a student known to attend some event in t; otherwise -1 is
    // returned.
    assert(false);
    return -1;
  }

	public void initSolutionSpace() {
		initSolutionRepresentation();
	}
	
	public void initInstanceData() {
		roomFeas = new int[E][R];
		timeslotFeas = new int[E][T];
		conflicts = new int[E][E];
		before = new boolean[E][E];
		greaterthan = new int[E][];
		lessthan = new int[E][];
		for(int i = 0; i < E; i++) {
			// Each row gets exactly as many slots as the instance reports predecessors or
			// successors for the event, filled with -1 until the precedence loop stores them.
			greaterthan[i] = new int[ins.getNInvprec(i)];
			lessthan[i] = new int[ins.getNPrec(i)];
			for(int j = 0; j < R; j++) {
				roomFeas[i][j] = (ins.isRoomAvailableForEvent(i,j)?0:1);
			}
			for(int j = 0; j < T; j++) {
				timeslotFeas[i][j] = (ins.eventIsCompatibleWithTimeslot(i,j)?0:1);
			}
			// Only the upper triangle is computed and mirrored, so the diagonal stays 0 and an
			// event never conflicts with itself.
			for(int j = i+1; j < E; j++) {
				conflicts[i][j] = (ins.eventsShareStudents(i,j)?1:0);
				conflicts[j][i] = conflicts[i][j];
			}
			Arrays.fill(greaterthan[i],-1);
			Arrays.fill(lessthan[i],-1);
		}
    for(Precedence p : ins.eventPrecedences()){
      int e1 = p.firstEvent;
      int e2 = p.secondEvent;
			before[e1][e2] = true;
			addEvtInPrecTable(greaterthan[e2],e1);
			addEvtInPrecTable(lessthan[e1],e2);
    }
	}
	
	public void addEvtInPrecTable(int[] ptable,int evt) {
		int i = 0;
		// Scans for the first -1 slot; an array with no -1 left throws, so the table size must
		// match the number of precedences given for the event.
		for(;ptable[i] != -1;i++);
		ptable[i] = evt;
	}
	
	public void initSolutionRepresentation() {
		matrix = new int[T][R];
		listevts = new int[T][R];
		freeMatrixSlots = new Place[T][R];
		rooms = new int[E];
		timeslot = new int[E];
		hardObj = 0;
		eventcost = new int[E];
		conflictcost = new int[E];
		nbept = new int[T];
		freeSlots = new LinkedList<Place>();
		for(int i = 0; i < T; i++){
			// matrix stays all zeros here; restart must run before any event is added so that
			// empty cells read -1.
			Arrays.fill(listevts[i],-1);
		}
	}
	
	public void removeEvent(int evt) {
		int e1t = timeslot[evt];
		int e1r = rooms[evt];
		matrix[e1t][e1r] = -1;
		rooms[evt] = -1;
		timeslot[evt] = -1;
		// The event's whole cost, conflicts included, leaves hardObj once; its partners then lose
		// their share only in eventcost and conflictcost, so each conflict pair counts once in
		// hardObj.
		hardObj -= eventcost[evt];
		
		//pos of evt in listeevts
		int pevt = -1;
		
		// matrix[e1t][e1r] is already -1, so the event does not subtract its own self-conflict.
		for(int i = 0; i < R; i++) {
			int ei = matrix[e1t][i];
			if(ei != -1) {
				eventcost[ei] -= conflicts[ei][evt];
				conflictcost[ei] -= conflicts[ei][evt];
			}
			if(listevts[e1t][i] == evt) {
				pevt = i;
			}
		}
		eventcost[evt] = 0;
		conflictcost[evt] = 0;
		maintainListEvt(evt, e1t, pevt);
		nbept[e1t]--;
	}

	
	/**
	 * Keeps listevts[t] packed in positions 0..nbept[t]-1 by moving the last entry into the freed
	 * position; must run before nbept is decremented.
	 */
	public void maintainListEvt(int evt, int e1t, int pevt) {
		int evttoswap = listevts[e1t][nbept[e1t]-1];
		listevts[e1t][nbept[e1t]-1] = -1;
		if(evttoswap != evt) {
			listevts[e1t][pevt] = evttoswap;
		}
	}

	public void addEvent(int evt,int timeslo, int room){
		assert(matrix[timeslo][room] == -1);
		// Hard cost of the placement: 1 for an unsuitable room plus 1 for an unavailable timeslot,
		// before conflicts.
		int evtcost = roomFeas[evt][room]+timeslotFeas[evt][timeslo];
		int conflict = 0;
		// Each conflicting pair raises both events' costs but hardObj only by the new event's
		// total, so a pair adds 1 to hardObj, not 2.
		for(int i = 0; i < nbept[timeslo]; i++) {
			int ei = listevts[timeslo][i];
			conflict += conflicts[ei][evt];
			conflictcost[ei] += conflicts[ei][evt];
			eventcost[ei] += conflicts[ei][evt];
		}
		eventcost[evt] = evtcost + conflict;
		conflictcost[evt] = conflict;
		hardObj += eventcost[evt];
		matrix[timeslo][room] = evt;
		timeslot[evt] = timeslo;
		rooms[evt] = room;
		listevts[timeslo][nbept[timeslo]] = evt;
		nbept[timeslo]++;
	}
	
	/**
	 * remove evt from the timetable modify only the room allocation of the event
	 * 
	 * @param evt
	 */
	public void fastRemoveEvent(int evt){
		int e1t = timeslot[evt];
		int e1r = rooms[evt];
		matrix[e1t][e1r] = -1;
		rooms[evt] = -1;
		hardObj -= roomFeas[evt][e1r];
		eventcost[evt] -= roomFeas[evt][e1r];
	}
	
	public void fastAddEvent(int evt,int room){
		int e1t = timeslot[evt];
		matrix[e1t][room] = evt;
		rooms[evt] = room;
		hardObj += roomFeas[evt][room];
		eventcost[evt] += roomFeas[evt][room];
	}
	
	/**
	 * Updates only timeslot availability cost and matrix; listevts, nbept, conflict and precedence
	 * costs must be maintained separately.
	 */
	public void fastMoveTimeslot(int evt1,int e2t){
		int e1t = timeslot[evt1];
		timeslot[evt1] = e2t;
		matrix[e1t][rooms[evt1]] = -1;
		matrix[e2t][rooms[evt1]] = evt1;
		eventcost[evt1] -= timeslotFeas[evt1][e1t];
		eventcost[evt1] += timeslotFeas[evt1][e2t];
		hardObj -= timeslotFeas[evt1][e1t];
		hardObj += timeslotFeas[evt1][e2t];
	}
	
	public void fastSwitchTimeslot(int evt1,int evt2){
		int e1t = timeslot[evt1];
		int e2t = timeslot[evt2];
		timeslot[evt2] = e1t;
		timeslot[evt1] = e2t;
		// Both events keep their rooms; their old cells are cleared first, since the rooms may
		// differ.
		matrix[e1t][rooms[evt1]] = -1;
		matrix[e2t][rooms[evt2]] = -1;
		matrix[e1t][rooms[evt2]] = evt2;
		matrix[e2t][rooms[evt1]] = evt1;
		eventcost[evt1] -= timeslotFeas[evt1][e1t];
		eventcost[evt1] += timeslotFeas[evt1][e2t];
		eventcost[evt2] -= timeslotFeas[evt2][e2t];
		eventcost[evt2] += timeslotFeas[evt2][e1t];
		hardObj += timeslotFeas[evt1][e2t]-timeslotFeas[evt1][e1t];
		hardObj += timeslotFeas[evt2][e1t]-timeslotFeas[evt2][e2t];
	}
	
	/**
	 * evt is moved to t2
	 * 
	 * @param evt the evt we moved
	 * @param evt2 old evt W/C there is a SWITCH of timeslo
	 * @param t1 timeslot1
	 * @param t2 timeslot2
	 */
	public void maintainPrecedenceCostFromMove(int evt,int evt2,int t1,int t2) {
		for(int i = 0; i < greaterthan[evt].length; i++) {
			if(timeslot[greaterthan[evt][i]] >= t2) {
				eventcost[evt]++;
				hardObj++;
			}
		}
		for(int i = 0; i < lessthan[evt].length; i++) {
			int e2 = lessthan[evt][i];
			if(e2 != evt2) {
				if(timeslot[e2] > t1 && timeslot[e2] <= t2) {
					eventcost[e2]++;
					hardObj++;
				}
				if(timeslot[e2] <= t1 && timeslot[e2] > t2) {
					eventcost[e2]--;
					hardObj--;
				}
			}
			
		}
	}
	
	/**
	 * evt is moved to t2
	 * 
	 * @param evt the evt we moved
	 * @param t1 timeslot1
	 * @param t2 timeslot2
	 */
	public void maintainPrecedenceCostFromMove(int evt,int t1,int t2) {
		for(int i = 0; i < greaterthan[evt].length; i++) {
			int e2 = greaterthan[evt][i];
			int ts = timeslot[e2];
      int ts2 = timeslot[e2];
			if(ts == t1) {
        ts = t2;
      }else if(ts == t2) {
        ts = t1;
      }
			// ts is the predecessor's timeslot as it was before a possible swap between t1 and t2,
			// and ts2 its current one; cost counts a predecessor at or after evt.
			if(ts < t1 && ts2 >= t2) {
				eventcost[evt]++;
				hardObj++;
			}
			if(ts >= t1 && ts2 < t2) {
				eventcost[evt]--;
				hardObj--;
			}
		}
		for(int i = 0; i < lessthan[evt].length; i++) {
			int e2 = lessthan[evt][i];
			int ts2 = timeslot[e2];
			// Successors sitting in t1 or t2 are skipped because they took part in the swap and
			// are handled by the caller.
			if(ts2 != t2 && ts2 != t1) {
				if(timeslot[e2] > t1 && timeslot[e2] <= t2) {
					eventcost[e2]++;
					hardObj++;
				}
				if(timeslot[e2] <= t1 && timeslot[e2] > t2) {
					eventcost[e2]--;
					hardObj--;
				}
			}
		}
	}
	
	/**
	 * @param evt : the event to be moved
	 * @param evt2 : when doing a switch : the event located in t2 ; -1 else
	 * @param t1 : old timeslo of evt
	 * @param t2 : new timeslot of evt
	 * @return the precedence cost variation if evt is moved to t2
	 */
	public int evalPrecedenceCostFromMove(int evt,int evt2,int t1,int t2) {
		// Mirrors maintainPrecedenceCostFromMove with evt2 without writing anything, so a move can
		// be evaluated before it is applied.
		int preccost = 0;
		for(int i = 0; i < greaterthan[evt].length; i++) {
			if(timeslot[greaterthan[evt][i]] >= t2) {
				preccost++;
			}
		}
		for(int i = 0; i < lessthan[evt].length; i++) {
			int e2 = lessthan[evt][i];
			if(evt2 != e2) {
				if(timeslot[e2] > t1 && timeslot[e2] <= t2) {
					preccost++;
				}
				if(timeslot[e2] <= t1 && timeslot[e2] > t2) {
					preccost--;
				}
			}
		}
		return preccost;
	}
	
	/**
	 * Counts evt's current precedence violations, leaving out successors in ts1 or ts2.
	 */
	public int evalPrecCost(int evt,int ts1,int ts2) {
		int preccost = 0;
		int t1 = timeslot[evt];
		for(int i = 0; i < greaterthan[evt].length; i++) {
			if(timeslot[greaterthan[evt][i]] >= t1) {
				preccost++;
			}
		}
		for(int i = 0; i < lessthan[evt].length; i++) {
			int e2 = lessthan[evt][i];
			int t2 = timeslot[e2];
			if(t2 != ts1 && t2 != ts2) {
				if(timeslot[e2] <= t1) {
					preccost++;
				}
			}
		}
		return preccost;
	}
	/**
	 * moves the free place of (t1,r1) to (t2,r2)
	 * 
	 * @param t1 timeslot 1
	 * @param r1 room 1
	 * @param t2 timeslot 2
	 * @param r2 room 2
	 */
	public void switchFreePlace(int t1,int r1,int t2,int r2) {
		// The same Place object is reused, so its entry in freeSlots now reports (t2,r2) without
		// touching the list.
		assert(freeMatrixSlots[t1][r1] != null);
		Place p = freeMatrixSlots[t1][r1];
		freeMatrixSlots[t1][r1] = null;
		p.t = t2;
		p.r = r2;
		freeMatrixSlots[t2][r2] = p;
	}
	
	public void addFreePlace(int t1,int r1) {
		assert(matrix[t1][r1] == -1);
		assert(freeMatrixSlots[t1][r1] == null);
		Place p = new Place(t1,r1);
		freeMatrixSlots[t1][r1] = p;
		freeSlots.add(p);
	}
	
	public void removeFreePlace(int t1,int r1) {
		assert(matrix[t1][r1] != -1);
		assert(freeMatrixSlots[t1][r1] != null);
		Place p = freeMatrixSlots[t1][r1];
		// LinkedList.remove uses Place.equals, so it drops the first place with the same
		// coordinates.
		freeSlots.remove(p);
		freeMatrixSlots[t1][r1] = null;
	}
	
	public void maintainFreePlacesOnTimeslot(int timeslot) {
		for(int i = 0; i < R; i++) {
			// Reconciles one timeslot after fast moves: empty cells gain a free place, occupied
			// cells lose a stale one.
			if(matrix[timeslot][i] == -1 && freeMatrixSlots[timeslot][i] == null) {
				this.addFreePlace(timeslot,i);
			}else if(matrix[timeslot][i] != -1 && freeMatrixSlots[timeslot][i] != null) {
				this.removeFreePlace(timeslot,i);
			}
		}
	}
	
	public void restart() {
		for(int i = 0; i < T; i++) {
			Arrays.fill(matrix[i], -1);
			Arrays.fill(listevts[i], -1);
		}
		// Requires initSolutionRepresentation to have allocated the arrays; freeMatrixSlots is not
		// cleared here.
		Arrays.fill(timeslot, -1);
		Arrays.fill(rooms, -1);
		Arrays.fill(nbept,0);
		Arrays.fill(eventcost, 0);
		Arrays.fill(conflictcost, 0);
		freeSlots.clear();
		hardObj = 0;
	}
	
	public void randomInit(){
		restart();
    for(int i = 0; i < E; i++){ 
			// Picks among the T*R-i free cells that remain, e.g. T*R=450 and i=0 gives 0..449;
			// more than T*R events make the bound non-positive and throw.
			int position = rand.nextInt(T*R-i);
			int cpt = 0;
			boolean mark = false;
			for(int j = 0; j < T && !mark; j++){
				for(int k = 0; k < R && !mark; k++){
					if(matrix[j][k] == -1){
						if(cpt == position){
							addEvent(i, j, k);
							mark = true;
						}else{
							cpt++;				
						}
					}
				}
			}
    }
		// Predecessor precedence cost and free places are only added once every event has a
		// timeslot.
		initMissingCosts();
	}	
	
	public void initFromChocoSol(IntDomainVar[] chocoevents) {
		restart();
		int[] roomcpt = new int[T];
		for(int i = 0; i < E; i++) {
			assert(chocoevents[i].isInstantiated());
			// Choco values are 1-based timeslots, hence the -1.
			int timeslot = chocoevents[i].getVal()-1;
			// Rooms are filled in order within each timeslot, ignoring room suitability; more than
			// R events in one timeslot throws.
			int room = roomcpt[timeslot];
			roomcpt[timeslot]++;
			assert(matrix[timeslot][room] == -1);
			addEvent(i,timeslot,room);
		}
		initMissingCosts();
	}
	
	public void initFromTimeslotSol(int[] timeslots) {
		restart();
		int[] roomcpt = new int[T];
		for(int i = 0; i < E; i++) {
			int timeslot = timeslots[i];
			int room = roomcpt[timeslot];
			roomcpt[timeslot]++;
			assert(matrix[timeslot][room] == -1);
			addEvent(i,timeslot,room);
		}
		initMissingCosts();
	}
	
	public void initFromGivenSol(int[][] mat) {
		restart();
		for(int i = 0; i < T; i++) {
			for(int j = 0; j < R; j++) {
				if(mat[i][j] != -1) {
					addEvent(mat[i][j],i,j);
				}
			}
		}
		initMissingCosts();
	}
	
	/**
	 * Counts each predecessor sitting in the same or a later timeslot as one violation charged to
	 * evt.
	 */
	public void addGreaterInCost(int evt) {
		for(int i = 0; i < greaterthan[evt].length; i++) {
			if(timeslot[greaterthan[evt][i]] >= timeslot[evt]) {
				eventcost[evt]++;
				hardObj++;
			}
		}
	}
	
	public void initMissingCosts() {
		for(int i = 0; i < E; i++) {
			addGreaterInCost(i);
		}
		for(int i = 0; i < T; i++) {
			for(int j = 0; j < R; j++) {
				if(matrix[i][j] == -1) {
					Place p = new Place(i,j);
					freeSlots.add(p);
					freeMatrixSlots[i][j] = p;
				}else {
					freeMatrixSlots[i][j] = null;
				}
			}
		}
	}
	
	public void printSolution() {
		for(int i = 0; i < T; i++) {
			System.out.println(Arrays.toString(matrix[i]));
		}
		System.out.println("violation " + hardObj);
		System.out.println("details of violations ");
		System.out.println(Arrays.toString(eventcost));
    System.out.println(Arrays.toString(conflictcost));
	}

	public void printCost(){
		int c = 0;
		for(int i = 0; i < E; i++) {
			c += conflictcost[i];
		}
		System.out.println("violation "+hardObj);
		System.out.println("cost conflict: "+c/2);
		System.out.println("cost room: "+(hardObj-c/2));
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

	/**
	 * Allows for external checkings, may need updating
	 * @return
	 */
	public boolean assertFeasible() {
		return true;
	}
	
	/**
	 * Allows for external checkings, may need updating
	 * @return
	 */
  public boolean assertAllSoftCosts() {
    return true;
  }


	public boolean assertHardCostsWithoutFreeSpaces() {
		return assertHardCosts(false);
	}

	public boolean assertAllHardCosts() {
		return assertHardCosts(true);
	}

	public boolean assertHardCosts(boolean freeSpaceData){
		int asserthardObj = 0;
		int totalconfcost = 0;
		int[] cardEvtsPerTimeslot= new int[T];
		
		for(int e = 0; e < E; e++){
		
			int er = rooms[e];
			int et = timeslot[e];
			cardEvtsPerTimeslot[et]++;
			assert(er != -1);
			assert(et != -1);
			//check room & time assignments
			int coste = roomFeas[e][er]+timeslotFeas[e][et];
			int conflicte = 0;
			for(int r = 0; r < R;r++){
				if(er != r){
					int e2 = matrix[et][r];
					if(e2 != -1){
						conflicte += conflicts[e][e2];
					}
				}
			}
		
			//check precedences
			for(int i = 0; i < greaterthan[e].length; i++){
				if(timeslot[greaterthan[e][i]] >= et){
					coste++;
				}
			}
			
			totalconfcost += conflicte;
			coste += conflicte;
			if(coste != eventcost[e]){
				System.out.println("event "+ e+" "+coste+" != "+eventcost[e]);
			}
			assert(coste == eventcost[e]);
			assert(conflicte == conflictcost[e]);
			asserthardObj += coste;
	
		}
		for(int i = 0; i < T; i++){
			assert(nbept[i] == cardEvtsPerTimeslot[i]);
		}
		//we divide the conflict cost 'cause we count twice every conflict
		asserthardObj = asserthardObj-totalconfcost/2;		
		assert(asserthardObj == hardObj);
		
		for(int i = 0; i < E; i++){
			int eit = timeslot[i];
			boolean isInList = false;
			for(int j = 0; j < nbept[eit] && !isInList; j++){
				if(listevts[eit][j] == i){
					isInList = true;
				}
			}
			if(!isInList) System.out.println("evt "+i+" in "+eit);
			assert(isInList);
		}
		// Free places are only checked while the hard cost is nonzero.
		if(freeSpaceData && hardObj != 0) {
			//we check the freeSlots
			Iterator<Place> it = freeSlots.iterator();
			while(it.hasNext()) {
				Place place = it.next();
				assert(matrix[place.t][place.r] == -1);
				assert(freeMatrixSlots[place.t][place.r].equals(place));
			}
			int nbFreeSlot = 0;
			for(int i = 0; i < T; i++) {
				for(int j = 0; j < R; j++) {
					if(matrix[i][j] == -1) {
						nbFreeSlot++;
					}
				}
			}
			assert(nbFreeSlot == freeSlots.size());
		}
		return true;
		
	}
}
