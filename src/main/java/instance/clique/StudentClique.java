package instance.clique;

import instance.ConflictGraph;

import java.util.BitSet;

/**
 * This class models a student clique in the graph for a given instance of a timetabling problem.
 */
public class StudentClique extends ElementaryClique {

    protected MaxCliqueFinder mc;
    protected int student;
    protected int size;

    public StudentClique(MaxCliqueFinder mc, int student) {
        this.mc = mc;
        this.student = student;
        // Cached once at construction; later changes to the student's events are not reflected.
        size = mc.getProblem().eventsAttendedByStudent(student).cardinality();
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public BitSet retrieveNodes() {
        // Copies the student's events so callers can modify the result without touching the
        // instance.
        BitSet nodes = new BitSet(mc.getProblem().getNEvents());
        nodes.or(mc.getProblem().eventsAttendedByStudent(student));
        return nodes;
    }

    @Override
    public ConflictGraph getGraph() {
        return mc.getGraph();
    }
}
