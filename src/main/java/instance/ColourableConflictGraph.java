package instance;

import instance.colouring.DegeneracyOrder;
import instance.colouring.MinDomMaxDegSelector;
import instance.colouring.MinDomOverDegSelector;
import instance.colouring.MinNodeSelector;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Random;

import tools.InstanceReader;

import util.IntSet;

public class ColourableConflictGraph extends ConflictGraph {

	protected IntSet[] colours;   // position i is set of colours assigned to node i.
	protected int[] maxOccurrences;   // position i is maximum #nodes that can have colour i.
	protected IntSet unassignedNodes; // nodes lacking any colours. Note it may be quicker
					  // to simply check if a colour list is empty.

	public ColourableConflictGraph(int n, int k, int o){
		super(n);
		colours = new IntSet[n];
		for(int i=0;i<n;i++){
			// Each colour set is sized k, so valid colours are 0..k-1; they share the graph's
			// Random, which setRandom replaces in them too.
			colours[i] = new IntSet(k);
			colours[i].setRandom(random);
		}
		// Every colour starts with the same cap o, which setOccurrences may change per colour
		// later.
		maxOccurrences = new int[k];
		for(int c=0;c<k;c++) maxOccurrences[c] = o;
		unassignedNodes = new IntSet(n);
		unassignedNodes.setRandom(random);
		// All nodes start unassigned; nothing in this class removes them, so the assigned count
		// only changes through code that edits this set directly.
		for(int i=0;i<n;i++) unassignedNodes.add(i);
	}

	/**
	 * Adds every colour to node n; the time slots assigned to this event will be overwritten.
	 */
	public void fillColours(int n){
		assert(checkNodeIndex(n));
		// The colour range comes from the capacity given at construction (k), so a node ends up
		// with colours 0..k-1 whatever it held before.
		for(int i=0;i<colours[n].capacity();i++) colours[n].add(i);
	}

	/**
	 * Fills all nodes with all colours.
	 */
	public void fillAllNodesColours(){
		for(int i=0;i<getNNodes();i++) fillColours(i);
		return;
	}

	@Override
	public void setRandom(Random r){
		super.setRandom(r);
		for(IntSet c : colours) c.setRandom(r);
		unassignedNodes.setRandom(r);
	}

	public IntSet colourList(int n){
		assert(checkNodeIndex(n));
		return colours[n];
	}

	/**
	 * Set a node's colour exclusively.
	 * @return true if the colour is set and false if the colour list does not contain <code>colour</code>
	 */
	public boolean setToColour(int node, int colour){
		assert(checkNodeIndex(node));
		IntSet colours = colourList(node);
		if (! colours.contains(colour))
			return false;
		Iterator<Integer> it = colours.iterator();
		// Removing through the iterator keeps the set consistent while it is walked; afterwards
		// the list holds exactly one colour, which is known to be present from the check above.
		while(it.hasNext())
			if ( it.next() != colour )
				it.remove();
		return true;
	}

	private boolean checkColourIndex(int c){
		return c>=0 && c<maxOccurrences.length;
	}

	/**
	 * @return the number of colours (same thing as #time slots).
	 */
	public int getNColours(){
		return maxOccurrences.length;
	}

	public void setOccurrences(int c, int o){
		assert(checkColourIndex(c));
		maxOccurrences[c] = o;
	}

	public int getOccurrences(int c){
		assert(checkColourIndex(c));
		return maxOccurrences[c];
	}

	/**
	 * @return a set of the nodes that have no colours assigned yet.
	 */
	public IntSet getUnassignedNodes(){
		return unassignedNodes;
	}

	public int getNumberOfAssignedNodes(){
		// Counts nodes not in the unassigned set; with 10 nodes and 3 unassigned this gives 7.
		return getNNodes() - unassignedNodes.size();
	}

	public int getNumberOfUnassignedNodes(){
		return unassignedNodes.size();
	}

	/**
	 * The layout is the node count, then the colour count, then one line of colours per node, then
	 * one line of per-colour caps, then one line of neighbours per node, all space separated.
	 */
	public void writeRaw(PrintStream out){
		out.println(getNNodes());
		out.println(getNColours());
		for(int i=0;i<getNNodes();i++){
			// colour list
			IntSet colours = colourList(i);
			String sep="";
			int c=0;
			// first() and next() return -1 once no element is left, which ends the walk.
			for (c=colours.first();c>-1;c=colours.next(c)){
				out.print(sep+c);
				sep=" ";
			}
			out.println();
		}
		// occurrences
		String sep = "";
		for(int c=0;c<getNColours();c++){
			out.print(sep+getOccurrences(c));
			sep = " ";
		}
		// adjacency
		out.println();
		for(int i=0;i<getNNodes();i++){
			sep="";
			int j=0;
			for(j=firstNeighbour(i);j>-1;j=nextNeighbour(i, j)){
				out.print(sep+j);
				sep=" ";
			}
			out.println();
		}
	}

	@Override
	public void writeAsDotty(PrintStream out){
		out.printf("graph{\n");
		out.printf("\t");
		for(int i=0;i<getNNodes();i++)
			out.printf("n%d [label=\"%s\"];",i, colourList(i));
		out.println();
		for(int i=0;i<getNNodes();i++)
			for(int j=firstNeighbour(i);j>-1;j=nextNeighbour(i, j))
				if(j>i)
					out.printf("\tn%d -- n%d;%n",i,j);
		out.println();
		out.printf("}\n");
	}

	public static void main(String[] args) throws Exception {
		testHeuristics();
	}

	public static void testHeuristics() throws Exception {
		// from input set (1-8)
		for(int i=1;i<=8;i++){
			// 10 times
			for (int j=0;j<10;j++){
				String instance = "comp-2007-2-" + i;
				TimetablingInstance ti = new InstanceReader(new FileInputStream("./data/Track2/"+instance+".tim")).getInstance();
				System.out.println("Graph "+instance+" is being processed");
				ColourableConflictGraph graph = ti.getFullConflictGraph();
				System.out.print("min dom "+new MinNodeSelector(graph).greedyList());
				// The share of nodes that still hold a colour after the run, from 0.0 to 1.0.
				double ratio = (double)graph.getNumberOfAssignedNodes()/graph.getNNodes();
				System.out.println(" "+ratio);
				// NB graph is not cloned (nodes lose their colour lists)
				graph = ti.resetFullConflictGraph();
				System.out.print("min dom/deg "+new MinDomOverDegSelector(graph).greedyList());
				ratio = (double)graph.getNumberOfAssignedNodes()/graph.getNNodes();
				System.out.println(" "+ratio);
				// NB graph is not cloned (nodes lose their colour lists)
				graph = ti.resetFullConflictGraph();
				System.out.print("min dom+max deg "+new MinDomMaxDegSelector(graph).greedyList());
				ratio = (double)graph.getNumberOfAssignedNodes()/graph.getNNodes();
				System.out.println(" "+ratio);
				// NB graph is not cloned (nodes lose their colour lists)
				graph = ti.resetFullConflictGraph();
				System.out.print("degeneracy "+new DegeneracyOrder(graph).greedyList());
				ratio = (double)graph.getNumberOfAssignedNodes()/graph.getNNodes();
				System.out.println(" "+ratio);
			}
		}
	}

}
