/*
 * Picks the next node with the fewest colours left in its list, breaking ties at random.
 */
package instance.colouring;

import instance.ColourableConflictGraph;

import util.IntSet;

public class MinNodeSelector extends GraphColouring{
	
	public MinNodeSelector(ColourableConflictGraph cgraph) {
		super(cgraph);
	}

	@Override
	protected int nextNode() {
		// This sentinel is one above any possible list size, so the first node always resets the
		// minimum.
		int min = graph.colourList(0).capacity()+1;
		IntSet minNodes = null;
		for (int node = unassignedNodes.first(); node >= 0; node = unassignedNodes
		.next(node)) {		
			int size = graph.colourList(node).size();
			if (size < min) {
				min = size;
				minNodes = new IntSet(graph.getNNodes());
				minNodes.setRandom(random);
			}
			if (size == min) {
				minNodes.add(node);
			}
		}
		assert minNodes != null;
		return minNodes.randomValue();
	}
	
}
