/*
 * Wraps a two-variable extension constraint filtered by AC4 so that it also reports entropy
 * measures through its EntropicPlugin. Each propagation entry point first runs the inherited
 * filtering and then calls resetMeasure, so the measures are not reused after domains change. If
 * the inherited step throws ContradictionException, the reset is skipped.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.extension.AC4BinConstraint;
import choco.integer.constraints.extension.BinRelation;
import choco.mem.IStateInt;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

public class EntropicAC4BinConstraint extends AC4BinConstraint implements EntropicConstraint {

  public EntropicAC4BinConstraint(IntDomainVar x, IntDomainVar y, BinRelation r) {
    super(x, y, r);
    // The owning problem must be an EntropicProblem, or this cast throws ClassCastException.
    hook = ((EntropicProblem) getProblem()).makeConstraintPlugin(this);
  }

  public double getLogDensity(boolean estimation) {
    return ((EntropicPlugin) hook).getLogDensity(estimation);
  }

  public double getLogNbSolutions(boolean iDontCare){
    int nb = 0;
    // Sums every counter in nbSupport0 and ignores iDontCare. Counters 2, 0 and 1 give log(3), and
    // a sum of 0 gives negative infinity.
    for(IStateInt i : nbSupport0) nb+=i.get();
    return Math.log(nb);
  }

  public double getLogNbAssignments() {
    // Product of domain sizes, e.g. sizes 2 and 5 give log(10).
    return Math.log(v0.getDomainSize())+Math.log(v1.getDomainSize());
  }

  public void propagate() throws ContradictionException {
    super.propagate();
    ((EntropicPlugin) hook).resetMeasure();
  }

  public void awakeOnInf(int idx) throws ContradictionException {
    super.awakeOnInf(idx);
    ((EntropicPlugin) hook).resetMeasure();
  }

  public void awakeOnSup(int idx) throws ContradictionException {
    super.awakeOnSup(idx);
    ((EntropicPlugin) hook).resetMeasure();
  }

  public void awakeOnInst(int idx) throws ContradictionException {
    super.awakeOnInst(idx);
    ((EntropicPlugin) hook).resetMeasure();
  }

  public void awakeOnRemovals(int idx, IntIterator it) throws ContradictionException {
    super.awakeOnRemovals(idx, it);
    ((EntropicPlugin) hook).resetMeasure();
  }

  public void awake() throws ContradictionException {
    super.awake();
    ((EntropicPlugin) hook).resetMeasure();
  }

}
