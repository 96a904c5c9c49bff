/*
 * Picks a variable at random among those a heuristic marks as tied. One of two sources is set: a
 * plain heuristic, or a composite selector whose constraint selector may name a constraint to draw
 * variables from. When the source ties nothing, the problem's variables are scanned for one still
 * uninstantiated, and null comes back when none is left.
 */
package galneren.chocoAdd;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntConstraint;
import choco.integer.IntDomainVar;
import choco.integer.search.AbstractIntVarSelector;
import choco.integer.search.CompositeIntVarSelector;
import choco.integer.search.HeuristicIntVarSelector;

import java.util.Random;

/**
 * A variable selector that breaks the ties of another heuristic at random.
 */
public class RandomIntVarBreakTies extends AbstractIntVarSelector {


    /**
     * The associated heuristic.
     */
    protected HeuristicIntVarSelector heuristicToRandomized;
    /**
     * Set only by the composite constructors; heuristicToRandomized stays null in that case, which
     * is how selectIntVar chooses its path.
     */
    protected CompositeIntVarSelector composite;

    protected Random r;

    /**
     * The seed is Math.random() times 1000, rounded, giving a value from 0 to 1000.
     */
    public RandomIntVarBreakTies(AbstractProblem x, HeuristicIntVarSelector h) {
        this(x,h,Math.round(Math.random() * 1000));
    }

    public RandomIntVarBreakTies(AbstractProblem x, CompositeIntVarSelector h) {
        this(x,h,Math.round(Math.random() * 1000));
    }
    
    /**
     * Leaves composite null, so selectIntVar uses the plain heuristic.
     */
    public RandomIntVarBreakTies(AbstractProblem x, HeuristicIntVarSelector h, long seed) {
        this.heuristicToRandomized = h;
        r = new Random(seed);
        problem = x;
    }

    /**
     * Leaves heuristicToRandomized null, so selectIntVar uses the composite path.
     */
    public RandomIntVarBreakTies(AbstractProblem x, CompositeIntVarSelector h, long seed) {
        this.composite = h;
        r = new Random(seed);
        problem = x;
    }

    public IntDomainVar selectIntVar() throws ContradictionException {
        if (heuristicToRandomized != null) {
            java.util.List<IntDomainVar> l = heuristicToRandomized.selectTiedIntVars();
            if (l.size() > 0)
                return l.get(r.nextInt(l.size()));
            else
                return checkASolutionHasBeenFound();
        }  else {
            // The composite's constraint selector decides the scope: when it yields a constraint,
            // only its minimal variables are drawn from.
            IntConstraint c = (IntConstraint) composite.getCs().getConstraint();
            if (c != null) {
                java.util.List<IntDomainVar> l = composite.getCvs().getAllMinVars(c);
                if( l.size() > 0)
                    return l.get(r.nextInt(l.size()));
                else
                    return checkASolutionHasBeenFound();
            } else {
                // With no constraint chosen, the composite's variable selector ranks the tied
                // variables itself.
                java.util.List<IntDomainVar> l = composite.getCvs().selectTiedIntVars();
                if( l.size() > 0)
                    return l.get(r.nextInt(l.size()));
                else
                    return checkASolutionHasBeenFound();
            }
        }

    }

    /**
     * Requires the problem to be a Problem, because of the cast. Scans variables in index order
     * and returns the first uninstantiated one, with a message on standard error. A null result
     * means every variable is instantiated.
     */
    public IntDomainVar checkASolutionHasBeenFound() {
        IntDomainVar btmp = null;
        Problem p = (Problem) problem;
        int max = p.getNbIntVars();
        for (int i = 0; i < max; i++) {
            btmp = (IntDomainVar) p.getIntVar(i);
            if (!btmp.isInstantiated()) {
                System.err.println(btmp + " was not selected by the heuristic but is not instantiated");
                return btmp;
            }
        }
        return null;
    }
}
