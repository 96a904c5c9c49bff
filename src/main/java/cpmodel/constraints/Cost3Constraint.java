package cpmodel.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;
import choco.mem.trailing.EnvironmentTrailing;
import choco.mem.trailing.StoredBitSet;
import choco.mem.trailing.StoredInt;
import choco.util.IntIterator;

import instance.TimetablingInstance;

import java.util.BitSet;

/**
 * Watches, for every student and day, two events the student can still attend that day; when no
 * replacement watcher is found the cost lower bound grows by one.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Cost3Constraint extends AbstractLargeIntConstraint {

    protected IntDomainVar[] events; // variables of timeslot for each event

    protected IntDomainVar cost; // cost variable

    protected TimetablingInstance instance;

    // A pointer packs student and watcher slot as (student << 1) + w; student 7 with w = 1 is 15.
    protected int[][][] watchers; // encoded (student, w) pointers watched by the couple (event, day)

    protected int[][] nWatcher; // number of watchers for this couple (event, day)

    // Not trailed: the watch lists are not restored on backtrack.
    protected int[][][] watchedBy; // watchedBy[w][day][stud] is the event (w=0 watcher, w=1 coWatcher) watching student stud for day

    protected StoredInt reversible_lower_bound;

    protected StoredBitSet[] eventDay; // set of days for each event

    protected int[] lost_days;

    protected int n_lost_days;


    // Leaves the dropped days in lost_days for throwLostDays to read.
    protected void setEventDayTo(int evt, int day) {
        n_lost_days = 0;
        for (int i = 0; i < 5; ++i) {
            if (i != day) {
                if (eventDay[evt].get(i)) {
                    lost_days[n_lost_days++] = i;
                    eventDay[evt].clear(i);
                }
            }
        }
        eventDay[evt].set(day);
    }

    //useful access functions
    protected int getStudent(int pointer) {
        return pointer >> 1;
    }


    //useful access functions
    protected int getW(int pointer) {
        return pointer & 1;
    }

    // add (stu, w) to watchers(event, day) <=> add watcher w for student stu for event during day
    protected void add(int evt, int day, int stu, int w) {
        watchers[evt][day][nWatcher[evt][day]++] = (stu << 1) + w;
        watchedBy[w][day][stu] = evt;
    }

    // put last element of watchers(event, day) to the watcher idx location
    protected void remove(int evt, int day, int idx) {
        // Swaps the last entry into idx, so list order is not kept; callers walk downward so the
        // moved entry is already seen.
        watchers[evt][day][idx] = watchers[evt][day][--nWatcher[evt][day]];
    }


    //return true if the event cannot be at the given day
    protected boolean cannotGoInDay(int evt, int day) {
        // Day d covers slots 9d+1 .. 9d+9; a next value past 9(d+1) means no slot that day.
        int val = events[evt].getDomain().getNextValue(day * 9);
        return val > (day + 1) * 9;
    }

    //return true if evt can be at the given day
    protected boolean canGoInDay(int evt, int day) {
        return eventDay[evt].get(day);
    }

    //return true if evt is sure to be at the given day (no other possibility)
    protected boolean mustGoInDay(int evt, int day) {
        return eventDay[evt].get(day) && eventDay[evt].cardinality() == 1;
    }

    // return a new watcher (of the student "stu" for the day "day") different from old_evt that can still be assigned to the day
    // return -1 if there is no other
    protected int findNewWatcher(int stu, int day, int old_evt, int w) {
        BitSet the_events = instance.eventsAttendedByStudent(stu);
        int evt = -1;
        // The student's other watcher for the day is skipped too, so both watchers stay distinct.
        int second_old_evt = watchedBy[1 - w][day][stu];
        do {
            evt = the_events.nextSetBit(evt + 1);
        } while (evt >= 0 && (evt == old_evt || evt == second_old_evt || !canGoInDay(evt, day)));
        return evt; // equals -1 if none was found
    }

    protected void printWatchedStudents(int evt, int day) {
        System.out.print("evt" + evt + " watches ");
        for (int i = 0; i < nWatcher[evt][day]; ++i) {
            System.out.print(getStudent(watchers[evt][day][i]) + " ");
        }
        System.out.println();
    }

    public Cost3Constraint(IntDomainVar[] events, IntDomainVar cost, TimetablingInstance instance) {
        super(toSingleArray(cost, events));
        this.instance = instance;
        this.events = events;
        this.cost = cost;

        // initialize eventDay sets to be full
        eventDay = new StoredBitSet[instance.getNEvents()];
        for (int i = 0; i < instance.getNEvents(); ++i) {
            eventDay[i] = new StoredBitSet((EnvironmentTrailing) getProblem().getEnvironment(), 5);
            for (int j = 0; j < 5; ++j) {
                eventDay[i].set(j);
            }
        }

        // get the maximum number of students per event
        int maxStudentsPerEvent = 0;
        int nEvents = instance.getNEvents();
        int nStudents = instance.getNStudents();
        for (int i = 0; i < nEvents; ++i) {
            if (maxStudentsPerEvent < instance.getNbStudentInEvent(i)) {
                maxStudentsPerEvent = instance.getNbStudentInEvent(i);
            }
        }

        lost_days = new int[5];

        // watchers and structures which use this information ; NOT TRAILED
        watchers = new int[nEvents][5][maxStudentsPerEvent];
        nWatcher = new int[nEvents][5];
        watchedBy = new int[2][5][nStudents];

        // the lower bound maintained by the constraint
        reversible_lower_bound = new StoredInt((EnvironmentTrailing) getProblem().getEnvironment(), 0);

        //Initial watching students
        for (int i = 0; i < nStudents; ++i) {
            // e2 is the next event after e1. A student with fewer than two events is not watched:
            // one event is a single class in its day wherever it goes (1 in the bound), none costs 0.
            int e1 = instance.eventsAttendedByStudent(i).nextSetBit(0);
            int e2 = instance.eventsAttendedByStudent(i).nextSetBit(e1 + 1);
            if (e2 < 0) {
                if (e1 >= 0) reversible_lower_bound.add(1);
                continue;
            }
            for (int j = 0; j < 5; ++j) {
                add(e1, j, i, 0);
                add(e2, j, i, 1);
            }
        }

    }

    // Here cost goes last, so event indices match variable indices and cost is events.length.
    protected static IntDomainVar[] toSingleArray(IntDomainVar var, IntDomainVar[] vars) {
        IntDomainVar[] array = new IntDomainVar[vars.length + 1];
        System.arraycopy(vars, 0, array, 0, vars.length);
        array[vars.length] = var;
        return array;
    }

    public boolean isSatisfied() {
        return false;
    }

    public void printDays(int evt) {
        for (int i = 0; i < 5; ++i) {
            if (eventDay[evt].get(i)) {
                System.out.print(i);
            } else {
                System.out.print(" ");
            }
        }
    }


    public void awakeOnRemovals(int idx, IntIterator removals) throws ContradictionException {
        awakeOnVar(idx);
    }

    public void awakeOnInst(int evt) throws ContradictionException {
        awakeOnVar(evt);
    }

    public void awakeOnBounds(int idx) throws ContradictionException {
        awakeOnVar(idx);
    }

    // Also returns early when the event is already down to one day, or when idx is the cost.
    public void awakeOnVar(int evt) throws ContradictionException {
        if (evt < events.length && eventDay[evt].cardinality() > 1) {
            n_lost_days = 0;
            int i;
            int remaining_day = -1;
            for (i = 0; i < 5; ++i) {
                if (eventDay[evt].get(i) && cannotGoInDay(evt, i)) {
                    lost_days[n_lost_days++] = i;
                    eventDay[evt].clear(i);
                }
                if (eventDay[evt].get(i)) {
                    if (remaining_day < 0) {
                        remaining_day = i;
                    } else {
                        // 5 marks "more than one day left"; below 5 it is the single day left.
                        remaining_day = 5;
                    }
                }
            }
            if (n_lost_days > 0) {
                throwLostDays(evt);
                if (remaining_day < 5) {
                    throwInstDay(evt, remaining_day);
                }
            }
        }
    }

    public void throwInstDay(int evt, int day) throws ContradictionException {
        int i = nWatcher[evt][day];
        // Walks downward for the same reason remove swaps from the end.
        while (--i >= 0) {
            int stu = getStudent(watchers[evt][day][i]);
            int w = getW(watchers[evt][day][i]);
            // Counts students whose other watcher can no longer be on this day.
            if (!canGoInDay(watchedBy[1 - w][day][stu], day)) {
                reversible_lower_bound.add(1);
            }
        }
        cost.setInf(reversible_lower_bound.get());
    }

    public void throwLostDays(int evt) throws ContradictionException {
        for (int j = 0; j < n_lost_days; ++j) {
            int day = lost_days[j];
            int i = nWatcher[evt][day];
        while (--i >= 0) {
            int stu = getStudent(watchers[evt][day][i]);
            int w = getW(watchers[evt][day][i]);
            // Can only fail when the student has no other event left for the day besides the
            // co-watcher.
            int new_evt = findNewWatcher(stu, day, evt, w);
            if (new_evt >= 0) {
                remove(evt, day, i);
                add(new_evt, day, stu, w);
            } else { // change bound !
                // The bound grows only if the remaining co-watcher is fixed to this day.
                if (mustGoInDay(watchedBy[1 - w][day][stu], day)) {
                    reversible_lower_bound.add(1);
                }
            }
        }
    }
        cost.setInf(reversible_lower_bound.get());
    }

}
