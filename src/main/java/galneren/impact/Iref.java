package galneren.impact;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.util.IntIterator;

import java.util.ArrayList;

import galneren.impact.impactMAC.IBSIntVarImpl;

/**
 * Impact measure of impact-based search: the impact of a decision is the share of the search
 * space (product of the domain sizes) that its propagation removes, 1 for a failure, averaged
 * over every time the decision was taken. One cell per value of an enumerated variable, one
 * cell per bound variable.
 */
public class Iref extends ImpactStrategie {

	protected double[] impacts;
	protected int[] nbObs;
	/** log of the search space size before the decision being propagated */
	protected double logSizeBefore;

	public Iref(Problem pb, IntDomainVar[] vars) {
		super(pb, toList(vars));
		init();
	}

	public Iref(Problem pb) {
		super(pb, allVars(pb));
		init();
	}

	private static ArrayList toList(IntDomainVar[] vars) {
		ArrayList l = new ArrayList();
		for (int i = 0; i < vars.length; i++)
			l.add(vars[i]);
		return l;
	}

	private static ArrayList allVars(Problem pb) {
		ArrayList l = new ArrayList();
		for (int i = 0; i < pb.getNbIntVars(); i++)
			l.add(pb.getIntVar(i));
		return l;
	}

	private void init() {
		int last = nbVar - 1;
		// The last block's start plus its size gives the cell count, since blocks are laid out in
		// order. With no variable there are 0 cells.
		int size = last < 0 ? 0 : dataS.blocks[last] + dataS.sizes[last];
		impacts = new double[size];
		nbObs = new int[size];
	}

	/** cell of the decision var = val */
	protected int address(IntDomainVar var, int val) {
		if (var.hasEnumeratedDomain())
			return dataS.getChoiceAddress(var, val);
		// A bound variable has one cell, whatever val is, so every decision on it updates the same
		// average.
		return dataS.blocks[((IBSIntVarImpl) var).getIndex()];
	}

	/**
	 * Only variables held by this strategy at their own index have cells. The others are ignored
	 * by record and read as impact 0.
	 */
	protected boolean isStored(IntDomainVar var) {
		return var instanceof IBSIntVarImpl && ((IBSIntVarImpl) var).getIndex() >= 0
				&& svars.get(((IBSIntVarImpl) var).getIndex()) == var;
	}

	protected void record(IntDomainVar var, int val, double impact) {
		if (!isStored(var))
			return;
		int a = address(var, val);
		// This is a running mean: a mean of 0.5 over 2 observations, plus a new impact of 1, gives
		// (0.5*2+1)/3 ≈ 0.667.
		impacts[a] = (impacts[a] * nbObs[a] + impact) / (nbObs[a] + 1);
		nbObs[a]++;
	}

	public double getImpactVal(IntDomainVar var, int val) {
		if (!isStored(var))
			return 0;
		return impacts[address(var, val)];
	}

	/**
	 * Expected search space left over the values of var: the sum of (1 - impact); the variable
	 * whose values cut the most comes first.
	 */
	public double getEnumImpactVar(IntDomainVar var) {
		double res = 0;
		for (IntIterator it = var.getDomain().getIterator(); it.hasNext();)
			res += 1 - getImpactVal(var, it.next());
		return res;
	}

	public double getBoundImpactVar(IntDomainVar var) {
		return (1 - getImpactVal(var, var.getInf())) * var.getDomainSize();
	}

	/**
	 * Log of the search space size: the sum of the logs of the domain sizes, since their product
	 * (ImpactStorage.computeCurrentTreeSize) overflows a double beyond about a thousand boolean
	 * variables.
	 */
	protected double logTreeSize() {
		double res = 0;
		for (int i = 0; i < pb.getNbIntVars(); i++)
			res += Math.log(((IntDomainVar) pb.getIntVar(i)).getDomainSize());
		return res;
	}

	public void doBeforePropagDownBranch(Object o, int index) {
		logSizeBefore = logTreeSize();
	}

	public void doAfterPropagDownBranch(Object o, int index) {
		// The impact is 1 - after/before, taken on logs: a space of 9 cut to 2 gives 1 - 2/9 ≈
		// 0.78.
		record((IntDomainVar) o, index, 1 - Math.exp(logTreeSize() - logSizeBefore));
	}

	public void doAfterFail(Object o, int index) {
		record((IntDomainVar) o, index, 1);
	}

	/**
	 * Probing of initImpacts: var = index, propagated, its impact recorded.
	 */
	public void goDownBranch(Object o, int index) throws ContradictionException {
		IntDomainVar x = (IntDomainVar) o;
		// The size is measured before setVal, so the log difference covers this decision only.
		doBeforePropagDownBranch(o, index);
		try {
			x.setVal(index);
			pb.propagate();
		} catch (ContradictionException e) {
			// A failure counts as impact 1 and is rethrown, so initImpact still sees the
			// contradiction.
			doAfterFail(o, index);
			throw e;
		}
		doAfterPropagDownBranch(o, index);
	}
}
