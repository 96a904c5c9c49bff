/*
 * Represents the events that can only be held in one critical room as a clique, reading them from
 * the finder on each call. retrieveNodes builds a new BitSet on every call, so callers may modify
 * it.
 */
package instance.clique;

import instance.ConflictGraph;
import instance.TimetablingInstance;

import java.util.BitSet;

import util.IntSet;

/**
 * This class models a room clique in the graph for a given instance of a timetabling problem.
 */
public class RoomClique extends ElementaryClique {

    protected MaxCliqueFinder mc;
    protected int room;

    public RoomClique(MaxCliqueFinder mc, int room) {
        // getEvents makes the same assertion, and a non-critical room would give an empty clique.
        assert(mc.isCritical(room));
        this.mc = mc;
        this.room = room;
    }

    @Override
    public int getSize() {
        return mc.getEvents(room).size();
    }

    @Override
    public BitSet retrieveNodes() {
        TimetablingInstance p = mc.getProblem();
        IntSet events = mc.getEvents(room);
        BitSet nodes = new BitSet(p.getNEvents());
        for (int e = events.first(); e > -1; e = events.next(e)) {
            nodes.set(e);
        }
        return nodes;
    }

    @Override
    public ConflictGraph getGraph() {
        return mc.getGraph();
    }
}
