package galneren.chocoAdd;

import choco.integer.IntDomainVar;
import choco.integer.search.ValSelector;
import choco.search.AbstractSearchHeuristic;

import java.util.LinkedList;

/**
 * An abstract heuristic-driven integer value selector.
 */
public abstract class HeuristicIntValSelector extends AbstractSearchHeuristic implements ValSelector {

    /**
     * Returns the value of the enumerated domain of var with the best heuristic.
     */

    public abstract int getMinVal(IntDomainVar var);

    /**
     * Returns all values of the enumerated domain of var tied on the best heuristic.
     */


    public abstract java.util.List<Integer> getAllMinVal(IntDomainVar var);

    /**
     * Best value for v: the heuristic minimum for an enumerated domain,
     * the lower bound otherwise.
     */


    public int getBestVal(IntDomainVar v) {
        // Bounded domains are not iterated; the lower bound is taken without consulting the
        // heuristic.
        if (v.hasEnumeratedDomain()) {
            return getMinVal(v);
        } else {
            return v.getInf();
        }
    }

    /** return all value 'equals' getBestVal
     */

    public java.util.List<Integer> getTiedVal(IntDomainVar v) {
        // For a bounded domain the result is a single-element list holding the lower bound,
        // matching getBestVal.
        if (v.hasEnumeratedDomain()) {
            return getAllMinVal(v);
        }
        java.util.List<Integer> l = new LinkedList<Integer>();
        l.add(v.getInf());
        return l;
    }

}
