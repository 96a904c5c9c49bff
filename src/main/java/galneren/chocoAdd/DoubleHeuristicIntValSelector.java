package galneren.chocoAdd;

import choco.integer.IntDomainVar;
import choco.util.IntIterator;

import java.util.ArrayList;

/**
 * An abstract heuristic-driven integer value selector.
 */
public abstract class DoubleHeuristicIntValSelector extends HeuristicIntValSelector {


    /**
     * Heuristic value of assigning x to v; lower values are preferred.
     */

    public abstract double getHeuristic(IntDomainVar v, int x);


    /**
     * Scans every value of the enumerated domain and keeps the first one with the strictly lowest
     * heuristic, so ties go to the earliest value the iterator yields. An empty domain returns
     * Integer.MAX_VALUE.
     */
    public int getMinVal(IntDomainVar v) {
        int b = Integer.MAX_VALUE;
        double min = Double.POSITIVE_INFINITY;
        IntIterator it = v.getDomain().getIterator();
        while (it.hasNext()) {
            int i = it.next();
            double h = getHeuristic(v, i);
            // A NaN heuristic always takes over and sets min to NaN; after that no later value can
            // replace it, because every comparison with NaN is false.
            if (h < min || Double.isNaN(h)) {
                b = i;
                min = h;
            }
        }
        return b;
    }


    /**
     * Gathers every value tied on the lowest heuristic, in iteration order. An empty domain gives
     * an empty list.
     */
    public java.util.List<Integer> getAllMinVal(IntDomainVar var) {

        java.util.List<Integer> res = new ArrayList<Integer>();

        double min = Double.POSITIVE_INFINITY;
        // compute the min and find the int val with minimal heuristic
        IntIterator it = var.getDomain().getIterator();
        while (it.hasNext()) {
            int i = it.next();
            double h = getHeuristic(var, i);
            if (h < min) {
                res.clear();
                res.add(i);
                min = h;
            } else if (h == min || Double.isNaN(h)) {
                res.add(i);
            }
        }

        return res;

    }
}
