/*
 * Builds constraint problems whose constraints carry entropy measures. Both constructors install
 * an EntropicSolver. Each create method overrides the base factory and builds the entropic variant
 * of a constraint. Constraints get their measuring plugin from makeConstraintPlugin, which passes
 * them the current ecache flag, so the flag should be set before those constraints are built. post
 * only warns about constraints that are not EntropicConstraint instances and posts them anyway.
 */
package galneren.entropic;

import choco.AbstractConstraint;
import choco.Constraint;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.IntVar;
import choco.integer.constraints.extension.BinRelation;
import choco.prop.ConstraintPlugin;

import galneren.entropic.constraints.EntropicAC3BinConstraint;
import galneren.entropic.constraints.EntropicAC4BinConstraint;
import galneren.entropic.constraints.EntropicAllDifferent;
import galneren.entropic.constraints.EntropicBoolChanneling;
import galneren.entropic.constraints.EntropicConstraint;
import galneren.entropic.constraints.EntropicEqualXC;
import galneren.entropic.constraints.EntropicEqualXYC;
import galneren.entropic.constraints.EntropicGreaterOrEqualXC;
import galneren.entropic.constraints.EntropicGreaterOrEqualXYC;
import galneren.entropic.constraints.EntropicIntLinComb;
import galneren.entropic.constraints.EntropicLessOrEqualXC;
import galneren.entropic.constraints.EntropicLex;
import galneren.entropic.constraints.EntropicNotEqualXC;
import galneren.entropic.constraints.EntropicNotEqualXYC;
import galneren.entropic.constraints.EntropicOccurrence;
import galneren.entropic.constraints.EntropicTimes;
import galneren.entropic.constraints.reified.EntropicBinConjunction;
import galneren.entropic.constraints.reified.EntropicBinDisjunction;
import galneren.entropic.constraints.reified.EntropicLargeConjunction;
import galneren.entropic.constraints.reified.EntropicLargeDisjunction;

public class EntropicProblem extends Problem {

  /**
   * Caching flag handed to each EntropicPlugin when it is made. The plugin receives it by value,
   * so changing it later through setEcache does not affect plugins already built. It defaults to
   * true.
   */
  protected boolean ecache = true;

  public EntropicProblem() {
    super();
    // Assigned after super() returns, so from here on the problem's solver field holds an
    // EntropicSolver.
    solver = new EntropicSolver(this);
  }

  public EntropicProblem(boolean ecache) {
    super();
    // Works like the no-argument constructor, except that the caller chooses the cache flag
    // instead of the default true.
    this.ecache = ecache;
    solver = new EntropicSolver(this);
  }

  public boolean isEcache() {
    return this.ecache;
  }

  public void setEcache(boolean e) {
    this.ecache = e;
  }

  //vérifications des contraintes entropiques
  public void post(Constraint c) {
    // Only a console warning is printed; the constraint is posted either way.
    if (!(c instanceof EntropicConstraint)) {
      System.out.println("Warning! Constraint " + c + " is not an entropic one!");
    }
    super.post(c);
  }

  public ConstraintPlugin makeConstraintPlugin(Constraint c) {
    // Each call builds a new plugin bound to c, carrying the value ecache has at this moment.
    return new EntropicPlugin(c,ecache);
  }

  protected Constraint createLex(IntVar[] x, IntVar y[], boolean str) {
    int length = x.length;
    // x and y are joined into one array of 2*length. With x of length 3, entries 0..2 hold x and
    // 3..5 hold y, and EntropicLex gets 3 to split them again. y needs at least x.length entries,
    // or arraycopy throws IndexOutOfBoundsException. An element that is not an IntDomainVar makes
    // it throw ArrayStoreException.
    IntDomainVar[] allvars = new IntDomainVar[2*length];
    System.arraycopy(x,0,allvars,0,length);
    System.arraycopy(y,0,allvars,length,length);
    return new EntropicLex(allvars, x.length, str);
  }

  protected Constraint createBoolChanneling(IntVar x, IntVar y, int a){
	    // The direct casts throw ClassCastException when x or y is not an IntDomainVar, whereas
	    // most factories below return null in that case.
	    return new EntropicBoolChanneling((IntDomainVar)x, (IntDomainVar)y, a);
  }

  protected Constraint createTimesXYZ(IntVar x, IntVar y, IntVar z){
    if(x instanceof IntDomainVar && y instanceof IntDomainVar && z instanceof IntDomainVar){
    	  // Only all-boolean domains are handled: any non-boolean domain throws Error. Variables
    	  // that are not IntDomainVar make the method return null.
    	  if(((IntDomainVar)x).hasBooleanDomain() && ((IntDomainVar)y).hasBooleanDomain() && ((IntDomainVar)z).hasBooleanDomain()){
              return new EntropicTimes((IntDomainVar) x, (IntDomainVar) y, (IntDomainVar) z);
            } else {
              throw new Error("EntropicTimes is not implemented for n-ary domain");
	        }
	  }
    return null;
  }

  protected Constraint createAllDifferent (IntVar[] vx) {
    IntDomainVar[] tvx = new IntDomainVar[vx.length];
    // Copying into an IntDomainVar array checks each element's type, so a non-IntDomainVar element
    // makes arraycopy throw ArrayStoreException. The same holds in createOccurrence and
    // createIntLinComb.
    System.arraycopy(vx,0,tvx,0,vx.length);

    return new EntropicAllDifferent(tvx);
  }

  protected Constraint createEqualXC(IntVar vx, int a){
    // Returns null when vx is not an IntDomainVar. The other single-variable and two-variable
    // factories below, including the AC3 and AC4 ones, follow the same rule.
    if(vx instanceof IntDomainVar){
      return new EntropicEqualXC((IntDomainVar) vx, a);
    }
    return null;
  }

  protected Constraint createNotEqualXC(IntVar vx, int a){
    if(vx instanceof IntDomainVar){
      return new EntropicNotEqualXC((IntDomainVar) vx, a);
    }
    return null;
  }

  protected Constraint createGreaterOrEqualXC(IntVar vx, int a){
    if(vx instanceof IntDomainVar){
      return new EntropicGreaterOrEqualXC((IntDomainVar) vx, a);
    }
    return null;
  }

  protected Constraint createLessOrEqualXC(IntVar vx, int a){
    if(vx instanceof IntDomainVar){
      return new EntropicLessOrEqualXC((IntDomainVar) vx, a);
    }
    return null;
  }

  protected Constraint createEqualXYC(IntVar vx, IntVar vy, int a){
    if(vx instanceof IntDomainVar && vy instanceof IntDomainVar){
      return new EntropicEqualXYC((IntDomainVar) vx, (IntDomainVar) vy, a);
    }
    return null;
  }

  protected Constraint createOccurrence(IntVar[] vx, int a, boolean fdg, boolean cst){
    IntDomainVar[] tvx = new IntDomainVar[vx.length];
    System.arraycopy(vx,0,tvx,0,vx.length);
    // The value a and the flags fdg and cst are passed through unchanged.
    return new EntropicOccurrence(tvx,a,fdg,cst);
  }

  protected Constraint createNotEqualXYC(IntVar vx, IntVar vy, int a){
    if(vx instanceof IntDomainVar && vy instanceof IntDomainVar){
      return new EntropicNotEqualXYC((IntDomainVar) vx, (IntDomainVar) vy, a);
    }
    return null;
  }

  protected Constraint createGreaterOrEqualXYC(IntVar vx, IntVar vy, int a){
    if(vx instanceof IntDomainVar && vy instanceof IntDomainVar){
      return new EntropicGreaterOrEqualXYC((IntDomainVar) vx, (IntDomainVar) vy, a);
    }
    return null;
  }

  protected Constraint createIntLinComb(IntVar[] vx, int[] a, int c, int le, int ue){
  	IntDomainVar[] v = new IntDomainVar[vx.length];
  	System.arraycopy(vx, 0, v, 0, vx.length);
  	// The coefficients a, the constant c and the bounds le and ue go to EntropicIntLinComb
  	// unchanged.
  	return new EntropicIntLinComb(v, a, c, le, ue);
  }

  protected Constraint createBinDisjunction(Constraint c1, Constraint c2) {
    // Both operands must be AbstractConstraint instances, or the casts throw ClassCastException;
    // the same applies to createBinConjunction.
    return new EntropicBinDisjunction((AbstractConstraint) c1, (AbstractConstraint) c2);
  }

  protected Constraint createBinConjunction(Constraint c1, Constraint c2) {
    return new EntropicBinConjunction((AbstractConstraint) c1, (AbstractConstraint) c2);
  }

  protected Constraint createLargeDisjunction(Constraint[] c) {
    return new EntropicLargeDisjunction(c);
  }

  protected Constraint createLargeConjunction(Constraint[] c) {
    return new EntropicLargeConjunction(c);
  }

  protected Constraint createAC3BinConstraint(IntVar x, IntVar y, BinRelation b) {
    if (x instanceof IntDomainVar && y instanceof IntDomainVar) {
      return new EntropicAC3BinConstraint((IntDomainVar) x, (IntDomainVar) y, b);
    } else {
      return null;
    }
  }

  protected Constraint createAC4BinConstraint(IntVar x, IntVar y, BinRelation b) {
    if (x instanceof IntDomainVar && y instanceof IntDomainVar) {
      return new EntropicAC4BinConstraint((IntDomainVar) x, (IntDomainVar) y, b);
    } else {
      return null;
    }
  }

}
