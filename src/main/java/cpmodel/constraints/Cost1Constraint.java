/*
 * Maintains a lower bound on a cost that equals the total number of students in events placed in a
 * final timeslot, meaning one whose number is a multiple of 9. The cost variable sits at index 0
 * of the constraint's variables and the event timeslot variables at 1..n. A backtrackable bitset
 * mirrors every event domain and keeps per-event counts of final and non-final values. Domain
 * changes on events update the mirror. When an event loses its last non-final value, its student
 * count is added to the stored bound, which raises the cost's minimum. Propagation then strips
 * final timeslots from any event whose size would push the bound past the cost's maximum, and
 * awake must run first because it fills the mirror and sets the bound.
 */
package cpmodel.constraints;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.integer.search.RandomIntValSelector;
import choco.integer.search.RandomIntVarSelector;
import choco.mem.IStateBitSet;
import choco.mem.IStateInt;
import choco.util.IntIterator;

import instance.TimetablingInstance;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import localsearch.graphalgos.Hongrois;

import tools.InstanceReader;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Cost1Constraint extends AbstractLargeIntConstraint {

    // Timeslot variables, one per event; event i is vars[i + 1] and is reached through cIndices[i
    // + 1].
    protected IntDomainVar[] events;

    // Number of students attending each event, counted once in the constructor; it is the weight
    // an event adds to the cost when placed in a final timeslot.
    protected int[] sizes;

    protected IntDomainVar cost;

    protected TimetablingInstance instance;

    // Sum of the sizes of events that can only take final timeslots; it is stored in the
    // environment so it is restored on backtrack, and it gets its starting value from initLb in
    // awake.
    protected IStateInt lb;

    // Per-event count of final timeslots still set in domainCopy, kept equal to the bits by
    // addInDomainCopy and removeFromDomainCopy.
    protected IStateInt[] nFinalTimeslots;

    protected IStateInt[] nNonFinalTimeslots;

    // One bit per (event, timeslot) pair at index N_TIMESLOTS * event + timeslot - 1, with
    // timeslots 1-based; for example, event 2 at timeslot 1 is bit 2 * N_TIMESLOTS.
    protected IStateBitSet domainCopy;

    // Puts var first and shifts vars one place right, which is why the cost is vars[0] and event i
    // is vars[i + 1].
    private static IntDomainVar[] toSingleArray(IntDomainVar var, IntDomainVar[] vars) {
        IntDomainVar[] array = new IntDomainVar[vars.length + 1];
        System.arraycopy(vars, 0, array, 1, vars.length);
        array[0] = var;
        return array;
    }

    public Cost1Constraint(IntDomainVar[] events, IntDomainVar cost, TimetablingInstance instance) {
        super(toSingleArray(cost, events));
        this.events = events;
        this.cost = cost;
        this.instance = instance;

        // The problem is taken from the cost variable and must be set before the stored structures
        // below are made from its environment.
        this.problem = vars[0].getProblem();

        sizes = new int[events.length];
        for (int i = 0; i < events.length; ++i) {
            sizes[i] = instance.studentsAttendingEvent(i).cardinality();
        }

        // Needs sizes to be filled first, since it sums them.
        initTotalStudent();

        this.lb = problem.getEnvironment().makeInt();
        this.nFinalTimeslots = new IStateInt[events.length];
        for (int i = 0; i < events.length; ++i) {
            nFinalTimeslots[i] = problem.getEnvironment().makeInt(0);
        }
        this.nNonFinalTimeslots = new IStateInt[events.length];
        for (int i = 0; i < events.length; ++i) {
            nNonFinalTimeslots[i] = problem.getEnvironment().makeInt(0);
        }

        domainCopy = problem.getEnvironment().makeBitSet(events.length * TimetablingInstance.N_TIMESLOTS);
    }

    protected boolean isInDomainCopy(int event, int timeslot) {
        return domainCopy.get(TimetablingInstance.N_TIMESLOTS * event + timeslot - 1);
    }

    // Counters change only when the bit actually flips, so adding a value that is already present
    // does not count it twice.
    protected void addInDomainCopy(int event, int timeslot) {
        if (!domainCopy.get(TimetablingInstance.N_TIMESLOTS * event + timeslot - 1)) {
            domainCopy.set(TimetablingInstance.N_TIMESLOTS * event + timeslot - 1);
            if (isFinal(timeslot)) {
                nFinalTimeslots[event].add(1);
            } else {
                nNonFinalTimeslots[event].add(1);
            }
        }
    }

    protected void removeFromDomainCopy(int event, int timeslot) {
        if (domainCopy.get(TimetablingInstance.N_TIMESLOTS * event + timeslot - 1)) {
            domainCopy.clear(TimetablingInstance.N_TIMESLOTS * event + timeslot - 1);
            if (isFinal(timeslot)) {
                nFinalTimeslots[event].add(-1);
            } else {
                nNonFinalTimeslots[event].add(-1);
            }
        }
    }

    // Day 0 ends at timeslot 9 and day 4 at timeslot 45.
    protected int finalTimeslotOfDay(int day) {
        assert day >= 0 && day < 5;
        return (day + 1) * 9;
    }

    // For example, 9 and 18 are final while 17 is not.
    protected boolean isFinal(final int timeslot) {
        return (timeslot % 9) == 0;
    }

    // Copies every current value of each event domain into domainCopy, walking from getInf with
    // getNextDomainValue until past getSup.
    protected void initStructures() {
        int val;
        IntDomainVar var;
        for (int event = 0; event < events.length; ++event) {
            var = events[event];
            val = var.getInf();
            while (val <= var.getSup()) {
                addInDomainCopy(event, val);
                val = var.getNextDomainValue(val);
            }
        }
    }

    // An event adds its size only when it has final values and no non-final ones, judged from the
    // mirror's counters.
    protected void initLb() {
        int lbs = 0;
        for (int event = 0; event < events.length; ++event) {
            if (mustGoToFinal(event)) {
                lbs += sizes[event];
            }
        }
        lb.set(lbs);
    }

    // Recomputes the bound from the real domains and throws an Error showing both values on
    // mismatch, so whenever it returns, it returns true.
    protected boolean checkLbConsistency() {
        int lbs = 0;
        for (int event = 0; event < events.length; ++event) {
            if (mustGoInFinalFromScratch(event)) {
                lbs += sizes[event];
            }
        }
        if (lb.get() != lbs) {
            throw new Error(lb.get() + " " + lbs);
        }
        return (lb.get() == lbs);
    }

    // True when every value in the event's real domain is final.
    public boolean mustGoInFinalFromScratch(int e) {
        IntIterator it = vars[e + 1].getDomain().getIterator();
        while (it.hasNext()) {
            int val = it.next();
            if (!isFinal(val))
                return false;
        }
        return true;
    }

    // Checks that each real domain value is in the mirror, and that the final and non-final counts
    // of the domain, the mirror bits and the stored counters all agree; it returns false at the
    // first difference.
    protected boolean checkStructureConsistency() {
        int nNFTInDomain, nNFTInDomainCopy, nFTInDomain, nFTInDomainCopy;
        IntDomainVar var;
        for (int event = 0; event < events.length; ++event) {
            var = events[event];
            nNFTInDomain = 0;
            nNFTInDomainCopy = 0;
            nFTInDomain = 0;
            nFTInDomainCopy = 0;
            int val = var.getInf();
            while (val <= var.getSup()) {
                if (!isInDomainCopy(event, val)) {
                    return false;
                }
                if (isFinal(val)) {
                    ++nFTInDomain;
                } else {
                    ++nNFTInDomain;
                }
                val = var.getNextDomainValue(val);
            }
            for (int t = 1; t <= TimetablingInstance.N_TIMESLOTS; ++t)
                if (isInDomainCopy(event, t)) {
                    if (isFinal(t)) {
                        ++nFTInDomainCopy;
                    } else {
                        ++nNFTInDomainCopy;
                    }
                }
            if (nFTInDomain != nFTInDomainCopy) {
                return false;
            }
            if (nNFTInDomain != nNFTInDomainCopy) {
                return false;
            }
            if (nFTInDomain != nFinalTimeslots[event].get()) {
                return false;
            }
            if (nNFTInDomain != nNonFinalTimeslots[event].get()) {
                return false;
            }
        }
        return true;
    }

    protected boolean canGoToFinal(int event) {
        return (nFinalTimeslots[event].get() > 0);
    }

    protected boolean canGoToNonFinal(int event) {
        return (nNonFinalTimeslots[event].get() > 0);
    }

    protected boolean mustGoToFinal(int event) {
        return canGoToFinal(event) && !canGoToNonFinal(event);
    }

    protected boolean mustGoToNonFinal(int event) {
        return canGoToNonFinal(event) && !canGoToFinal(event);
    }

    protected void updateValueRemoval(int event, int value) {
        removeFromDomainCopy(event, value);
    }

    // Clears every timeslot except value from the mirror, for an event just fixed to value.
    protected void updateEventInstanciation(int event, int value) {
        for (int t = 1; t <= TimetablingInstance.N_TIMESLOTS; ++t) {
            if (t != value) {
                removeFromDomainCopy(event, t);
            }
        }
    }

    // full scan of the event's timeslots
    protected void updateForEvent(int event) {
        for (int t = 1; t <= TimetablingInstance.N_TIMESLOTS; ++t) {
            // Only bits still in the mirror are tested, so each dropped value is removed once and
            // the counters stay right.
            if (isInDomainCopy(event, t) && !events[event].canBeInstantiatedTo(t)) {
                removeFromDomainCopy(event, t);
            }
        }
    }

    // Removes the final timeslot of each of the five days from the event's domain, naming this
    // constraint as cause through cIndices[event + 1], and mirrors each removal; returns false
    // without any change when the mirror holds no final value.
    protected boolean removeFinal(int event) throws ContradictionException {
        if (canGoToFinal(event)) {
            for (int i = 0; i < 5; ++i) {
                int t = finalTimeslotOfDay(i);
                if (events[event].canBeInstantiatedTo(t)) {
                    events[event].removeVal(t, cIndices[event + 1]);
                    updateValueRemoval(event, t);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // Reads getVal on every variable, so it needs all of them fixed; it compares the sum of sizes
    // of events in final timeslots with the cost.
    public boolean isSatisfied() {
        int s = 0;
        for (int i = 0; i < events.length; ++i) {
            if (isFinal(events[i].getVal())) {
                s += sizes[i];
            }
        }
        return (s == cost.getVal());
    }

    // For an event, it rescans the domain; if the event has just lost its last non-final value,
    // its size joins the bound, the cost minimum is raised and propagate is scheduled. A change on
    // the cost (idx 0) only schedules propagate, since a lower maximum may strip more final
    // timeslots.
    public void awakeOnVar(int idx) throws ContradictionException {
        if (idx > 0) {
            int event = (idx - 1);
            // Read before the update so that only the change from "may be non-final" to "must be
            // final" adds the size, and an event already forced to final is never counted twice.
            boolean couldGoToNonFinal = canGoToNonFinal(event);
            updateForEvent(event);
            if (mustGoToFinal(event) && couldGoToNonFinal) {
                lb.add(sizes[event]);
                cost.updateInf(lb.get(), cIndices[0]);
                constAwake(false);
            }
        } else {
            constAwake(false);
        }
    }

    // Same as awakeOnVar for one removed value, but removals on the cost variable are ignored.
    public void awakeOnRem(int idx, int x) throws ContradictionException {
        if (idx != 0) {
            int event = (idx - 1);
            boolean couldGoToNonFinal = canGoToNonFinal(event);
            updateValueRemoval(event, x);
            if (mustGoToFinal(event) && couldGoToNonFinal) {
                lb.add(sizes[event]);
                cost.updateInf(lb.get(), cIndices[0]);
                constAwake(false);
            }
        }
    }

    public void awakeOnInst(int idx) throws ContradictionException {
        if (idx != 0) {
            int event = (idx - 1);
            boolean couldGoToNonFinal = canGoToNonFinal(event);
            updateEventInstanciation(event, events[event].getVal());
            if (mustGoToFinal(event) && couldGoToNonFinal) {
                lb.add(sizes[event]);
                cost.updateInf(lb.get(), cIndices[0]);
                constAwake(false);
            }
        } else {
            constAwake(false);
        }
    }

    // Bound changes, including those on the cost, go through awakeOnVar.
    public void awakeOnInf(int idx) throws ContradictionException {
        awakeOnVar(idx);
    }

    public void awakeOnSup(int idx) throws ContradictionException {
        awakeOnVar(idx);
    }

    // Example: with bound 30 and cost maximum 40, an event of 15 students that can still be
    // non-final gives 30 + 15 = 45 > 40, so its final values are removed. Events already forced to
    // final are skipped because their size is already in the bound.
    public void propagate() throws ContradictionException {
        int nlb = lb.get();
        cost.updateInf(nlb, cIndices[0]);
        for (int i = 0; i < events.length; ++i) {
            if (canGoToNonFinal(i) && (lb.get() + sizes[i] > cost.getSup())) {
                removeFinal(i);
            }
        }
    }

    // Order matters: the mirror must be filled before initLb reads its counters, and the bound
    // must be set before propagate uses it.
    public void awake() throws ContradictionException {
        initStructures();
        initLb();
        propagate();
    }


    // Sum of all event sizes, set once by initTotalStudent.
    public int totalNBstudent = 0;

    public void initTotalStudent() {
        int sum = 0;
        for (int i = 0; i < events.length; i++) {
            sum += sizes[i];
        }
        totalNBstudent = sum;
    }

    // Returns 0 unless the world index is above 50. The matrix has one column per (room, timeslot)
    // pair at j + (t - 1) * nRooms and one row per event, padded with rows of 0. An event scores
    // minus its students in each fitting room of a non-final timeslot it can take, 0 in a final
    // one, and 100000 elsewhere. The negated Hongrois cost is taken as the most students placeable
    // outside final timeslots, and the students left over beyond lb form the result.
    public int computeDeltaLB() {
        if (events[0].getProblem().getWorldIndex() > 50) {
            int size = instance.getNRooms() * TimetablingInstance.N_TIMESLOTS;
            int[][] hcost = new int[size][size];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    // Padding rows, those at or beyond the event count, cost 0 in every column.
                    if (i < instance.getNEvents()) {
                        hcost[i][j] = 100000;
                    } else {
                        hcost[i][j] = 0;
                    }
                }
            }
            for (int i = 1; i <= TimetablingInstance.N_TIMESLOTS; i++) {
                LinkedList<Integer> levts = new LinkedList<Integer>();
                for (int j = 0; j < events.length; j++) {
                    if (events[j].canBeInstantiatedTo(i) || events[j].isInstantiatedTo(i)) {
                        levts.add(j);
                    }
                }
                for (Iterator<Integer> it = levts.iterator(); it.hasNext(); ) {
                    int evt = it.next();
                    for (int j = 0; j < instance.getNRooms(); j++) {
                        if (instance.eventFitsInRoom(evt, j)) {
                            if (isFinal(i)) {
                                hcost[evt][j + (i - 1) * instance.getNRooms()] = 0;
                            } else {
                                hcost[evt][j + (i - 1) * instance.getNRooms()] = -instance.getNbStudentInEvent(evt);
                            }
                        }
                    }
                }
            }
            Hongrois hung = new Hongrois(hcost);
            hung.solve();
            int maxFitStudent = -hung.getCost();
            // Example: 500 students, 420 placeable outside final timeslots and lb 50 give 30.
            int qdelta = totalNBstudent - maxFitStudent - lb.get();
            // A negative value means this count and lb disagree, so an Error shows both sides.
            if (qdelta < 0) {
                throw new Error(totalNBstudent - maxFitStudent + " >=? " + lb.get());
            }
            assert qdelta >= 0;
            return qdelta;
        } else {
            return 0;
        }
    }

    // Event variables range over all timeslots and the cost over 0 to 5 times the student count.
    // Random variable and value choices use the seed, and every solution is printed with the
    // result of isSatisfied. The loop runs only for seed 0.
    public static void main(String[] args) throws ContradictionException {
        for (int seed = 0; seed < 1; seed++) {
            TimetablingInstance t = anInstance();
            Problem pb = new Problem();
            IntDomainVar[] events = pb.makeEnumIntVarArray("e", t.getNEvents(), 1, TimetablingInstance.N_TIMESLOTS);
            IntDomainVar cost = pb.makeBoundIntVar("cost", 0, 5 * t.getNStudents());
            Cost1Constraint c = new Cost1Constraint(events, cost, t);
            pb.post(c);
            pb.getSolver().setVarSelector(new RandomIntVarSelector(pb, seed));
            pb.getSolver().setValSelector(new RandomIntValSelector(seed));
            pb.solve();
            if (pb.isFeasible()) {
                do {
                    System.out.println(c.isSatisfied() + " " + cost + " " + Arrays.toString(events));
                } while (pb.nextSolution() == Boolean.TRUE);
            }
            System.out.println("nbSol = " + pb.getSolver().getNbSolutions());
        }
    }

    // A missing file becomes a RuntimeException wrapping the FileNotFoundException.
    private static TimetablingInstance anInstance() {
        try {
            return new InstanceReader(new FileInputStream("data/Track2/comp-2007-2-1.tim")).getInstance();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

}
