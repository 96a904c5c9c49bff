/*
 * Runs greedy colouring orders on a three-node graph whose third node has no neighbour. Each order
 * must colour every node. greedyList must return false once a node without neighbours has no
 * colour to take.
 */
package instance.colouring;

import static org.junit.Assert.*;

import instance.ColourableConflictGraph;

import org.junit.Test;

public class GraphColouringTest {

	/**
	 * Shared fixture in which every node gets its colours, with one edge 0-1 and node 2 left
	 * isolated.
	 */
	static ColourableConflictGraph pathPlusIsolatedNode() {
		ColourableConflictGraph g = new ColourableConflictGraph(3, 2, 3);
		g.fillAllNodesColours();
		g.addEdge(0, 1); // node 2 has no neighbour
		return g;
	}

	@Test
	public void minDomOverDegColoursIsolatedNode() {
		ColourableConflictGraph g = pathPlusIsolatedNode();
		assertTrue(new MinDomOverDegSelector(g).greedyList());
		assertEquals(3, g.getNumberOfAssignedNodes());
	}

	@Test
	public void minDomOverDegStopsAtIsolatedNodeWithoutColours() {
		ColourableConflictGraph g = new ColourableConflictGraph(2, 2, 3);
		g.fillColours(0); // node 1 has neither colour nor neighbour
		assertFalse(new MinDomOverDegSelector(g).greedyList());
	}

	@Test
	public void degeneracyOrderColoursTheNodesLeftUncoloured() {
		ColourableConflictGraph g = pathPlusIsolatedNode();
		// Node 2 is coloured and removed from the unassigned list by hand, so the order colours
		// only nodes 0 and 1, yet the count must still reach 3.
		g.setToColour(2, 0);
		g.getUnassignedNodes().remove(2);
		assertTrue(new DegeneracyOrder(g).greedyList());
		assertEquals(3, g.getNumberOfAssignedNodes());
	}

	@Test
	public void minDomMaxDegColoursIsolatedNode() {
		ColourableConflictGraph g = pathPlusIsolatedNode();
		assertTrue(new MinDomMaxDegSelector(g).greedyList());
		assertEquals(3, g.getNumberOfAssignedNodes());
	}
}
