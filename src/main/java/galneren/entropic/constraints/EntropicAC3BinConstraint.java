package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.constraints.extension.AC3BinConstraint;
import choco.integer.constraints.extension.BinRelation;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

/**
 * AC3 binary constraint that also reports entropy measures through its plugin.
 */
public class EntropicAC3BinConstraint extends AC3BinConstraint implements EntropicConstraint {

  public EntropicAC3BinConstraint(IntDomainVar x, IntDomainVar y, BinRelation r) {
    super(x, y, r);
    // getProblem() must return an EntropicProblem or this cast fails during construction.
    hook = ((EntropicProblem) getProblem()).makeConstraintPlugin(this);
  }

  public double getLogDensity(boolean estimation) {
    return ((EntropicPlugin) hook).getLogDensity(estimation);
  }

  /**
   * Counts the consistent pairs of values of v0 and v1, as the AC4 variant does. Example: v0 = {1,2},
   * v1 = {1,2} and v0 <= v1 give log(3). With no consistent pair nb is 0 and the result is
   * negative infinity.
   */
  public double getLogNbSolutions(boolean iDontCare){
    int nb = 0;
    int a,b;
    IntIterator it1 = v0.getDomain().getIterator();
    while (it1.hasNext()) {
      IntIterator it2 = v1.getDomain().getIterator();
      a = it1.next();
      while (it2.hasNext()) {
        b = it2.next();
        if(relation.isConsistent(a,b)){
          nb++;
        }
      }
    }
    return Math.log(nb);
  }

  public double getLogNbAssignments() {
    // The measure uses the product of domain sizes: sizes 3 and 4 give log(12).
    return Math.log(v0.getDomainSize())+Math.log(v1.getDomainSize());
  }

  public void propagate() throws ContradictionException {
    // The measure is reset after every propagation event so a later density read is recomputed
    // from the reduced domains.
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
