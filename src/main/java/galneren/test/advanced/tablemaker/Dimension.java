/*
 * Describes one attribute of the persons: a list of named values, each with a per-group minimum, a
 * per-group maximum and a count of persons holding it. Values are referred to by their position,
 * and four parallel lists stay the same length because only addValue grows them. The constructor
 * registers every instance in the static allDimensions list, with idx equal to its position there,
 * so the first Dimension created is index 0. Dispatcher reads the bounds and counts from this list
 * to post per-group cardinality constraints.
 */
package galneren.test.advanced.tablemaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Dimension {
	public String name;
	/**
	 * Position in allDimensions, also used to index a person's properties array.
	 */
	public int idx;

	/**
	 * values, mins, maxs and numbers are indexed alike by value position.
	 */
	private List<String> values = new ArrayList<String>();
	private List<Integer> mins = new ArrayList<Integer>();
	private List<Integer> maxs = new ArrayList<Integer>();
	private List<Integer> numbers = new ArrayList<Integer>();
	public int diversity = 0;
	
	public static List<Dimension> allDimensions = new ArrayList<Dimension>();
	/**
	 * Default maximum for a new value, large enough to act as no bound.
	 */
	public static final int NO_LIMIT = 1000;

	public Dimension(String n) {
		name = n;
		idx = allDimensions.size();
		allDimensions.add(this);
	}
	

	public void addValue(String value) {
		values.add(value);
		mins.add(0);
		maxs.add(NO_LIMIT);
		numbers.add(0);
	}

	public void addValues(String[] value) {
		for (String s : value) {
			addValue(s);
		}
	}

	public void setCommonMax(int max) {
		for (int i = 0; i < values.size(); i++) {
			setMax(i, max);
		}
	}

	/**
	 * value is the value's index, not its name.
	 */
	public void setMax(int value, int max) {
		maxs.set(value, max);
	}

	public void setCommonMin(int min) {
		for (int i = 0; i < values.size(); i++) {
			setMin(i, min);
		}
	}

	public void setMin(int value, int min) {
		mins.set(value, min);
	}
	
	public void setDiversity(int d){
		diversity = d;
	}

	public String getValueName(int value) {
		return values.get(value);
	}

	/**
	 * Returns -1 when the name is absent and create is false; with create, the name is appended
	 * and its new last index returned.
	 */
	public int getValueIndex(String name, boolean create) {
		int index = values.indexOf(name);
		if (index == -1 && create) {
			addValue(name);
			index = values.size() - 1;
		}
		return index;
	}

	
	public void showConstraints(SimpleOutput out) {
		// Prints the diversity figure and the largest maximum over all values; with no values,
		// Collections.max throws NoSuchElementException.
		System.out.println("Au moins " + diversity + " " + name + "s par groupe et jamais plus de " + Collections.max(maxs) + " repr\u00c8sentants d'un m\u00cdme " + name + " par groupe.");
	}	
	
	
	public static int getNbDims(){
		return allDimensions.size();
	}

	public int getMin(int value) {
		return mins.get(value);
	}

	public int getMax(int value) {
		return maxs.get(value);
	}

	public void setNumber(int value, int number) {
		numbers.set(value, number);
	}

	public int getNbValues() {
		return values.size();
	}

	public int getNumber(int value) {
		return numbers.get(value);
	}

	/**
	 * Increments the count for one value, such as once per person holding it.
	 */
	public void oneMore(int value) {
		setNumber(value, getNumber(value) + 1);
	}
	
	/**
	 * Linear search by name; returns the first match, or null.
	 */
	public static Dimension getDimension(String n){
		for(Dimension d : allDimensions){
			if(d.name.equals(n)){
				return d;
			}
		}
		return null;
	}
}
