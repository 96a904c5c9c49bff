package util;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.RandomAccess;

/**
 * Representation of a set of integers. If initialized
 * with an offset called base then val + base equals the
 * number stored in the set.  This is convenient for
 * decision problem solvers as variable types are sometimes
 * easily set to the domain {0,...,max}.
 * <p>
 * Basic operations have a worst-case complexity of O(1).
 * 
 * @see Iterable
 */
public class IntSet implements Iterable<Integer> {
    /**
     * Sparse-set invariant: v is present iff indexes[v] < card and elements[indexes[v]] == v;
     * elements[0..card-1] holds the members. Example: adding 4, 7, 2 gives elements [4, 7, 2] and
     * indexes[7] = 1.
     */
    private int[] indexes;      //of value v if present.
    private int[] elements;     //of val where elements[i[val]]=val
    private int card;

    /**
     * Stored values are value - offset; with offset 10, the value 13 is held as 3.
     */
    private int offset;

	private Random random = new Random();

	/**
	 * For use in methods which need to obtain random values.
	 * @param rand pseudo-random value generator.
	 */
	public void setRandom(Random rand)
	{
		random = rand;
	}

	/**
	 * Constructs an integer set over range
	 *  0..capacity-1.
	 * @param capacity an int specifying the number of integers
	 * which can be inserted in the set.
	 */
    public IntSet(int capacity) {
	    // Zeroed arrays are fine: with card 0 nothing passes the containment test.
	    indexes = new int[capacity];
	    elements = new int[capacity];
    }

	/**
	 * Constructs an integer set over range
	 *  offset..offset+capacity-1.
	 * @param capacity an int specifying the number of integers
	 * which can be inserted in the set.
	 */
	public IntSet(int capacity, int offset) {
		this(capacity);
		this.offset = offset;
	}

	/**
	 * Create a deep copy of set.
	 * @param set an integer set to copy.
	 * @param newCapacity requested capacity; the copy keeps
	 * the capacity of set.
	 */
	public IntSet(IntSet set, int newCapacity) {
		indexes = new int[set.indexes.length];
		System.arraycopy(set.indexes, 0, indexes, 0, indexes.length);
		elements = new int[set.elements.length];
		System.arraycopy(set.elements, 0, elements, 0, elements.length);
		offset = set.offset;
		card = set.card;
	}

	/**
	 * Create a deep copy of set.
	 * 
	 * @param set an integer set to copy.
	 */
	public IntSet(IntSet set) {
		this(set, set.capacity());
	}

	/**
	 * Constructs and returns a set and fills it with values.
	 * The capacity of the set is max-min+1, the offset is set
	 * to min where min and max are the smallest and largest values
	 * present in the values array.
	 * @param values the values to insert in the set.
	 * @return the newly created set.
	 */
	public static IntSet withValues(int... values) {
		// Example: withValues(3, 9, 5, 3) gives offset 3 and capacity 7 (3..9); the duplicate 3 is
		// stored once.
		int min = Integer.MAX_VALUE;
		int max = 0;
		for (int val: values) {
			min = Math.min(val, min);
			max = Math.max(val, max);
		}
		int capacity = max-min+1;
		IntSet set = new IntSet();
		set.indexes = new int[capacity];
		set.elements = new int[capacity];
		set.offset = min;
		for (int val: values) {
			set.add(val);
		}
		return set;
	}

	private IntSet() {}

    /**
     * Check whether set contains i.
     */
    public boolean contains(int i) {
	    return containsNoOffset(i-offset);
    }

	/**
	 * Check whether set contains i-offset.
	 */
	private boolean containsNoOffset(int i) {
		// Both checks matter because entries go stale: after removing 4 from [4, 7, 2], indexes[4]
		// is still 0 and below card, but elements[0] is now 2.
		return (i>=0 && i<indexes.length && indexes[i]<card && elements[indexes[i]]==i);
	}

	/**
	 * Returns whether this contains all values contained in set s.
	 * @param s:the set of values.
	 * @return true if this contains all values of s.
	 */
	public boolean containsAll(IntSet s) {
		for (int i = s.first(); i>-1; i = s.next(i)) {
			if (!this.contains(i)) return false;
		}
		return true;
	}

    /**
     * Add value i to the set.
     */
    public boolean add(int i) {
		return addNoOffset(i-offset);
    }

	/**
	 * Add value i-offset to the set.
	 */
	private boolean addNoOffset(int i) {
		rangeCheckNoOffset(i);
		if (!containsNoOffset(i)) {
			// New members are appended at slot card.
			elements[card] = i;
			indexes[i] = card;
			card++;
			return true;
		} else return false;
	}

    /**
     * Remove value i from the set.
     */
    public boolean remove(int i) {
	    return removeNoOffset(i-offset);
    }

    /**
     * Remove value i-offset from the set.
     */
    private boolean removeNoOffset(int i) {
		rangeCheckNoOffset(i);
		if (containsNoOffset(i)) {
			// O(1) removal moves the last member into the freed slot, so removing 4 from [4, 7, 2]
			// leaves [2, 7] and reorders the set.
			card--;
			elements[indexes[i]] = elements[card];
			// Uses indexes[i] of the removed value, still intact here, to place the moved member.
			indexes[elements[card]] = indexes[i];
			return true;
		} else return false;
    }

    /**
     * Remove all values from the set.
     */
    public void clear() {
		indexes = new int[indexes.length];
		elements = new int[elements.length];
		card = 0;
    }

    /**
     * Check whether the set is empty.
     */
    public boolean isEmpty() {
	    if (card == 0) return true;
	    else return false;
    }

    /**
     * Get the size, the number of values present in the set.
     */
    public int size() {
	    return card;
    }

    /**
     * Returns an integer value that is in the set.
     */
    public int randomValue() {
	    // Random.nextInt throws IllegalArgumentException on an empty set, as card is 0.
	    int index = random.nextInt(card);
	    return elements[index]+offset;
    }

    /**
     * Get the capacity of the set,
     * or in other words, the number of values the set can hold.
     */
    public int capacity() {
	    return indexes.length;
    }

	/**
	 * Returns the offset.  You can add values in
	 * the range:
	 * {@code min()}:{@code min()+capacity()-1}.
	 * 
	 * @return the offset.
	 */
	public int min() {
        return offset;
    }

	/**
	 * Returns the largest value allowed in the set,
	 * {@code min()+capacity()-1}.
	 * 
	 * @return the largest allowed value.
	 */
	public int max() {
        return offset+indexes.length-1;
    }

    /**
     * Get the first value in the set or -1 if the set is empty.
     */
    public int first() {
	    int first;
	    // -1 marks an empty set; first, next and last follow slot order in elements, not numeric
	    // order.
	    return (first = firstNoOffset()) == -1 ? first : first+offset;
    }

    /**
     * Get the first value without offset or -1 if the set is empty.
     */
    private int firstNoOffset() {
	    if (card==0) return -1;
	    else return elements[0];
    }

    /**
     * Get the last value in the set or -1 if the set is empty.
     */
    public int last() {
	    int last;
	    return (last = lastNoOffset()) == -1 ? last : last+offset;
    }

    /**
     * Get the last value without offset or -1 if the set is empty.
     */
    private int lastNoOffset() {
	    if (card == 0) return -1;
	    else return elements[card-1];
    }

    /**
     * Given v, get the next value in the set or -1 if v was the last value.
     */
    public int next(int v) {
		// Checked only with assertions enabled; v must be a member.
		assert contains(v);
	    int next;
	    return (next = nextNoOffset(v-offset)) == -1 ? next : next+offset;
    }

    /**
     * Given v, get the next value in the set or -1 if v was the last value.
     */
    private int nextNoOffset(int v) {
		rangeCheckNoOffset(v);
		if (indexes[v] == card-1) return -1;
		else return elements[indexes[v]+1];
    }

    /**
     * Given v, get the previous value in the set or -1 if v was the first value.
     */
    public int previous(int v) {
		assert contains(v);
	    int previous;
	    return (previous = previousNoOffset(v-offset)) == -1 ? previous : previous+offset;
    }
    
    /**
     * Given v, get the previous value in the set or -1 if v was the first value.
     */
    private int previousNoOffset(int v) {
		rangeCheckNoOffset(v);
		if (indexes[v] == 0) return -1;
		else return elements[indexes[v]-1];
    }

    /**
     * Checks if the caller provides an integer in the allowed range.
     */
    protected void rangeCheckNoOffset(int i) {
        if (i<0 || i>=indexes.length)
            throw new IndexOutOfBoundsException(
		"Value="+(i+offset)+" Index="+i+", Size="+indexes.length);
    }

	/**
	 * Get an iterator over all present values in the set.
	 * The order of the iterator is not guaranteed.
	 * Adding and removing values on the set during iteration
	 * should be avoided.  You can use the remove
	 * operation of the iterator whenever necessary.
	 * 
	 * @return an iterator over the values of the set.
	 */
    public Iterator<Integer> iterator() {
        return new LISIt(this);
    }

	/**
	 * Adds all values in set s to this set.
	 * @param s the values to add.
	 * @return whether this set changed its state.
	 */
	public boolean addAll(IntSet s) {
		boolean modified = false;
		for (int v = s.first(); v>-1; v = s.next(v)) {
			if (this.add(v)) modified=true;
		}
		return modified;
	}

	/**
	 * Removes all values found in s from this set.
	 * @param s the values to remove.
	 * @return whether this set changed its state.
	 */
	public boolean removeAll(IntSet s) {
		boolean modified = false;
		for (int v = s.first(); v>-1; v = s.next(v)) {
			if (this.remove(v)) modified=true;
		}
		return modified;
	}

	/**
	 * Keeps exclusively values of s.  Values not
	 * in s will be removed and not kept in this
	 * set.
	 * @param s Values to be kept in valueset.
	 * @return whether this set changed its state.
	 */
	public boolean retainAll(IntSet s) {
		boolean modified = false;
		// Goes through the iterator's remove, which keeps iteration valid across the swap on
		// removal.
		Iterator<Integer> it = this.iterator();
		while (it.hasNext()) {
			if (!s.contains(it.next())) {
				it.remove();
				modified = true;
			}
		}
		return modified;
	}

	private static class LISIt implements Iterator<Integer> {
        private IntSet set;
        private int curElem;
        private int lastReturned = -1;
        
        LISIt(IntSet set) {
        this.set = set;
        curElem = set.first();
    }
    
    public boolean hasNext() {
        if (curElem > -1)
            return true;
        return false;
    }
    
    public Integer next() {
        if (!hasNext())
            throw new NoSuchElementException();
        lastReturned = curElem;
        curElem = set.next(curElem);
        return lastReturned;
    }
    
    public void remove() { 
        if (lastReturned==-1)
            throw new IllegalStateException();
        // Resuming at the moved value, read from the stale slot elements[card], and then
        // continuing from its new slot visits every remaining value once.
        set.remove(lastReturned);
        // the former last value now sits where the removed one was
        if (curElem > -1)
            curElem = set.elements[set.card]+set.offset;
        lastReturned = -1;
    }
}

	@Override
	public boolean equals(Object o) {
		if (o==this) return true;
		if (!(o instanceof IntSet)) return false;
		IntSet s = (IntSet)o;
		//the following conditions are fast to test:
		if (this.card != s.card) return false;
		if (this.offset != s.offset) return false;
		if (this.indexes.length != s.indexes.length) return false;
		//the set elements should be the same since
		//all the earlier conditions hold true:
		for (int i = this.first(); i>=0; i = this.next(i)) {
			// Slot order may differ between equal sets; only membership is compared.
			if (!s.contains(i)) return false;
		}
		return true;
	}

	/**
	 * Returns an array containing all of the values in
	 *  this set.  If the set fits in the specified array,
	 *  it is returned therein.  Otherwise, a new array is
	 *  allocated with the size of the set.
	 *  
	 * @param array the array.
	 * @return an array containing the set values.
	 */
	public int[] toArray(int[] array) {
		// A longer array keeps its old values past index card-1: {1, 2, 3} into int[5] leaves
		// slots 3 and 4 untouched.
		if (array.length<card) array = new int[card];
		int i=0;
		for (int e=this.first(); e>=0; e=this.next(e))
			array[i++] = e;
		return array;
	}

	private List<Integer> listView;

	private static class SetList extends AbstractList<Integer> implements RandomAccess {
		private IntSet e;
	
		SetList(IntSet elements) {
			e = elements;
		}
	
		private void rangeCheck(int i) {
			if (i<0 || i >= e.card)
				throw new IndexOutOfBoundsException("Index = "+i+" size = "+e.card);
		}
	
		public Integer get(int index) {
			rangeCheck(index);
			// The list index is the slot in elements, not the value.
			return e.elements[index]+e.offset;
		}
	
		public Integer set(int index, Integer v) {
			Integer c = e.elements[index]+e.offset;
			// The old value becomes absent, as its indexes entry now points at a slot holding v; v
			// must not already be a member and must fit the capacity.
			e.elements[index] = v.intValue()-e.offset;
			e.indexes[v.intValue()-e.offset] = index;
			return c;
		}
	
		public boolean contains(Object v) {
			if (!(v instanceof Integer)) return false;
			return e.contains(((Integer)v).intValue());
		}
	
		public int size() {
			return e.card;
		}
	}

	/**
	 * Returns a list view of the values in this set.
	 * Operations on the view reflect operations on the set.
	 * Setting values in the returned view will be reflected
	 *  in the set.
	 * 
	 * @return a list view of the set values.
	 */
	public List<Integer> asList() {
		// Built once; it reads the arrays live, so later changes show through.
		if (listView == null) listView = new SetList(this);
		return listView;
	}

	@Override
	public String toString() {
		// The initial size guesses 8 characters per value plus the braces.
		StringBuffer buffer = new StringBuffer(8*card+2);
		String separator = "";
		buffer.append('{');
		for (int i=this.first(); i>-1; i=this.next(i)) {
			buffer.append(separator); separator = ", ";
			buffer.append(i);
		}
		buffer.append('}');
		return buffer.toString();
	}
}
