package instance.clique;

import instance.ConflictGraph;

import java.util.BitSet;

/**
 * This class models a clique in the graph for a given instance of a timetabling problem.
 */
public class ExtensionClique extends ElementaryClique {

    protected MaxCliqueFinder mc;
    protected BitSet nodes;

    public ExtensionClique(MaxCliqueFinder mc, BitSet nodes) {
        this.mc = mc;
        this.nodes = nodes;
    }

    @Override
    public ConflictGraph getGraph() {
        return mc.getGraph();
    }

    @Override
    public int getSize() {
        return nodes.cardinality();
    }

    @Override
    public BitSet retrieveNodes() {
        // Hands out a copy so callers can modify the result without changing this clique.
        BitSet tmp = new BitSet(getGraph().getNNodes());
        tmp.or(nodes);
        return tmp;
    }
}
