package instance;

import java.io.PrintStream;
import java.util.Random;

import util.IntSet;

/**
 * Host of a generic conflict graph to be used for graph algorithms, such as
 * colouring heuristics.
 * The class is initialised to a number of empty nodes and no edges.
 */
public class ConflictGraph {

	protected IntSet[] neighbours;
	protected int nEdges;
	protected int maxNEdges;
	protected Random random = new Random();

	/**
	 * Every neighbour set can hold any node index, so self loops are not ruled out by size alone.
	 */
	public ConflictGraph(int n){
		neighbours = new IntSet[n];
		for(int i=0;i<neighbours.length;i++)
			(neighbours[i] = new IntSet(n)).setRandom(random);
		// Complete-graph edge count, e.g. n=10 gives 45; for n of 0 or 1 it is 0 and getDensity
		// divides by zero, giving NaN.
		maxNEdges = n*(n-1)/2;
		return;
	}

	public void setRandom(Random r){
		random = r;
		for(IntSet s : neighbours) s.setRandom(r);
	}

	public int getNNodes(){
		return neighbours.length;
	}

	public int getNEdges(){
		return nEdges;
	}

	public double getDensity(){
		return (double)nEdges / maxNEdges;
	}

	protected boolean checkNodeIndex(int n){
		return n >= 0 && n < getNNodes();
	}

	/**
	 * Holds when both ends agree: the edge is stored at both nodes or at neither.
	 */
	protected boolean checkEdgeIntegrity(int n1, int n2){
		return (neighbours[n1].contains(n2) && neighbours[n2].contains(n1)) ||
		       (!neighbours[n1].contains(n2) && !neighbours[n2].contains(n1));
	}

	public void addEdge(int n1, int n2){
		assert(checkNodeIndex(n1));
		assert(checkNodeIndex(n2));
		assert(checkEdgeIntegrity(n1,n2));
		// A repeated add leaves the sets and nEdges unchanged.
		if (! neighbours[n1].contains(n2)){
			neighbours[n1].add(n2);
			neighbours[n2].add(n1);
			nEdges++;
		}
		return;
	}

	public boolean containsEdge(int n1, int n2){
		assert(checkNodeIndex(n1));
		assert(checkNodeIndex(n2));
		assert(checkEdgeIntegrity(n1,n2));
		return neighbours[n1].contains(n2);
	}

	/**
	 * @precondition assumes edge exists
	 */
	public void removeEdge(int n1, int n2){
		assert(checkNodeIndex(n1));
		assert(checkNodeIndex(n2));
		assert(checkEdgeIntegrity(n1,n2));
		neighbours[n1].remove(n2);
		neighbours[n2].remove(n1);
		// The count drops even if the edge was absent, so calling this without an existing edge
		// throws the count out of step with the sets.
		nEdges--;
		return;
	}

	public int getDegree(int n){
		assert(checkNodeIndex(n));
		return neighbours[n].size();
	}

	/**
	 * @return -1 if node has no edges; otherwise index of first neighbour
	 */
	public int firstNeighbour(int n){
		assert(checkNodeIndex(n));
		return neighbours[n].first();
	}

	/**
	 * @param neighbour is the current neighbour of n \in V
	 * @return -1 if n has no further neighbours; otherwise index of next neighbour
	 */
	public int nextNeighbour(int n, int neighbour){
		// The step value must itself be a neighbour, so removing the current neighbour during a
		// walk breaks this assertion.
		assert(containsEdge(n, neighbour));
		return neighbours[n].next(neighbour);
	}

	public Iterable<Integer> neighbours(int n){
		assert(checkNodeIndex(n));
		return neighbours[n];
	}

	public void writeAsDotty(PrintStream out){
		out.printf("graph{\n\tnode [shape=point];\n");
		out.printf("\t");
		for(int i=0;i<getNNodes();i++)
			out.printf("n%d;",i);
		out.println();
		for(int i=0;i<getNNodes();i++)
			for(int j=firstNeighbour(i);j>-1;j=nextNeighbour(i, j))
				if(j>i)
					out.printf("\tn%d -- n%d;%n",i,j);
		out.println();
		out.printf("}\n");
		return;
	}

	public static void main(String[] args) throws Exception {
		ConflictGraph graph = new ConflictGraph(10);
		graph.addEdge(2,0);
		graph.addEdge(2,1);
		System.out.println(graph.containsEdge(0,2));
		graph.addEdge(2,8);
		graph.removeEdge(0,2);
		System.out.println(graph.containsEdge(2,0));
		graph.writeAsDotty(System.out);
	}

}
