/*
 * Builds a clique as a chain in which each link adds an elementary part on top of an optional base
 * chain. Size, nodes and type are all computed by walking that chain down to its root, and the
 * root's elementary part tells whether the chain began as a room clique or a student clique.
 */
package instance.clique;

import instance.ConflictGraph;

import java.util.BitSet;

/**
 * This class enhances a basic clique with structural information.
 */
public class CompoundClique extends Clique {

    protected MaxCliqueFinder mc;
    protected ElementaryClique elementaryClique;
    protected CompoundClique baseClique;

    public CompoundClique(MaxCliqueFinder mc, ElementaryClique elementaryClique, CompoundClique baseClique) {
        this.mc = mc;
        this.elementaryClique = elementaryClique;
        this.baseClique = baseClique;
    }

    public boolean derivesFromRoomClique() {
        CompoundClique clique = this;
        while (clique.baseClique != null)
            clique = clique.baseClique;
        return clique.elementaryClique.getClass() == RoomClique.class;
    }

    public boolean derivesFromStudentClique() {
        CompoundClique clique = this;
        while (clique.baseClique != null)
            clique = clique.baseClique;
        return clique.elementaryClique.getClass() == StudentClique.class;
    }

    @Override
    public ConflictGraph getGraph() {
        return mc.getGraph();
    }

    @Override
    public int getSize() {
        // Adds the part sizes rather than counting the merged nodes, so the result equals the node
        // count only while the links share no nodes.
        return (elementaryClique.getSize() + (baseClique == null ? 0 : baseClique.getSize()));
    }

    @Override
    public BitSet retrieveNodes() {
        // Each shown elementary clique returns a freshly built BitSet, so OR-ing the base's nodes
        // into it leaves the stored parts untouched.
        BitSet nodes = elementaryClique.retrieveNodes();
        if (baseClique != null) {
            nodes.or(baseClique.retrieveNodes());
        }
        return nodes;
    }

    @Override
    public String toString() {
        // Any root that is not a RoomClique is labelled Student.
        String type = derivesFromRoomClique() ? "Room" : "Student";
        return type + " " + super.toString();
    }
}
