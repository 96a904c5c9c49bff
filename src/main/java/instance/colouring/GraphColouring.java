/*
 * Defines the shared greedy colouring loop over a conflict graph's unassigned nodes. Subclasses
 * decide only the visiting order through nextNode. Each visited node gets its least-used colour,
 * with ties broken at random. Each colour use is counted in occurrences, and that colour is struck
 * from every neighbour's list.
 */
package instance.colouring;

import instance.ColourableConflictGraph;

import java.util.Random;

import util.IntSet;

public abstract class GraphColouring {
	protected ColourableConflictGraph graph;
	protected IntSet unassignedNodes;
	protected Random random = new Random();
	protected int[] occurrences;

	public GraphColouring(ColourableConflictGraph graph) {
		this.graph = graph;
		unassignedNodes = graph.getUnassignedNodes();
		// Colours are taken to be indices below the capacity of node 0's colour list, so every
		// list must share that capacity.
		occurrences = new int[graph.colourList(0).capacity()];

	}

	public void setRandom(Random r) {
		this.random = r;
	}

	/**
	 * Returns false at the first node whose list has become empty. Nodes coloured before it stay
	 * coloured and their neighbours stay pruned.
	 */
	public boolean greedyList() {

		while (!unassignedNodes.isEmpty()) {

			int node = nextNode();

			if (graph.colourList(node).size() <= 0) {
				return false;
			}

			int colour = selectColour(node);
			graph.setToColour(node, colour);
			occurrences[colour]++;
			// Pruning must follow setToColour, because it reads the node's single remaining
			// colour.
			pruneNeighbours(node);
			unassignedNodes.remove(node);
		}
		return true;
	}

	protected void pruneNeighbours(int node) {
		assert graph.colourList(node).size() == 1;
		int colour = graph.colourList(node).first();
		for (int u = graph.firstNeighbour(node); u > -1; u = graph
				.nextNeighbour(node, u)) {
			graph.colourList(u).remove(colour);
		}
	}

	protected abstract int nextNode();

	/**
	 * Picks among the node's allowed colours those used least so far. With counts {2:3, 5:1, 7:1},
	 * colours 5 and 7 tie and one is drawn at random.
	 */
	protected int selectColour(int node) {
		IntSet colours = graph.colourList(node);
		int min = Integer.MAX_VALUE;
		IntSet minColours = null;
		for (int c = colours.first(); c > -1; c = colours.next(c)) {
			int occ = occurrences[c];
			if (occ < min) {
				min = occ;
				minColours = new IntSet(occurrences.length);
				minColours.setRandom(random);
			}
			if (occ == min) {
				minColours.add(c);
			}
		}
		assert minColours != null;
		return minColours.randomValue();
	}
}
