package instance.clique;

/**
 * This class models a clique in the graph for a given instance of a timetabling problem.
 */
public abstract class ElementaryClique extends Clique {}
