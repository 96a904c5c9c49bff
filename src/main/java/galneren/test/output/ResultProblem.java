/*
 * Holds the result instances of one named problem, grouped by strategy name into lists kept in
 * insertion order. ResultManager adds records with addInstance and reads them back through
 * getResIterator and getNbInstance. gatherTo appends every list of one problem onto another
 * through addInstances, which is how prefix-matched problems are merged.
 */
package galneren.test.output;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class ResultProblem {

	/**
	 * The name given at construction; reports print it as the problem label.
	 */
	protected String keyname;
	protected Hashtable<String,LinkedList<ResultInstance>> strategies;

	public ResultProblem(String name) {
		this.keyname = name;
		this.strategies = new Hashtable<String,LinkedList<ResultInstance>>();
	}

	/**
	 * An unknown strategy yields an iterator over a new empty list, so callers loop zero times
	 * instead of checking for null.
	 */
	public Iterator getResIterator(String strat) {
		if (this.strategies.containsKey(strat))
			return this.strategies.get(strat).listIterator();
		else {
			LinkedList<ResultInstance> listinst = new LinkedList<ResultInstance>();
			return listinst.listIterator();
		}
	}

	public int getNbInstance(String strat) {
		if (this.strategies.containsKey(strat))
			return this.strategies.get(strat).size();
		else
			return 0;
	}

	/**
	 * The list for a strategy is created on its first instance; later ones are appended at the
	 * end.
	 */
	public void addInstance(String strat, ResultInstance resinfo) {
		LinkedList<ResultInstance> listinst;
		if (this.strategies.containsKey(strat))
			listinst = this.strategies.get(strat);
		else {
			listinst = new LinkedList<ResultInstance>();
			this.strategies.put(strat, listinst);
		}
		listinst.addLast(resinfo);
	}

	public void addInstances(String strat, LinkedList<ResultInstance> instances) {
		LinkedList<ResultInstance> listinst;
		if (this.strategies.containsKey(strat))
			listinst = this.strategies.get(strat);
		else {
			listinst = new LinkedList<ResultInstance>();
			this.strategies.put(strat, listinst);
		}
		// Copies the element references into this problem's list, so later changes to the given
		// list do not affect it.
		listinst.addAll(instances);
	}

	/**
	 * This problem's own lists are left as they are; only the target grows.
	 */
	public void gatherTo(ResultProblem problem) {
		String strat;
		Enumeration e = this.strategies.keys();
		while (e.hasMoreElements()) {
			strat = (String) e.nextElement();
			problem.addInstances(strat, this.strategies.get(strat));
		}
	}

	public void printAllResults(BufferedWriter writer) throws IOException {
		Enumeration e = this.strategies.keys();
		while (e.hasMoreElements()) {
			this.printAllResultsForStrat(writer,(String) e.nextElement());
		}
	}

	public void printAllResultsForStrat(BufferedWriter writer, String strat)
	throws IOException {
		// Requires strat to be present; for an unknown strategy the lookup yields null and the
		// call throws.
		Iterator iterator = this.strategies.get(strat).iterator();
		ResultInstance resinfo;
		while (iterator.hasNext()) {
			resinfo = (ResultInstance) iterator.next();
			resinfo.printResults(writer);
		}
	}


}
