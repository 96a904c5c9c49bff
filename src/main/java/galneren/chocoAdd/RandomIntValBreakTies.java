/*
 * Picks a value at random among the values that a heuristic value selector rates as tied best. The
 * list from getTiedVal is sampled uniformly with a seeded Random, and main prints the domain of a
 * small variable after fixing it.
 */
package galneren.chocoAdd;

import choco.ContradictionException;
import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.search.ValSelector;
import choco.search.AbstractSearchHeuristic;
import choco.util.IntIterator;

import java.util.List;
import java.util.Random;

public class RandomIntValBreakTies extends AbstractSearchHeuristic implements ValSelector {



    protected HeuristicIntValSelector heuristicToRandomized;

    protected Random r;

    /**
     * Without a seed, one is drawn as Math.random() times 1000, rounded, so it lies between 0 and
     * 1000.
     */
    public RandomIntValBreakTies(HeuristicIntValSelector h) {
        this(h,Math.round(Math.random() * 1000));
    }


    public RandomIntValBreakTies(HeuristicIntValSelector h, long seed) {
        this.heuristicToRandomized = h;
        r = new Random(seed);

    }

    /**
     * An empty tied list gives Integer.MAX_VALUE rather than an exception.
     */
    public int getBestVal(IntDomainVar var) {
        List<Integer> l = heuristicToRandomized.getTiedVal(var);
        if( l.size() > 0)
            return l.get(r.nextInt(l.size()));
        else
            return Integer.MAX_VALUE;

    }

    /**
     * Builds a variable with domain 0..3, sets it to 1, then prints the values left in its domain.
     */
    public static void main(String[] argv) {
            Problem pb = new Problem();
            IntDomainVar v = pb.makeEnumIntVar("t",0,3);

        try {
            v.setVal(1);
        } catch (ContradictionException e) {
            e.printStackTrace();
        }

        IntIterator it = v.getDomain().getIterator();
            while( it.hasNext()) {
                int next = it.next();
                System.out.println("" + next);
            }

        }

}
