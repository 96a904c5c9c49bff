/* Stand-in for Choco 1.x: the plain depth-first search solver built when no objective is set. */
package choco.search;

import choco.AbstractProblem;

public class GlobalSearchSolver extends AbstractGlobalSearchSolver {
    public GlobalSearchSolver(AbstractProblem pb) { super(pb); }
}
