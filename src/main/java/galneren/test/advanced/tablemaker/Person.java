package galneren.test.advanced.tablemaker;

/**
 * A Person is a participant character.
 * It must fit characteristics and is assigned each day in a group
 */


public class Person {
	/** person's name */
	public String name;
	/** the indices of the value of each dimension */
	public int[] properties;
	
	/**
	 * Create a new participant
	 */
	public Person(String name, int[] data) {
		this.name = name;
		properties = data;
		// Each person bumps the tally of its value in every dimension, so dimensions must be read
		// before persons; data needs one entry per dimension index.
		for(Dimension d : Dimension.allDimensions)
			d.oneMore(data[d.idx]);
	}
	
	@Override
	public String toString() {
		String msg = name + "(";
		for(Dimension d : Dimension.allDimensions)
			msg += d.getValueName(properties[d.idx]) + ",";
		msg += ")";
		return msg;
	}


	
}
