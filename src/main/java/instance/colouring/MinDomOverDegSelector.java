package instance.colouring;

import instance.ColourableConflictGraph;

import util.IntSet;

public class MinDomOverDegSelector extends GraphColouring {

	public MinDomOverDegSelector(ColourableConflictGraph graph) {
		super(graph);

	}

	@Override
	protected int nextNode() {
		double min = Double.POSITIVE_INFINITY;
		IntSet minNodes = null;
		for (int node = unassignedNodes.first(); node >= 0; node = unassignedNodes
				.next(node)) {
			// Domain size divided by degree; a node of degree 0 gives infinity, or NaN when its
			// list is also empty, which counts as 0 like any other empty list.
			double size = (double) graph.colourList(node).size()
					/ graph.getDegree(node);
			if (Double.isNaN(size)) size = 0;
			if (size < min || (minNodes == null && size == min)) {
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
