/*
 * Constraint that, each time a variable is instantiated, removes its value from every neighbour in
 * an incompatibility graph. setIncomp records each edge in both adjacency rows before propagation
 * runs. Each row is padded with -1, and that marks the end of every neighbour scan.
 */
package cpmodel.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.AbstractLargeIntConstraint;

import java.util.Arrays;

public class Colouring extends AbstractLargeIntConstraint {
	
	protected int[][] igraph;
	protected int[] nbneighbours;
	protected int tcpt;
	
	public Colouring(IntDomainVar[] vars) {
		super(vars);
		// Each row has one slot more than there are variables, so a row holding every other
		// variable still ends in a -1 sentinel.
		igraph = new int[vars.length][vars.length+1];
		nbneighbours = new int[vars.length];
		for(int i = 0; i < vars.length; i++)
			Arrays.fill(igraph[i], -1);
	}
		
	public void setIncomp(int i, int j){
		// Counts grow on every call, so recording the same pair twice counts it and stores it
		// twice.
		nbneighbours[i]++;
		nbneighbours[j]++;
		int cpt = 0;
		while(igraph[i][cpt] != -1)
			cpt++;
		igraph[i][cpt] = j;
		cpt = 0;
		while(igraph[j][cpt] != -1)
			cpt++;
		igraph[j][cpt] = i;
	}
	
	public int getNbN(int i){
		return nbneighbours[i];
	}
	@Override
	public void propagate() throws ContradictionException {
		for(int i = 0; i < vars.length; i++){
			if (vars[i].isInstantiated())
				awakeOnInst(i);
		}
	}

	@Override
	public void awakeOnInf(int idx) throws ContradictionException {
	}

	@Override
	public void awakeOnSup(int idx) throws ContradictionException {
	}

	@Override
	public void awakeOnInst(int idx)throws ContradictionException {
		int val = vars[idx].getVal();
		tcpt = 0;
		while(igraph[idx][tcpt] != -1){
			vars[igraph[idx][tcpt]].removeVal(val, -1);
			tcpt++;
		}
	}

	@Override
	public void awakeOnRem(int idx, int x)
			throws ContradictionException {
	}

	@Override
	public boolean isSatisfied() {
		throw new Error("is satisfied not yet implemented on Coloring");
	}

}
