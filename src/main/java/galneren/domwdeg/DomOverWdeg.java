package galneren.domwdeg;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.Propagator;
import choco.integer.IntDomainVar;
import choco.integer.IntVar;
import choco.integer.search.DoubleHeuristicIntVarSelector;
import choco.util.IntIterator;

/**
 * A min domain over weighted degree variable selector.
 */
public class DomOverWdeg extends DoubleHeuristicIntVarSelector
{

    public DomOverWdeg(AbstractProblem x) {
        super(x);
    }

    public DomOverWdeg(AbstractProblem x, IntDomainVar[] vars) {
        super(x);
        this.vars = vars;
    }

    /**
     * Method that defines the dom/wdeg heuristic: dom(x) / wdeg(x).
     *
     * @param x a variable that must not be instantiated
     * @return the domain size of x divided by its weighted degree.
     */
    public double getHeuristic(IntDomainVar x) throws ContradictionException {
       // With domain size 4 and weighted degree 2 the score is 2.0; lower scores are picked first.
       // A weighted degree of 0 gives Infinity, or NaN for an empty domain.
       return (double) x.getDomainSize() / getWDeg(x);
    }

    
                
    /**
     * Method that returns the weighted degree of a given variable
     * @param x a variable of the problem
     * @return the weighted degree of the variable x.
     */
    
    public double getWDeg(IntVar x) {
        // Sums the weights only of constraints that still have an uninstantiated variable. Each
        // constraint's plugin must implement DWDPlugin.
        double wDeg = 0;

	IntIterator revIter = x.getConstraintVector().getIndexIterator();
	while (revIter.hasNext()) {
	    int ci = revIter.next();
	    Propagator c = (Propagator) x.getConstraint(ci);
	    if (!c.isCompletelyInstantiated()) {
	        DWDPlugin cp = (DWDPlugin) c.getPlugIn();
		wDeg +=  cp.getWdeg();
	    }
        }

	return wDeg;
    }
}
