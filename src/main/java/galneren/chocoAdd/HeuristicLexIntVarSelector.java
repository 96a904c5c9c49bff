/*
 * Builds a variable selector that orders variables lexicographically: the tied list from h1 is
 * narrowed by the minimum of h2. A list of zero or one variable is returned as is, while longer
 * lists are filtered so only the uninstantiated variables with the lowest h2 value remain.
 * getHeuristic throws an Error, so the order is only reached through selectTiedIntVars.
 */
package galneren.chocoAdd;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.search.DoubleHeuristicIntVarSelector;
import choco.integer.search.HeuristicIntVarSelector;

import java.util.ArrayList;

/**
 * A lexicographic variable selector: ties of the first heuristic are broken by the second one.
 */
public class HeuristicLexIntVarSelector extends DoubleHeuristicIntVarSelector {

    protected HeuristicIntVarSelector h1;

    protected DoubleHeuristicIntVarSelector h2;

    public HeuristicLexIntVarSelector(AbstractProblem x, HeuristicIntVarSelector h1, DoubleHeuristicIntVarSelector h2) {
        super(x);
        this.h1 = h1;
        this.h2 = h2;
    }

    public double getHeuristic(IntDomainVar v) throws ContradictionException {
        throw new Error("bad usage of LexIntvarSelector");
    }


    /**
     * Example: if h1 ties three variables, h2 picks among them, while a single winner skips h2
     * entirely.
     */
    public java.util.List<IntDomainVar> selectTiedIntVars() throws ContradictionException {
        java.util.List<IntDomainVar> l = h1.selectTiedIntVars();
        // get the number of tied variable
        int i = l.size();
        switch (i) {
            case 0:
                return l;
            case 1:
                return l;
            default:
                return getAllMinVarsFromh2(l);
        }
    }

    /**
     * Trace: h2 values 2.0, 1.0, 1.0 clear the list at the first 1.0 and append the second, giving
     * two variables. NaN values never compare less or equal, so those variables are never kept; an
     * all-instantiated input yields an empty list.
     */
    public java.util.List<IntDomainVar> getAllMinVarsFromh2(java.util.List<IntDomainVar> vars) throws ContradictionException {
        java.util.List<IntDomainVar> res = new ArrayList<IntDomainVar>();
        double min = Double.POSITIVE_INFINITY;
        for (int k = 0; k < vars.size(); k++) {
            IntDomainVar v = vars.get(k);
            if (!v.isInstantiated()) {
                double h = h2.getHeuristic(v);
                if (h < min) {
                    res.clear();
                    res.add(v);
                    min = h;
                } else if (h == min) {
                    res.add(v);
                }

            }
        }

        return res;

    }
}
