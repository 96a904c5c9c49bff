/*
 * Grows large cliques in an instance's full conflict graph. It first seeds one clique per student
 * and, optionally, one per critical room, meaning a room that is the only one available for some
 * event. The seeds are sorted by decreasing size. Each clique is then repeatedly extended with the
 * part of another clique that lies in its common neighbourhood, optionally dropping cliques whose
 * nodes are covered by an earlier one. getCliques returns null until findCliques or one of the
 * extension methods has run.
 */
package instance.clique;

import instance.ConflictGraph;
import instance.TimetablingInstance;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.BitSet;

import tools.InstanceReader;

import util.IntSet;

/**
 * This class finds large cliques in the conflict graph of a given instance of a timetabling problem.
 */
public class MaxCliqueFinder {

    protected ConflictGraph graph;
    protected TimetablingInstance ti;
    protected CompoundClique[] cliques;
    protected CompoundClique[] dualCliques;
    protected IntSet criticalRooms;
    /**
     * Indexed by room; only critical rooms get non-empty sets, which hold the events confined to
     * that room.
     */
    protected IntSet[] eventsOfCriticalRooms;

    public MaxCliqueFinder(TimetablingInstance ti) {
        this.ti = ti;
        this.graph = ti.getFullConflictGraph();
        initCriticalRooms();
    }

    protected void initCriticalRooms() {
        criticalRooms = new IntSet(ti.getNRooms());
        eventsOfCriticalRooms = new IntSet[ti.getNRooms()];
        for (int i = 0; i < eventsOfCriticalRooms.length; i++) {
            eventsOfCriticalRooms[i] = new IntSet(ti.getNEvents());
        }
        // a room is critical if some event can only take place in it
        for (int e = 0; e < ti.getNEvents(); e++) {
            BitSet rooms = ti.roomsAvailableForEvent(e);
            // Events with no available room or with several available rooms are not recorded here.
            if (rooms.cardinality() == 1) {
                int room = rooms.nextSetBit(0);
                assert(rooms.nextSetBit(room + 1) == -1);
                criticalRooms.add(room);
                eventsOfCriticalRooms[room].add(e);
            }
        }
    }

    public TimetablingInstance getProblem() {
        return ti;
    }

    public ConflictGraph getGraph() {
        return graph;
    }

    public CompoundClique[] getCliques() {
        return cliques;
    }

    public boolean isCritical(int room) {
        return criticalRooms.contains(room);
    }

    public IntSet getCriticalRooms() {
        return criticalRooms;
    }

    public IntSet getEvents(int room) {
        assert(isCritical(room));
        return eventsOfCriticalRooms[room];
    }

    /**
     * For each surviving clique, in array order, any later clique with no node outside it is
     * dropped; for example, {2,3} after {1,2,3} is left empty by andNot and is removed. Only later
     * entries are ever removed, so the result depends on the current order.
     */
    public void filterDominated() {
        int nCliques = 0;
        for (int c1 = 0; c1 < cliques.length; c1++) {
            if (cliques[c1] != null) {
                BitSet nodes1 = cliques[c1].retrieveNodes();
                // The count is exact because nulling affects only later indices, which have not
                // been counted yet.
                nCliques++;
                for (int c2 = c1 + 1; c2 < cliques.length; c2++) {
                    if (cliques[c2] != null) {
                        BitSet nodes2 = cliques[c2].retrieveNodes();
                        nodes2.andNot(nodes1);
                        if (nodes2.cardinality() == 0) {
                            cliques[c2] = null;
                        }
                    }
                }
            }
        }
        CompoundClique[] filteredCliques = new CompoundClique[nCliques];
        int cf = 0;
        for (int c = 0; c < cliques.length; c++) {
            if (cliques[c] != null) {
                filteredCliques[cf++] = cliques[c];
            }
        }
        cliques = filteredCliques;
    }

    public void printIntersections() {
        for (int c1 = 0; c1 < cliques.length; c1++) {
            BitSet nodes1 = cliques[c1].retrieveNodes();
            for (int c2 = 0; c2 < cliques.length; c2++) {
                BitSet nodes2 = cliques[c2].retrieveNodes();
                // s ends as the number of c2's nodes that lie outside c1; values of 3 or more
                // print nothing, so rows can have different lengths.
                int s = nodes2.cardinality();
                nodes2.and(nodes1);
                s -= nodes2.cardinality();
                if (s < 3)
                    System.out.print(s + "\t");
            }
            System.out.println();
        }
    }

    public void initElementaryCliques(boolean withRooms) {
        int nStudents = ti.getNStudents();
        IntSet cr = getCriticalRooms();
        // Student cliques occupy the first nStudents slots and room cliques follow; Arrays.sort on
        // objects is stable, so cliques of equal size keep that order.
        if (withRooms)
            cliques = new CompoundClique[nStudents + getCriticalRooms().size()];
        else
            cliques = new CompoundClique[nStudents];
        int i;
        for (i = 0; i < ti.getNStudents(); i++) {
            cliques[i] = new CompoundClique(this, new StudentClique(this, i), null);
        }
        if (withRooms) {
            for (int r = cr.first(); r > -1; r = cr.next(r)) {
                cliques[i++] = new CompoundClique(this, new RoomClique(this, r), null);
            }
        }
        Arrays.sort(cliques, Clique.DECREASING_ORDER);
    }

    public void findCliques(boolean withRooms) {
        oneCliqueFirst(withRooms, Filter.PRE);
    }

    public enum Filter {PRE, POST, NONE}

    public void allCliquesFirst(boolean withRooms, Filter filter) {
        initElementaryCliques(withRooms);
        if (filter == Filter.PRE)
            filterDominated();
        // Each round extends every clique from a snapshot of the previous round into newCliques,
        // and rounds continue until one leaves every clique unchanged.
        boolean augmented = true;
        while(augmented) {
            augmented = false;
            CompoundClique[] newCliques = new CompoundClique[cliques.length];
            for (int c = 0; c < cliques.length; c++) {
                BitSet neighbours = cliques[c].globalNeighbourhood();
                BitSet newClique = null;
                int max = 0;
                for (int cp = 0; cp < cliques.length; cp++) {
                    if (c != cp) {
                        BitSet nodesp = cliques[cp].retrieveNodes();
                        // Leaves the nodes of cp that are adjacent to every node of c; if cp is a
                        // clique, these nodes are pairwise adjacent, so adding them to c still
                        // gives a clique.
                        nodesp.and(neighbours);
                        int card;
                        // The strict comparison keeps the first candidate when several tie.
                        if ((card = nodesp.cardinality()) > max) {
                            max = card;
                            newClique = nodesp;
                        }
                    }
                }
                // With max 0, no other clique offers a usable node, so c is carried over
                // unchanged.
                if (max > 0) {
                    augmented = true;
                    ExtensionClique ext = new ExtensionClique(this, newClique);
                    newCliques[c] = new CompoundClique(this, ext, cliques[c]);
                    assert(cliques[c].getSize() + max == newCliques[c].getSize());
                    assert(newCliques[c].isClique());
                } else {
                    newCliques[c] = cliques[c];
                }
            }
            cliques = newCliques;
            Arrays.sort(cliques, Clique.DECREASING_ORDER);
            // POST filtering runs after each round and shrinks the array that the next round
            // iterates over.
            if (filter == Filter.POST)
                filterDominated();
        }
    }

    public void oneCliqueFirst(boolean withRooms, Filter filter) {
        initElementaryCliques(withRooms);
        if (filter == Filter.PRE)
            filterDominated();
        // Unlike allCliquesFirst, each clique is extended in place until it stops growing before
        // the next one is handled, so later cliques already see the enlarged earlier ones as
        // candidates.
        for (int c = 0; c < cliques.length; c++) {
            boolean augmented = true;
            while(augmented) {
                augmented = false;
                BitSet neighbours = cliques[c].globalNeighbourhood();
                BitSet newClique = null;
                // Starting at -1 lets the first candidate be chosen even with an empty overlap,
                // but only max > 0 triggers an extension. For example, with neighbourhood {3,4,5},
                // candidates {3,4,9} and {5} give overlaps of 2 and 1, so {3,4} is added.
                int max = -1;
                for (int cp = 0; cp < cliques.length; cp++) {
                    if (c != cp) {
                        BitSet nodesp = cliques[cp].retrieveNodes();
                        nodesp.and(neighbours);
                        int card;
                        if ((card = nodesp.cardinality()) > max) {
                            max = card;
                            newClique = nodesp;
                        }
                    }
                }
                if (max > 0) {
                    augmented = true;
                    ExtensionClique ext = new ExtensionClique(this, newClique);
                    cliques[c] = new CompoundClique(this, ext, cliques[c]);
                    assert(cliques[c].isClique());
                }
            }
        }
        // The sort and any POST filter run only once, after all cliques have been grown.
        Arrays.sort(cliques, Clique.DECREASING_ORDER);
        if (filter == Filter.POST)
            filterDominated();
    }

    public void printCliques() {
        int sum = 0;
        for (CompoundClique clique : cliques) {
            sum += clique.getSize();
        }
        System.out.println(sum + " " + Arrays.toString(cliques));
    }

    public static void main(String[] args) throws Exception {
        // Runs the default search on eight instances and prints each result.
        for (int i = 1; i<= 8; i++) {
            TimetablingInstance ti = new InstanceReader(new FileInputStream("./data/Track2/comp-2007-2-"+i+".tim")).getInstance();
            MaxCliqueFinder mc = new MaxCliqueFinder(ti);
            mc.findCliques(true);
            mc.printCliques();
            System.out.println();
        }
    }
}
