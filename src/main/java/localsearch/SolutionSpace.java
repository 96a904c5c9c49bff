package localsearch;

import instance.TimetablingInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

public class SolutionSpace extends HardSolutionSpace 
{
	//the following two arrays are redundant with informatio nalready contained in ins
	//but for optimisation purposes, they are here
	//-the first dimension of this array is an event
	//-the second dimension of this array are the students who attends this event
	public int[][] studentlist; 
	public int[][][] deltaStudentlist;
	public int[][] possibleswap;
	//number of students per event
	public int[] evtSize;
	//each value in this array correspond to a timeslot
	public boolean[] finaltimeslots; 
	//timeslots assignable to each event
	public int[][] feastimeslots;
	//day of each timeslot
	public int[] day; 
	public int[] timeDayIdx;
	//costs, etc
	public int softObj;
	public int softObj1,softObj2, softObj3;
	public int[][] sobj_day;
	// per student and day: number of events, then the event of each hour
	public int[][][] studentPlanning;
	 
	  public SolutionSpace() {}
	  
	  public SolutionSpace(TimetablingInstance ins, int seed) {
	    super(ins, seed);
	  }
	  /*
	   * Initialisation of the data structure representing the scored space
	   * This initialisation has to be done once at the beginning
	   */
	public void baseSoftInit(){
		studentlist=new int[E][];
		evtSize=new int[E];
		deltaStudentlist= new int[E][E][];
		possibleswap=  new int[E][];
		finaltimeslots= new boolean[T];
		timeDayIdx= new int[T];
		feastimeslots= new int[E][];
		day=new int[T];
		sobj_day= new int[3][D];
		
		// given a timeslot, day of the timeslot and timeslot number in day
		for(int i = 0 ; i< T ;i++)
		{
			// Timeslots are numbered day-major with H per day, e.g. with H=9 timeslot 20 is day 2,
			// hour index 3 (20%9+1), the +1 keeping index 0 free for the per-day event count.
			day[i]=i/H;
			timeDayIdx[i]=i%H+1;
		}
		//last sessions of the days
		for(int i = 0 ; i< D ;i++)
		{
			// The last hour of each day is flagged so that cost 1 can charge every student of an
			// event placed there.
			finaltimeslots[(i+1)*H-1]=true;
		}
		 	
	
		// for each event,  the other not conflicting events anyway in case of a move or a swap
		// the list of usable timeslots 
		//a delta student list
		//the events studied by the students
		
	for(int i =0; i< E;i++)
	{
		possibleswap[i]=getPossibleSwapTable(i);
		feastimeslots[i]= getTable(ins.timeslotsAssignableToEvent(i) );
		evtSize[i]= ins.getNbStudentInEvent(i);
		studentlist[i]= getTable(ins.studentsAttendingEvent(i));
		for(int j =0;j<feastimeslots.length;j++){
			if(i!=j)
	      deltaStudentlist[i][j]= getDeltaEventTable(i,j);
			}
	}
	}

/*
 * computes and maintains the data structure that permits the quick
 * evaluation of the soft constraints costs. 
 */
	public void softInit(){
		// Index 0 of each student/day row holds the number of events that day; indices 1..H hold
		// the event at each hour, or -1 when free.
		studentPlanning= new int[S][D][H+1];
		// Resets every row to -1 with a zero count before filling, so softInit can be called again
		// on a fresh placement.
		softRestart();
		
		for (int day = 0; day < D; day++) 
			  for (int hour = 0; hour < H; hour++) 
			  {
			  int timeslot= day*H+hour;
			  // evts in timeslot 
			  for(int e=0;e<nbept[timeslot];e++){
				
				  int evt= listevts[timeslot][e];
				  // student in this event
				   for (int st=0; st< evtSize[evt];st++){
				  int s= studentlist[evt][st];
				  studentPlanning[s][day][hour+1]=evt;
				  studentPlanning[s][day][0]++;
					  }
				  }
				
			  }
		
	}
	public int[] getPossibleSwapTable(int e1){
		// Sized as E minus e1 itself and its predecessors and successors; this assumes those counts
		// match the before matrix exactly, otherwise the array is too small or ends in zeros.
		int [] events= new int[E-1-ins.getNInvprec(e1)-ins.getNPrec(e1)];
		int cpt =0;
		
		for (int i=0; i< E; i++)
		{
			// Keeps only events with no precedence relation to e1 in either direction.
			if(i!=e1)
				if(!before[e1][i] 
						&&!before[i][e1])
							{
				
								events[cpt]=i;
								cpt++;
								}
		}
		return events;
	}
	/*
	 * returns the students which attend the event e1 but not e2
	 */
	public int[] getDeltaEventTable(int e1, int e2)
	{
		ArrayList<Integer> templ = new ArrayList<Integer>();
		BitSet b1= ins.studentsAttendingEvent(e1);
		BitSet b2= ins.studentsAttendingEvent(e2);
		// Standard BitSet iteration: nextSetBit returns -1 once past the last set bit, which ends
		// the loop.
		for (int i=b1.nextSetBit(0); i>=0; i=b1.nextSetBit(i+1)){
			if(!b2.get(i))
			templ.add(i);
		}
		int[] studenttable= new int[templ.size()];
		for(int i=0; i<studenttable.length; i++)
		{
			studenttable[i]=templ.get(i);
		}
		return studenttable;
	}
	
	public int[] getTable(BitSet b)
	{
		int[] studenttable= new int[b.cardinality()];
			int cpt =0;
			for (int i=b.nextSetBit(0); i>=0; i=b.nextSetBit(i+1)){
				studenttable[cpt]=i;
				cpt++;
			}
			return studenttable;
	}
	/*
	 * counts the students with distinct sets of attended events and prints it
	 */
	public void reduceStudents()
	{
		BitSet student= new BitSet(S);
		int nbStudent=0;
		for(int i=0; i<S; i++){
			if(!student.get(i) ) {
				student.set(i);
				nbStudent++;
				for(int j =0;j<S;j++)
				{
					// Quadratic in S; each distinct attendance set is counted once, the first time
					// one of its students is met.
					if(ins.eventsAttendedByStudent(i).equals(ins.eventsAttendedByStudent(j)))
					{
						student.set(j);
					}
				}
			}
		}
		System.out.println(nbStudent+" vs "+ins.getNStudents() );		
	}
	public boolean sameDay(int t1, int t2, int t3)
	{
		return(day[t1]==day[t2]&&day[t2]==day[t3]);
	}
	  // Soft cost management
	  //////////////////////////////////////////////////
	/*
	 * revert all the soft data structures to empty 
	 */
	public void softRestart(){
		for(int i =0; i<S;i++){			
			   for(int j= 0 ; j < D; j++){
					Arrays.fill(studentPlanning[i][j],-1);
					studentPlanning[i][j][0]=0;
					}
				  }
		softObj=0;
		softObj1=0;	
		softObj2=0;
		softObj3=0;
		}
	
	public boolean isFinalTimeslot(int timeslot){
		return (finaltimeslots[timeslot]);
	}
	
	public int getDay(int timeslot){
		return (day[timeslot]);
	}
	
	public int getSingleEvt(int d,int s, int guessEvt){
		// The hint event is returned only if it already lies on day d; otherwise the first
		// occupied hour of that day is taken.
		if(guessEvt!=-1){
		if(getDay(timeslot[guessEvt])==d) return guessEvt;
		}
		for(int i=1; i<=H;i++){
			if(studentPlanning[s][d][i]!=-1)return studentPlanning[s][d][i];
		}
		// Callers must only ask for days where the student has at least one event.
		throw new Error("there should be a single event in this day !");
	}
	public int getCostProjection(int cost_idx) {
		int c1= 0;
		for(int i=0; i<D;i++){
			c1+= sobj_day[cost_idx][i];
		}
		return c1;
	    }
	public int getMostConflictingDay() {
		int maxday= -1;
		// Starts below any sum so the first day always wins; returns -1 only when D is 0.
		int cmaxday= Integer.MIN_VALUE;
		for(int i=0; i<D;i++){
			int ci= sobj_day[0][i] +sobj_day[1][i] +sobj_day[2][i];
			if(ci> cmaxday) {
				maxday=i;
				cmaxday=ci;
			}
		}
		
		return maxday;
	}
	
	/*
	 * returns the emptiest timeslot exept the banned ones
	 */

	public int getEmptiestTimeslot(BitSet except)
	{
		int smallestT=-1;
		int smallestS=Integer.MAX_VALUE;
		for(int i = 0; i <T; i++)
		{
			// Empty timeslots are never returned; if every timeslot is empty or excluded the
			// result is -1.
			if(!except.get(i) && nbept[i]>0) {
			if(smallestS>nbept[i]) {
				smallestT=i;
				smallestS= nbept[i];
				}
				else if(smallestS==nbept[i]&& rand.nextBoolean() ) {
					smallestT=i;
				}
			}	
		}
		return smallestT;
	}
	
	/*
	 * returns a random timeslot
	 */
	public int getRandomTimeslot(BitSet except){
		int cpt = except.cardinality();
	      // Picks the k-th non-excluded timeslot, with k drawn among the T minus excluded ones.
	      int timeslot_idx = rand.nextInt(T - cpt);
	      int tempIdx = 0;
	      int t;
	      for (t = 0; t < T; t++) {
	        if (tempIdx == timeslot_idx && !except.get(t)) {
	          break;
	        }
	        if (!except.get(t)) {
	          tempIdx++;
	        }
	      }
	      return t;
	}
	
	public void softRemoveEvent(int evt) {
	    int e1t = timeslot[evt];
	    int e1r = rooms[evt];
	    matrix[e1t][e1r] = -1;
	    rooms[evt] = -1;
	    timeslot[evt] = -1;
	    
	    int pevt = -1;
	    for(int i = 0; i < R; i++) {
	      // Finds the event's position in the timeslot list, which maintainListEvt uses to remove
	      // it.
	      if(listevts[e1t][i] == evt) {
	        pevt = i;
	        break;
	      }
	    }
	    this.maintainListEvt(evt, e1t, pevt);
	    nbept[e1t]--;
	  }

	  public void softAddEvent(int evt, int timeslo, int room) {
	    assert(matrix[timeslo][room] == -1);
	    
	    matrix[timeslo][room] = evt;
	    timeslot[evt] = timeslo;
	    rooms[evt] = room;
	    
	    // Appends at the end; listevts[timeslot] is dense up to nbept[timeslot].
	    listevts[timeslo][nbept[timeslo]] = evt;
	    nbept[timeslo]++;
	  }
	  /*
	   * Fast add and remove are made to we only change the room and the timeslot information 
	   * to be used by swap which require a lot of remove and adds which can be done as well at the end
	   */
	  public void fastSoftRemoveEvent(int evt) {
		    // Only room data is cleared; timeslot and listevts are left for the caller to update.
		    int e1t = timeslot[evt];
		    int e1r = rooms[evt];
		    matrix[e1t][e1r] = -1;
		    rooms[evt] = -1;
		  }

		  public void fastSoftAddEvent(int evt, int room) {
		    assert(matrix[timeslot[evt]][room] == -1);		    
		    matrix[timeslot[evt]][room] = evt;
		    rooms[evt] = room;
		  }
/*
 * swap all the events of two time slots without changing the costs
 * so it can be faster than 2 big move, but it has to be called
 * for both solution and planning
 */
		  public void fastSwapTimeSlot(int t1, int t2){
			 // The list arrays themselves are kept and exchanged at the end, so their order lines
			 // up with the saved rooms.
			 int[] levtst1 =listevts[t1];
			 int[] rooms1= saveRooms(t1);
			 int[] levtst2 =listevts[t2];
			 int[] rooms2= saveRooms(t2);
			  // All events leave their rooms before any is placed again, so no add meets a cell
			  // still held by the other timeslot.
			  for(int i= 0 ; i < rooms1.length; i++)
				  {
				  int e = levtst1[i];
				  this.fastSoftRemoveEvent(e);
				  this.timeslot[e] = t2;
				  }
			  for(int i= 0 ; i < rooms2.length; i++)
			  {
				  int e= levtst2[i];
				  this.fastSoftRemoveEvent(e);
				  this.timeslot[e] = t1;
			  }
			   for(int i= 0 ; i < rooms1.length; i++)
				  {
				  int e = levtst1[i];
				  this.fastSoftAddEvent(e,rooms1[i]);
				  }
			  for(int i= 0 ; i < rooms2.length; i++)
			  {
				  int e= levtst2[i];
				  this.fastSoftAddEvent(e,rooms2[i]);
			  }
			  nbept[t1] = rooms2.length;
			  nbept[t2] = rooms1.length;
			  this.listevts[t1] = levtst2;
			  this.listevts[t2] = levtst1;
		  }
		  public int[] saveRooms(int t){
			  int[] room = new int[ nbept[t]];
			  for(int i = 0 ; i < room.length; i++)
			  {
				 room[i]= rooms[listevts[t][i]];
			  }
			  return room;
		  }
		/*
		 * every soft cost depends on the time and space so it is per place, 
		 * score can be independently manage 
		 */
		  
	    public void removeEventSoftCost(int evt, int timeslo) {
	    	
	    	// Cost 1
	    	// Maintain the right soft cost on this capacity dedicated structures
	    	
	    	int eday = this.getDay(timeslo);
	    	
	    	// Cost 1: each student of an event in a day's last timeslot adds one.
	    	if(isFinalTimeslot( timeslo)) {
	    		softObj-= evtSize[evt];
	    		sobj_day[0][eday]-= evtSize[evt];
	    		}
	    	
	    	// Cost 2
	    	
	    	for(int i =0; i< studentlist[evt].length;i++){
	    		int s = studentlist[evt][i];
	    		// Computed before the student's planning is cleared, while neighbouring hours
	    		// still describe the day with this event.
	    		int varObj2= computeSoftCost2Variation(s,timeslo,evt);
	    		this.softObj-=varObj2;
	    		this.sobj_day[1][eday]-=varObj2;
	    		this.studentPlanning[s][eday][0]--;
	    		this.studentPlanning[s][eday][timeDayIdx[timeslo]]=-1;
	    	}
	    	// Cost 3
	    	int qvar=0;
	    	// Cost 3 counts student/days with exactly one event; it runs after the counts above
	    	// were decremented.
	    	for(int i =0; i< studentlist[evt].length;i++){
	    		int s = studentlist[evt][i];
	    		if(this.studentPlanning[s][eday][0]==0){
	    			//the single event of the day is gone
	    			qvar--;
	    		}
	    		if(this.studentPlanning[s][eday][0]==1){
	    			//now a single event in the day
	    			qvar++;
	    		}
	    	}
	    	sobj_day[2][eday]+=qvar;
    		softObj+= qvar;
	    	
	    }

	    public void addEventSoftCost(int evt, int timeslo) {
	    	
	    	int eday = this.getDay(timeslo);
	    	if(isFinalTimeslot( timeslo)) {
	    		softObj+= evtSize[evt];
	    		sobj_day[0][eday]+= evtSize[evt];
	    		}	
	    	// Cost 3
	    	int qvar=0;
	    	for(int i =0; i< studentlist[evt].length;i++){
	    		int s = studentlist[evt][i];
	    		// Cost 3 is evaluated on counts from before the add: going 1 to 2 removes a
	    		// single-event day, 0 to 1 creates one.
	    		if(this.studentPlanning[s][eday][0]==1){
	    			qvar--;
	    		}
	    		else if(this.studentPlanning[s][eday][0]==0){
	    			qvar++;
	    		}
	    	}
	    	this.sobj_day[2][eday]+=qvar;
    		this.softObj+= qvar;

	    	// Cost 2 variation ignores the event itself, so it can be computed before the planning
	    	// slot is filled.
	    	for(int i =0; i< studentlist[evt].length;i++){
	    		int s = studentlist[evt][i];
	    		int varObj2= computeSoftCost2Variation(s,timeslo,evt);
	    		this.softObj+=varObj2;
	    		this.sobj_day[1][eday]+=varObj2;
	    		this.studentPlanning[s][eday][0]++;
	    		this.studentPlanning[s][eday][timeDayIdx[timeslo]]=evt;
	    	}
	    }
	    
	    /*
	     * same as add and remove but only the contiguous cost and capacity cost is made
	     * as swap is impacted by a move in the last timeslot of the day and the 
	     * contiguity cost has to be changed
	     * 
	     */
	    public void fastRemoveEventSoftCost(int evt, int timeslo) {
	    	
	    	// Cost 1
	    	// Maintain the right soft cost on this capacity dedicated structures
	    	
	    	int eday = this.getDay(timeslo);
	    	
	    	if(isFinalTimeslot( timeslo)) {
	    		softObj-= evtSize[evt];	
      			sobj_day[0][eday]-= evtSize[evt];
	    		}
	    
	    	
	    	// The per-day counts are left untouched, since a timeslot swap moves events within the
	    	// same day set and cost 3 does not change.
	    	for(int i =0; i< studentlist[evt].length;i++){
	    		int s = studentlist[evt][i];
	    		int varObj2= computeSoftCost2Variation(s,timeslo,evt);
	    	  this.softObj-= varObj2;
	    	  this.sobj_day[1][eday]-= varObj2;
	    		this.studentPlanning[s][eday][timeDayIdx[timeslo]]=-1;
	    	}
	    	
	    }

	    public void fastAddEventSoftCost(int evt, int timeslo) {
	    	
	    	int eday = this.getDay(timeslo);
	    	if(isFinalTimeslot( timeslo)) {
	    		softObj+= evtSize[evt];
	    		sobj_day[0][eday]+= evtSize[evt];
	    		}
	    	
	    	for(int i =0; i< studentlist[evt].length;i++){
	    		int s = studentlist[evt][i];

	    		int varObj2= computeSoftCost2Variation(s,timeslo,evt);
	    		this.softObj+=varObj2;
	    		this.sobj_day[1][eday]+=varObj2;
	    		this.studentPlanning[s][eday][timeDayIdx[timeslo]]=evt;
	    	}
	    	
	    }
	    /*
	     * check the feasibility of a move simulating a removal
	     */
	    public boolean evalFeasPrecedenceFromMove(int evt, int evt2,int t1, int t2) {
	    	
		    for(int i = 0; i < greaterthan[evt].length; i++) {
		    	// Any successor scheduled at or after the target t2 would break precedence.
		    	if( this.timeslot[greaterthan[evt][i]] >= t2)
		    		return false;
		    }
		    
		    for(int i = 0; i < lessthan[evt].length; i++) {
		    	int e2 = lessthan[evt][i];
		    	// Predecessors lying in (t1, t2] would end up after evt; evt2 is skipped because
		    	// it moves too.
		    	if(evt2!=e2&&this.timeslot[e2] > t1 && this.timeslot[e2] <= t2)
		    		return false;
		    }
		    return true;
		  }
	    
	    /*
	     * check the feasibility of a swap simulating a removal
	     */
		public boolean evalFeasPrecCost(int evt,int  ts1 , int ts2) {

		    int t1 = this.timeslot[evt];
		    
		    for(int i = 0; i < greaterthan[evt].length; i++) {
		    	if( this.timeslot[greaterthan[evt][i]] >= t1)
		    		return false;
		    }
		    
		    for(int i = 0; i < lessthan[evt].length; i++) {
		    	int e2 = lessthan[evt][i];
		    	int t2=this.timeslot[e2];
		    	// Predecessors in ts1 or ts2 are skipped since those timeslots are being swapped.
		    	if(t2!=ts1&&t2!=ts2&&this.timeslot[e2] <= t1)
		    		return false;
		    	
		    }
		    return true;
		  }
		/*
		 * compute all the costs from scratch according to the current solution representation
		 */
		public void computeSoftCostFromScratch(){
			this.computeC1FromScratch();
			this.computeC2FromScratch();
			this.computeC3FromScratch(true);
		    this.softObj = this.softObj1 + this.softObj2+ this.softObj3;
		   }
	public void computeC1FromScratch(){
			this.softObj1=0;
			for(int d = 0; d < 5; d++)
			{
				// Uses fixed 5 days of 9 hours: d+8*(d+1) equals 9d+8, the last hour of day d.
				int t = d+8*(d+1);
				for(int e = 0; e< nbept[t];e++)
				{
					int evt = listevts[t][e];
					softObj1 += evtSize[evt];
					sobj_day[0][d]+=evtSize[evt];
				}
			}
		   }
	 public void computeC2FromScratch(){
			this.softObj2=0;
			for(int s = 0 ; s< S; s++)
			{
				for(int d =0; d < D; d++)
					this.computeC2OfStudentAndDay(s,d);
			}
		}
	 public void computeC2OfStudentAndDay( int s, int d){
		 int[] day= this.studentPlanning[s][d];
			int seqsize=0;
			for(int i=1; i<day.length;i++)
			{
				int e = day[i];
				if( e== -1) seqsize=0;
				else if (++seqsize >2){
					softObj2++;
					sobj_day[1][d]++;
				}
			}
	 }
	
	 public void computeC3FromScratch(boolean updatedata){
			this.softObj3=0;
			for(int s = 0 ; s<S; s++)
			{
				for(int d =0; d < D; d++){
					if(this.studentPlanning[s][d][0]==1)
					{
						softObj3++;
						sobj_day[2][d]++;
					}
				}
			}
	 }
	 public int computeSoftCost2Variation(int s, int t, int evt){
		 int d= getDay(t);
		 int pos=this.timeDayIdx[t];
		 // nb event after this timeslot
		 int nba=0;
		 //nb evt before this timeslot
		 int nbb=0;
		 // Counts occupied hours directly after and before pos, ignoring evt itself, until the
		 // first gap.
		 for(int i=pos+1;i<=H;i++){
			
			 if(this.studentPlanning[s][d][i]!=-1&& this.studentPlanning[s][d][i]!=evt) nba++;
			 else break;
			 
		 }
		 for(int i=pos-1;i>=1;i--){
			 if(this.studentPlanning[s][d][i]!=-1&& this.studentPlanning[s][d][i]!=evt) nbb++;
			 else break;
			 
		 }
		 
		// Joining runs of nba and nbb with this event gives a run of nba+nbb+1, whose cost
		// nba+nbb-1 replaces the costs of the two runs; e.g. nba=2, nbb=3 gives 4-0-1 = 3.
		return Math.max(nba+nbb-1,0)-Math.max(nba-2,0)-Math.max(nbb-2,0);
	 }

	   //////////////////////////////////////////////////
	  //////////////////////////////////////////////////
	  //Test functions
	  //////////////////////////////////////////////////
	  //////////////////////////////////////////////////

	  @Override
	  public boolean assertFeasible() {
	    int[] cardEvtsPerTimeslot = new int[T];
	    for(int e = 0; e < E; e++) {
	      int er = rooms[e];
	      int et = timeslot[e];
	      
	      cardEvtsPerTimeslot[et] += 1;

	      //variables empty !
	      assert(er != -1);
	      assert(et != -1);
	      
	      //doesn't satisfy constraints 1 and 2!
	      assert(roomFeas[e][er] + timeslotFeas[e][et] == 0);

	      for(int r = 0; r < R; r++) {
	          if(er != r) {
	            int e2 = matrix[et][r];
	            if(e2 == -1) continue;
	            //there are two events which conflict in this timeslot
	            assert(conflicts[e][e2] == 0);
	          }
	      }

	      for(int i = 0; i < greaterthan[e].length; i++) {
	    	  //an event is preceded by one of its successor
	    	  assert(! (this.timeslot[greaterthan[e][i]] >= et));
	      }
	    }
	    for(int i = 0; i < T; i++) {
	      //counting problem?
	      assert(nbept[i] == cardEvtsPerTimeslot[i]);
	    }
	    
	    for(int i = 0; i < E; i++) {
	      int eit = timeslot[i];
	      boolean isInList = false;
	      for(int j = 0; j < nbept[eit]; j++) {
	        if(listevts[eit][j] == i) {
	          isInList = true;
	          break ;
	        }
	      }
	      if(!isInList) System.out.println("evt " + i + " in " + eit);
	      assert(isInList);
	    }
	    return true;
	  }
	  
	  /*
	   * Check that every soft cost in the data strucuture thatr holds their 
	   * is up to date with the solution representation
	   */
	  @Override
	  public boolean assertAllSoftCosts() {
		  this.assertFeasible();
		  for(int s = 0 ; s<S; s++)
			{
				for(int d =0; d < D; d++)  {
				int nbevt=	studentPlanning[s][d][0];
				int cpt=0;
				for(int t=1; t< studentPlanning[s][d].length;t++){
					
					int evt= studentPlanning[s][d][t];
					if(evt!=-1){
						cpt++;
						// Hour index t maps back to timeslot d*H+t-1, the inverse of timeDayIdx.
						int expectedtimslot=  d*H+(t-1);
						if(timeslot[evt]!=expectedtimslot)
							System.out.println(evt+" in timeslot "+timeslot[evt]+" or " +
									expectedtimslot );
						assert(timeslot[evt]==expectedtimslot);
					}
				}
				if(nbevt!=cpt)System.out.println("student " +s+" nb event in day "+d+" : " +
						cpt+" or " +nbevt+" "+Arrays.toString(studentPlanning[s][d]));
				assert(nbevt==cpt);
				
				}
			}
		  // The from-scratch sums are added onto sobj_day without resetting it, so only the
		  // softObj totals are compared.
		  computeC1FromScratch();
		  computeC2FromScratch();
		  computeC3FromScratch(false);
		  assert(softObj==softObj1+softObj2+softObj3);
		  
		  return true;
	  }
	   
	  public void printCosts(){
		  System.out.println("Soft cost 1: "+softObj1);
		  System.out.println("Soft cost 2: "+softObj2);
		  System.out.println("Soft cost 3: "+softObj3);
		  System.out.println("Soft cost : "+softObj);
	  }
}
