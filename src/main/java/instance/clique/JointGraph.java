/*
 * Builds a graph whose nodes are the cliques found by a MaxCliqueFinder, joining two cliques when
 * their event sets overlap and storing that overlap on the edge. cliquesOfEvent maps each event
 * back to the cliques that hold it, so removeEvent and restoreEvent touch only the affected edges.
 * Those two methods shrink or regrow the stored overlaps and keep currentDegree equal to the
 * number of edges whose overlap is still non-empty, while the edges themselves stay in place.
 */
package instance.clique;

import instance.ConflictGraph;
import instance.TimetablingInstance;

import java.io.FileInputStream;
import java.util.BitSet;

import tools.InstanceReader;

import util.IntSet;

/**
 * This class models a graph in which the student cliques and the critical
 * room cliques arising in a graph for a given instance of a timetabling 
 * problem are linked if they share events.
 */
public class JointGraph extends ConflictGraph {

    protected ConflictGraph graph;
    protected CompoundClique[] cliques;
    protected IntSet[] cliquesOfEvent;
    /**
     * Indexed by two clique indices; the entry is null where no edge exists and otherwise holds
     * the shared event set.
     */
    protected BitSet[][] cliqueIntersections;

    /**
     * For each clique, the number of its edges whose shared event set is currently non-empty.
     */
    protected int[] currentDegree;

    public JointGraph(MaxCliqueFinder mc) {
        super(mc.getCliques().length);
        cliques = new CompoundClique[mc.getCliques().length];
        // Copies the array so that later re-sorting or filtering in the finder does not reorder
        // this graph's nodes; the clique objects themselves are shared.
        System.arraycopy(mc.getCliques(), 0, cliques, 0, cliques.length);
        graph = mc.getGraph();
        currentDegree = new int[getNNodes()];
        // Must run before computeJointGraph, because it creates the intersection table that
        // computeJointGraph fills; currentDegree is allocated just above for the same reason.
        initCliqueStructures();
        computeJointGraph();
    }

    protected void initCliqueStructures() {
        cliquesOfEvent = new IntSet[graph.getNNodes()];
        for (int i = 0; i < cliquesOfEvent.length; i++)
            cliquesOfEvent[i] = new IntSet(cliques.length);
        for (int c = 0; c < cliques.length; c++) {
            BitSet events = getEvents(c);
            for (int e = events.nextSetBit(0); e > -1; e = events.nextSetBit(e + 1)) {
                cliquesOfEvent[e].add(c);
            }
        }
        cliqueIntersections = new BitSet[getNNodes()][];
        for (int i = 0; i < cliqueIntersections.length; i++)
            cliqueIntersections[i] = new BitSet[getNNodes()];
    }

    protected void computeJointGraph() {
        for (int c1 = 0; c1 < cliques.length; c1++) {
            BitSet events1 = getEvents(c1);
            for (int c2 = 0; c2 < cliques.length; c2++) {
                if (c1 < c2) {
                    BitSet events2 = getEvents(c2);
                    // getEvents hands back a fresh copy, so this AND changes only the copy, and
                    // that copy becomes the stored intersection.
                    events2.and(events1);
                    if (events2.cardinality()>0) {
                        addEdge(c1, c2);
                        // both directions share the same intersection set
                        cliqueIntersections[c2][c1] = events2;
                        cliqueIntersections[c1][c2] = events2;
                        currentDegree[c1]++;
                        currentDegree[c2]++;
                    }
                }
            }
        }
    }

    public CompoundClique[] getCliques() {
        return cliques;
    }

    public BitSet getEvents(int clique) {
        assert checkNodeIndex(clique);
        return cliques[clique].retrieveNodes();
    }

    public IntSet getCliquesOfEvent(int event) {
        assert checkEventIndex(event);
        return cliquesOfEvent[event];
    }

    public BitSet getCliqueIntersection(int clique1, int clique2) {
        assert checkNodeIndex(clique1);
        assert checkNodeIndex(clique2);
        assert checkEdgeIntegrity(clique1, clique2);
        assert (cliqueIntersections[clique1][clique2] == null && !containsEdge(clique1, clique2)) ||
               (cliqueIntersections[clique1][clique2] != null && containsEdge(clique1, clique2));
        return cliqueIntersections[clique1][clique2];
    }

    protected boolean checkEventIndex(int event) {
        return event >= 0 && event < cliquesOfEvent.length;
    }

    public void removeEvent(int event) {
        IntSet cliques = getCliquesOfEvent(event);
        // The c1 < c2 test visits each unordered pair of cliques containing the event exactly
        // once.
        for (int c1 = cliques.first(); c1 > -1; c1 = cliques.next(c1)) {
            for (int c2 = cliques.first(); c2 > -1; c2 = cliques.next(c2)) {
                if (c1 < c2) {
                    BitSet intersection = getCliqueIntersection(c1, c2);
                    if (intersection != null) {
                        intersection.clear(event);
                        // A degree drops only when the overlap becomes empty; for example, an
                        // overlap of {7} loses its last event when event 7 is removed.
                        if (intersection.cardinality() == 0) {
                            currentDegree[c1]--;
                            currentDegree[c2]--;
                        }
                    }
                }
            }
        }
    }

    public void restoreEvent(int event) {
        IntSet cliques = getCliquesOfEvent(event);
        for (int c1 = cliques.first(); c1 > -1; c1 = cliques.next(c1)) {
            for (int c2 = cliques.first(); c2 > -1; c2 = cliques.next(c2)) {
                if (c1 < c2) {
                    BitSet intersection = getCliqueIntersection(c1, c2);
                    if (intersection != null) {
                        // Tested before the event is set back, because an empty overlap is about
                        // to become non-empty and the edge counts again. Calls must mirror
                        // removeEvent for the same event for the degrees to stay consistent.
                        if (intersection.cardinality() == 0) {
                            currentDegree[c1]++;
                            currentDegree[c2]++;
                        }
                        intersection.set(event);
                    }
                }
            }
        }
    }

    public int getCurrentDegree(int clique) {
        assert checkNodeIndex(clique);
        return currentDegree[clique];
    }

    public static void main(String[] args) throws Exception {
        for (int i = 1; i<= 1; i++) {
            TimetablingInstance ti = new InstanceReader(new FileInputStream("./data/Track2/comp-2007-2-"+i+".tim")).getInstance();
            MaxCliqueFinder mc = new MaxCliqueFinder(ti);
            mc.findCliques(true);
            JointGraph jGraph = new JointGraph(mc);

            int events[] = {7,19,31,32,59,88,93,113,126,146,196,251,255,265,267,272,279,289,382};

            // Prints the degree of clique 10 and its overlaps, then shows how removing event 7
            // changes that degree.
            System.out.println(jGraph.getCurrentDegree(10));
            for (int n : jGraph.neighbours(10)) {
                System.out.println(jGraph.getCliqueIntersection(10, n));
            }
            jGraph.removeEvent(7);
            System.out.println(jGraph.getCurrentDegree(10));
        }
    }
}
