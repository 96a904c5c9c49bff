/*
 * Keeps a lower bound on a cost variable from penalties for triples of events that share students
 * and are placed in three consecutive slots of one nine-slot block. The constructor precomputes
 * pair and triple tables from the instance. Each event keeps a minimum penalty over its remaining
 * slots, and these are summed into a trailed bound. Domain changes call updateEvent, which raises
 * that sum and the cost's lower bound. An instantiation records the event at its slot, rescans
 * events with values near that slot, then filterFromLowerBound removes slots whose exact penalty
 * would push the bound past the cost's upper bound. An event value v means slot v-1.
 */
package cpmodel.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.mem.trailing.EnvironmentTrailing;
import choco.mem.trailing.StoredInt;
import choco.util.IntIterator;

import instance.TimetablingInstance;

import java.util.BitSet;

public class ConsecutiveConstraint extends AbstractLargeIntConstraint{
    protected IntDomainVar[] events;
    protected IntDomainVar cost;
    /**
     * It is static, so every construction overwrites it for all instances, and the static index
     * methods and tables always use the latest event count.
     */
    protected static int N;

    /**
     * For each pair i<j, stored at get2Index(i,j), a flat list count,k,count,k of third events k
     * that share students with both; null when the pair shares no student or no such k exists.
     */
    public static int[][] costList;
    /**
     * Number of students attending all three events, stored at the orderedIndex of the ascending
     * triple; zero where no student attends all three.
     */
    public static int[] tripletCost;

    protected TimetablingInstance instance;

    /**
     * Events fixed at each slot; only the first reversible_card[t] entries count, so entries left
     * behind after backtracking are ignored.
     */
    protected int[][] reversible_groundEvents;
    protected StoredInt[] reversible_card;
    /**
     * Trailed sum of minPenalty over the events, restored on backtrack; common_lower_bound is a
     * plain working copy used while filtering.
     */
    protected StoredInt reversible_lower_bound;

    protected int common_lower_bound;
    /**
     * Slot counts snapshotted by the two-argument getPenalty for use by the three-argument one.
     */
    protected int[] common_card;

    protected int[][] penalties;
    protected StoredInt[] minPenalty;
    protected StoredInt[] maxPenalty;

    public ConsecutiveConstraint(IntDomainVar[] events, IntDomainVar cost, TimetablingInstance inst) {
        // The cost goes last, so local index N addresses it and indices below N are events, which
        // the awake methods test.
        super(toSingleArray(cost,events));
        this.events = events;
        this.cost = cost;
        this.instance = inst;
        this.N = events.length;

        this.reversible_groundEvents = new int[TimetablingInstance.N_TIMESLOTS][inst.getNRooms()];
        this.reversible_lower_bound = new StoredInt((EnvironmentTrailing) getProblem().getEnvironment(),0);
        this.reversible_card = new StoredInt[TimetablingInstance.N_TIMESLOTS];
        for(int i = 0; i<TimetablingInstance.N_TIMESLOTS; i++){
            reversible_card[i] = new StoredInt((EnvironmentTrailing) getProblem().getEnvironment(),0);
        }
        this.common_card = new int[TimetablingInstance.N_TIMESLOTS];

        this.penalties = new int[N][TimetablingInstance.N_TIMESLOTS];
        this.minPenalty = new StoredInt[N];
        this.maxPenalty = new StoredInt[N];

        for(int i = 0; i<N;i++){
            this.minPenalty[i] = new StoredInt((EnvironmentTrailing) getProblem().getEnvironment(), 0);
            this.maxPenalty[i] = new StoredInt((EnvironmentTrailing) getProblem().getEnvironment(), 0);
        }
        initCostList();
    }
    
    private static IntDomainVar[] toSingleArray(IntDomainVar var,IntDomainVar[] vars){
    	IntDomainVar[] array = new IntDomainVar[vars.length+1];
    	System.arraycopy(vars, 0, array, 0,  vars.length);
    	array[vars.length]=var;
    	return array;
    }

    private void initCostList(){
        //create the bitsets
        BitSet student_i = new BitSet(1000);
        BitSet student_ij = new BitSet(1000);
        BitSet student_ijk = new BitSet(1000);
        // Sizes are the number of unordered triples and pairs; for N=5 that gives 10 of each.
        tripletCost = new int[((N*(N-1)*(N-2))/6)];
        costList = new int[((N*(N-1)/2))][];
        // Each qualifying third event adds two entries and at most N-2 qualify, so 2*N slots
        // suffice.
        int[] tmp_costList = new int[2*N];				//2*|E|
        int ntc;
        int l=0;

        for(int i = 0; i<N-1; i++){
            student_i.clear();
            student_i.or(instance.studentsAttendingEvent(i));
            for(int j = i+1; j<N; j++){
                student_ij.clear();
                student_ij.or(instance.studentsAttendingEvent(j));
                student_ij.and(student_i);
                if(!student_ij.isEmpty()){
                    ntc = 0;
                    for(int k = 0; k < N; k++){
                        if(k != i && k != j){
                            student_ijk.clear();
                            student_ijk.or(instance.studentsAttendingEvent(k));
                            student_ijk.and(student_ij);
                            if(!student_ijk.isEmpty()){
                                tmp_costList[ntc++] = student_ijk.cardinality();
                                tmp_costList[ntc++] = k;
                                // The triple is stored once, when k is largest, so i<j<k matches
                                // the ascending order orderedIndex requires.
                                if(k>j){
                                    tripletCost[orderedIndex(i,j,k)] = student_ijk.cardinality();
                                }
                            }
                        }
                    }
                    if(ntc > 0){
                        costList[l] = new int[ntc];
                        for(int k = 0; k < ntc; k++){
                            costList[l][k] = tmp_costList[k];
                        }
                        l++;
                    }else{
                        costList[l++] = null;
                    }
                }else{
                    // l advances for every pair, empty or not, which keeps costList aligned with
                    // get2Index.
                    costList[l++] = null;
                }
            }
        }
    }

    /**
     * Row-major index of an unordered pair in the upper triangle: for N=5, (0,1) gives 0, (0,4)
     * gives 3, (1,2) gives 4, and (2,1) gives the same as (1,2).
     */
    public static int get2Index(final int x, final int y){
        int res;
        if(x < y){
            res = x * (N-1)-(x*(x+1))/2 + y-1;
        }else{
            res = y * (N-1)-(y*(y+1))/2 + x-1;
        }
        return res;
    }

    /**
     * Sorts the three indices ascending by comparison, then delegates; for example (3,0,1) becomes
     * (0,1,3).
     */
    public static int get3Index(final int x, final int y, final int z){
        int a,b,c;
        if(x<y){
            if(z<x){
                a = z; b = x; c=y;
            }else{
                a = x;
                if(y < z){
                    b = y; c = z;
                }else{
                    b = z; c = y;
                }
            }
        }else{
            if(z<y){
                a = z; b = y; c= x;
            }else{
                a = y;
                if( x < z){
                    b = x; c = z;
                }else{
                    b = z; c = x;
                }
            }
        }
        return orderedIndex(a,b,c);
    }

    /**
     * Requires x<y<z; tmp3 counts the triples whose smallest member is below x, and the rest ranks
     * (y,z) among pairs above x. For N=5, (0,1,2) gives 0, (0,2,3) gives 3 and (1,2,3) gives 6.
     */
    public static int orderedIndex(final int x, final int y, final int z){
        final int tmp1,tmp2,tmp3;
        tmp1= y-(x+1);
        tmp2= z-(x+1);
        tmp3= (x*(N)*(N)-x*(x+2)*N+x*(x+1)*(x+2)/3)/2;
        return  tmp3 + (tmp1*(N-2-x)-(tmp1*(tmp1+1))/2+tmp2-1);

    }

    /**
     * Recomputes the event's minimum penalty over its domain and adds any rise to the trailed
     * bound. A negative difference is returned but not stored, so the minimum never decreases
     * here.
     */
    public int updateEvent(int evt){
        int oldmincost = minPenalty[evt].get();
        int newmincost = getMinPenalty(evt);

        if( newmincost > oldmincost){
            reversible_lower_bound.add(newmincost - oldmincost);
            minPenalty[evt].set(newmincost);
        }
        return newmincost - oldmincost;
    }

    private void updateInstantiatedEvents(int evt, int tst){
        reversible_groundEvents[tst][reversible_card[tst].get()] = evt;
        reversible_card[tst].add(1);
    }

    /**
     * Penalty an event would incur at slot tst, summed over each window of three consecutive slots
     * in one block that contains tst, from the events fixed in the window's other two slots. Slots
     * are clamped to 0..44 and their counts are snapshotted first.
     */
    public int getPenalty(int evt, int tst){
        int c = 0;
        int n = Math.min(tst+2,44);
        for(int i = Math.max(tst-2,0); i <= n; i++){
            common_card[i] = reversible_card[i].get();
            c++;
        }
        int extracost = 0;
        if(c <= 1) return 0;
        // sameDay rejects a window that wraps past a multiple of nine; for example slots 7, 8, 9
        // give remainders 7, 8, 0.
        if(tst>1 && sameDay(tst-2,tst-1,tst)){
            extracost += getPenalty(evt, tst-2, tst-1);
        }
        if(tst>0 && tst<44 && sameDay(tst-1,tst,tst+1)  ){
            extracost += getPenalty(evt, tst-1, tst+1);
        }
        if(tst < 43 && sameDay(tst,tst+1,tst+2)){
            extracost += getPenalty(evt, tst+1, tst+2);
        }
        return extracost;
    }

    /**
     * Only fixed events at t1 that share students with evt count; each is combined with every
     * fixed event at t2, adding their triple's student count.
     */
    private int getPenalty(int evt, int t1, int t2){
        int extracost = 0;
        if(common_card[t1]>0 && common_card[t2]>0){
            for(int x = 0; x < common_card[t1]; x++){
                if(costList[get2Index(evt,reversible_groundEvents[t1][x])] != null){
                    for(int y = 0; y < reversible_card[t2].get(); y++){
                        extracost += tripletCost[get3Index(reversible_groundEvents[t1][x],
                                reversible_groundEvents[t2][y], evt)];
                    }
                }
            }
        }
        return extracost;
    }

    /**
     * An event is rescanned only if swapping its minimum for its maximum in the bound would exceed
     * the cost's upper bound; for example bound 10, min 2, max 5 and sup 12 give 13. Its minimum
     * is taken out of the bound while each slot is tested, then put back.
     */
    public void filterFromLowerBound() throws ContradictionException {
        for(int evt = 0; evt < N; evt++){
            if(!events[evt].isInstantiated()){
                if((common_lower_bound - minPenalty[evt].get()+maxPenalty[evt].get()) > cost.getSup()){
                    common_lower_bound -= minPenalty[evt].get();
                    int vali = events[evt].getInf();
                    do{
                        int pen = getPenalty(evt, vali-1);
                        // In that example a slot with penalty 5 gives 8+5=13 and is removed, while
                        // one with penalty 4 gives 12 and stays.
                        if((common_lower_bound + pen) > cost.getSup()){
                            events[evt].remVal(vali);
                        }
                        vali = events[evt].getNextDomainValue(vali);
                    }while(vali<=events[evt].getSup());
                    common_lower_bound += minPenalty[evt].get();
                }
            }
        }
    }

    /**
     * Recomputes each open event's true minimum and maximum and prints where the stored values
     * differ; it changes no trailed state.
     */
    public void checkPenalties(){
        int realmincost = Integer.MAX_VALUE;
        int realmaxcost = 0;
        for(int evt = 0; evt < N; evt++){
            if(!events[evt].isInstantiated()){
                realmincost = Integer.MAX_VALUE;
                realmaxcost = 0;
                int vali = events[evt].getInf();
                do{
                    int pen = getPenalty(evt, vali-1);
                    if(pen < realmincost) realmincost = pen;
                    if(pen > realmaxcost) realmaxcost = pen;
                    vali = events[evt].getNextDomainValue(vali);
                }while(vali<=events[evt].getSup());
                if(realmincost != minPenalty[evt].get() || realmaxcost != maxPenalty[evt].get()){
                    System.out.println("evt"+evt+" should be ["+realmincost+".."+realmaxcost+
                            "], is [" + minPenalty[evt].get()+".."+maxPenalty[evt].get()+"]");
                }
            }
        }
    }

    /**
     * Reassesses only the open events able to take a value near tst, and raises the cost's lower
     * bound by the summed rises; returns true when it rose.
     */
    public boolean updateLowerBound(int tst) throws ContradictionException {
        int increase = 0;
        for(int evt = 0; evt < N; evt++){
            if(!events[evt].isInstantiated() && relatedTo(evt,tst)){
                increase += updateEvent(evt);
            }
        }
        if(increase>0){
            cost.updateInf(cost.getInf()+increase,cIndices[N]);
        }
        return increase>0;
    }

    /**
     * Scans domain values upward from the lower bound through getNextDomainValue, reading value v
     * as slot v-1. As a side effect it stores the largest penalty in maxPenalty.
     */
    public int getMinPenalty(int evt){

        int newmaxcost = 0;
        int vali = events[evt].getInf();
        int newmincost = Integer.MAX_VALUE;
        do{
            int pen = getPenalty(evt, vali-1);
            if(pen < newmincost){
                newmincost = pen;
            }
            if(pen > newmaxcost){
                newmaxcost = pen ;
            }
            vali = events[evt].getNextDomainValue(vali);
        }while(vali<=events[evt].getSup());
        maxPenalty[evt].set(newmaxcost);

        return newmincost;
    }

    /**
     * Tests values from minv to maxv and stops at the first one the domain holds; for tst=10 it
     * checks 9 through 12.
     */
    public boolean relatedTo(int evt, int tst){
        boolean related = false;
        int minv = Math.max(tst-2,(tst/9)*9);
        int maxv = Math.min(tst+2,(1+(tst/9))*9);
        for(; !related && (minv<=maxv);related = events[evt].canBeInstantiatedTo(minv++)){
        }
        return related;
    }

    @Override
    public void awakeOnInf(int evt)
            throws ContradictionException {
        if(evt < N){
            int increase = updateEvent(evt);
            if(increase>0){
                cost.updateInf(cost.getInf()+increase,cIndices[N]);
            }
        }
    }

    @Override
    public void awakeOnRemovals(int evt, IntIterator values)
            throws ContradictionException {
        // The cost variable (local index N) has no penalty to update.
        if(evt >= N) return;
        int increase = updateEvent(evt);
        if(increase>0){
            cost.updateInf(cost.getInf()+increase,cIndices[N]);
        }
    }

    @Override
    public void awakeOnRem(int evt, int val)
            throws ContradictionException {
    }

    @Override
    public void awakeOnSup(int evt)
            throws ContradictionException {
        if(evt < N){
            int increase = updateEvent(evt);
            if(increase>0){
                cost.updateInf(cost.getInf()+increase,cIndices[N]);
            }
        }
    }

    @Override
    public boolean isSatisfied() {
        throw new Error("isSatified should not be called");
    }

    @Override
    public void awakeOnInst(int idx)
            throws ContradictionException {
        if(idx < N){
            // update groundEvents and its date
            int timeslot = events[idx].getVal()-1;
            updateInstantiatedEvents(idx, timeslot);
            // update own lower bound
            int penalty = getPenalty(idx, timeslot);
            // The event's exact penalty at its slot replaces its minimum. Unlike in the other
            // awake methods, the cost's lower bound is set to the whole trailed sum rather than
            // incremented.
            int increase = penalty - minPenalty[idx].get();
            if(increase > 0){
                reversible_lower_bound.add(increase);
                minPenalty[idx].set(penalty);
                common_lower_bound = reversible_lower_bound.get();
                cost.updateInf(common_lower_bound, cIndices[N]);
            }
            // filter events that may transgress the upper bound
            if(updateLowerBound(timeslot) || increase>0){
                // filterFromLowerBound reads the bound of this branch, with updateLowerBound's raise.
                common_lower_bound = reversible_lower_bound.get();
                filterFromLowerBound();
            }
        }
    }

    @Override
    public void propagate() throws ContradictionException {}

    /**
     * True only when the three remainders modulo 9 strictly increase.
     */
    private boolean sameDay(int t1, int t2, int t3){
        return t1%9 < t2%9 && t2%9 < t3%9;
    }

    /**
     * Sums each open event's smallest penalty over its domain, stopping an event's scan early at
     * zero; fixed events add nothing and no trailed state changes.
     */
    public int addFromScratch(){
        //compute the soft penalty from scratch
        int totadd = 0;
        for(int i = 0; i < this.events.length; i ++){
            IntDomainVar event = events[i];
            if(!event.isInstantiated()){
                IntIterator it = event.getDomain().getIterator();
                int mini = Integer.MAX_VALUE;
                while(mini != 0 && it.hasNext()){
                    int val = it.next();
                    int penalty = getPenalty(i,val-1);
                    if(mini > penalty){
                        mini = penalty;
                    }
                }
                totadd +=mini;
            }
        }
        return totadd;
    }
}
