/*
 * Models a set of graph nodes through three abstract methods: a size, a node BitSet and the graph
 * the nodes belong to. isClique checks that every pair of nodes is adjacent, and
 * globalNeighbourhood intersects the neighbour sets of all nodes. Both methods rely only on those
 * three abstract methods.
 */
package instance.clique;

import instance.ConflictGraph;

import java.util.BitSet;
import java.util.Comparator;

/**
 * This class models a clique of nodes in some graph.
 */
public abstract class Clique {

    /**
     * Sorts larger cliques first; signum limits the result to -1, 0 or 1, so sizes 5 and 3 compare
     * as -1.
     */
    protected static final Comparator<Clique> DECREASING_ORDER = new Comparator<Clique>() {
        @Override
        public int compare(Clique c1, Clique c2) {
            return Integer.signum(c2.getSize() - c1.getSize());
        }
    };

    protected static final Comparator<Clique> INCREASING_ORDER = new Comparator<Clique>() {
        @Override
        public int compare(Clique c1, Clique c2) {
            return Integer.signum(c1.getSize() - c2.getSize());
        }
    };

    public abstract int getSize();

    public abstract BitSet retrieveNodes();

    public abstract ConflictGraph getGraph();

    public boolean isClique() {
        ConflictGraph graph = getGraph();
        BitSet nodes = retrieveNodes();
        // Checks every ordered pair of distinct nodes, so an empty or one-node set counts as a
        // clique.
        for (int n1 = nodes.nextSetBit(0); n1 > -1; n1 = nodes.nextSetBit(n1 + 1)) {
            for (int n2 = nodes.nextSetBit(0); n2 > -1; n2 = nodes.nextSetBit(n2 + 1)) {
                if (n1 != n2 && !graph.containsEdge(n1, n2))
                    return false;
            }
        }
        return true;
    }

    public BitSet globalNeighbourhood() {
        BitSet nodes = retrieveNodes();
        ConflictGraph graph = getGraph();
        BitSet globalNeighbours = new BitSet(graph.getNNodes());
        // Starts with every bit up to the BitSet's capacity set, so each AND below narrows it;
        // with no nodes, this full starting set is returned.
        globalNeighbours.set(0, globalNeighbours.size());
        for (int node = nodes.nextSetBit(0); node > -1; node = nodes.nextSetBit(node + 1)) {
            BitSet neighbours = new BitSet(graph.getNNodes());
            for (int n1 = graph.firstNeighbour(node); n1 > -1; n1 = graph.nextNeighbour(node, n1)) {
                neighbours.set(n1);
            }
            globalNeighbours.and(neighbours);
        }
        return globalNeighbours;
    }

    @Override
    public String toString() {
        return Integer.toString(getSize()) + " " + retrieveNodes();
    }
}
