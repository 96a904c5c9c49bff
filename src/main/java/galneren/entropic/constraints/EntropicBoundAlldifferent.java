/*
 * Subclasses BoundAllDiff without adding behaviour; the constructor hands the variables and the
 * priority flag straight to it.
 */
package galneren.entropic.constraints;

import choco.global.BoundAllDiff;
import choco.integer.IntDomainVar;

public class EntropicBoundAlldifferent extends BoundAllDiff {


    public EntropicBoundAlldifferent(IntDomainVar[] int_vars, boolean priorityToDomainFiltering) {
        super(int_vars,priorityToDomainFiltering);
    }


}
