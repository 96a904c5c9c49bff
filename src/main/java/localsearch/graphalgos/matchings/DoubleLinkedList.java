package localsearch.graphalgos.matchings;

/**
 * Set of integers 0..n kept as a doubly linked list over arrays: add, remove and clear
 * in constant time per value, and an iteration cursor of its own (restart, hasNext, next).
 */
public class DoubleLinkedList {
	/** marks the head and the end of the list */
	private final int nil;
	private final int[] nextVal;
	private final int[] prevVal;
	private final boolean[] contained;
	/** value the cursor returns next, or nil */
	private int cursor;

	/**
	 * @param n the largest value the list may hold
	 */
	public DoubleLinkedList(int n){
		// The sentinel nil is n + 1, so the link arrays need n + 2 cells while contained needs
		// only n + 1.
		nil = n + 1;
		nextVal = new int[n + 2];
		prevVal = new int[n + 2];
		contained = new boolean[n + 1];
		empty();
	}

	public void addVal(int v){
		// Adding a value that is already present changes nothing, so the list never holds
		// duplicates.
		if(contained[v]) return;
		contained[v] = true;
		int last = prevVal[nil];
		nextVal[last] = v;
		prevVal[v] = last;
		nextVal[v] = nil;
		prevVal[nil] = v;
	}

	public void removeVal(int v){
		if(!contained[v]) return;
		contained[v] = false;
		// The cursor moves past the value before it is unlinked, so iterating while removing still
		// reaches the rest.
		if(cursor == v) cursor = nextVal[v];
		nextVal[prevVal[v]] = nextVal[v];
		prevVal[nextVal[v]] = prevVal[v];
	}

	/**
	 * Removes every value.
	 */
	public void empty(){
		// Only linked values are unmarked. In the constructor nextVal[nil] is 0 and contained[0]
		// is false, so the loop stops at once.
		for(int v = nextVal[nil]; v != nil && contained[v]; v = nextVal[v])
			contained[v] = false;
		nextVal[nil] = nil;
		prevVal[nil] = nil;
		cursor = nil;
	}

	public void restart(){
		cursor = nextVal[nil];
	}

	public boolean hasNext(){
		return cursor != nil;
	}

	public int next(){
		int v = cursor;
		cursor = nextVal[v];
		return v;
	}
}
