package sollanor.wiki;

import choco.AbstractProblem;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.search.AbstractIntVarSelector;

/**
 * Picks the uninstantiated variable with the smallest domain, using the lowest lower bound as a
 * secondary test.
 */
public class MinSizeMinLB extends AbstractIntVarSelector {

	public MinSizeMinLB(AbstractProblem constraintSatisfactionProblem, IntDomainVar[] variables) {
		problem = constraintSatisfactionProblem;
		vars = variables;
	}

	/**
	 * Returns null when every variable is already instantiated.
	 */
	public IntDomainVar selectIntVar()
	            throws ContradictionException {

        //On définit les valeurs qui nous permettrons de trouver
        //la variable avec le domaine le plus petit
        int small = Integer.MAX_VALUE-1;
        // Both bounds start just below Integer.MAX_VALUE, so the first free variable always passes
        // both tests.
        int lowerBound = Integer.MAX_VALUE-1;
        IntDomainVar chosen = null;

        //On parcours les variables
        for (IntDomainVar current : vars) {
            //On cherche parmi les variables, célles qui ne sont pas instanciées
            if (! current.isInstantiated()) {
                //On trouve le domaine de la variable
                int deltaVariable = current.getDomainSize();

                //On fait le test sur le delta
                if (deltaVariable <= small) {
                    //On trouve la plus petite valeur de la variable
                    int lowerBoundVar = current.getInf();
                    //Si jusque ici le delta est plus petit ou egal au deltas plus petit, alors alors on fait le test le lower bound
                    if (deltaVariable < small || lowerBoundVar <= lowerBound) {
                        //on redifinit les deltas
                        small = deltaVariable;
                        // A candidate replaces the current choice if its domain is smaller, or
                        // equal with a lower bound no higher. Because both tests use <=, a full tie
                        // goes to the later variable in vars.
                        lowerBound = lowerBoundVar;
                        chosen = current;
                    }
                }
            }
        }
        
        return chosen;
    }
}
