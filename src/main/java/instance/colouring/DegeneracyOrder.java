/*
 * Colours the unassigned nodes greedily in smallest-last order. The order is fixed once, at
 * construction. A node of least degree among the remaining nodes is removed again and again, and
 * each removed node is written from the back of the array. The nodes removed last are therefore
 * coloured first. Ties are broken at random.
 */
package instance.colouring;

import instance.ColourableConflictGraph;

import util.IntSet;

public class DegeneracyOrder extends GraphColouring {
	protected int[] sortedNodes;
	protected int currentIndex;

	public DegeneracyOrder(ColourableConflictGraph graph) {
		super(graph);
		// Only the nodes still unassigned are ordered; greedyList colours exactly those.
		sortedNodes = new int[unassignedNodes.size()];
		sortNodes();
	}

	/**
	 * Degrees are counted only inside tempNodes, so each removal lowers its neighbours' degrees
	 * for later picks. For a path a-b-c, an end node goes last, then the other end, and b ends up
	 * first.
	 */
	protected void sortNodes() {
		IntSet tempNodes = new IntSet(unassignedNodes);
		for (int i = 0; i < sortedNodes.length; i++) {
			int node = minDegreeNode(tempNodes);
			sortedNodes[sortedNodes.length - 1 - i] = node;
			tempNodes.remove(node);
		}
	}

	protected int minDegreeNode(IntSet nodes) {
		int min = Integer.MAX_VALUE;
		IntSet minNodes = null;
		for (int n = nodes.first(); n > -1; n = nodes.next(n)) {
			int deg = degree(n, nodes);
			if (deg < min) {
				min = deg;
				minNodes = new IntSet(graph.getNNodes());
				minNodes.setRandom(random);
			}
			if (deg == min) {
				minNodes.add(n);
			}
		}
		assert minNodes != null;
		return minNodes.randomValue();
	}

	protected int degree(int node, IntSet allowedNodes) {
		int deg = 0;
		for (int m = graph.firstNeighbour(node); m > -1; m = graph
				.nextNeighbour(node, m)) {
			if (allowedNodes.contains(m)) {
				deg++;
			}
		}
		return deg;
	}

	@Override
	protected int nextNode() {
		// greedyList removes one unassigned node per call, so this is called exactly
		// sortedNodes.length times and currentIndex never runs past the array.
		return sortedNodes[currentIndex++];
	}

}
