/*
 * Estimates the logarithm of the number of solutions of an all-different constraint from the state
 * of its bipartite matching between variables and values. getLogNbSolutions first calls
 * refreshSCCInG2. That runs two depth-first passes (Kosaraju) over the residual graph to label
 * strongly connected components in componentInG2, then relabels singleton components as
 * alternating-chain components with negative indices. Each component of size above one and each
 * chain component is measured by a closed-form count, and the logarithms are summed. Every
 * propagation event runs the inherited filtering and then clears the plugin's measure.
 */
package galneren.entropic.constraints;

import choco.ContradictionException;
import choco.global.matching.AllDifferent;
import choco.integer.IntDomainVar;
import choco.util.Arithm;
import choco.util.IntIterator;

import galneren.entropic.EntropicPlugin;
import galneren.entropic.EntropicProblem;

public class EntropicAllDifferent extends AllDifferent implements EntropicConstraint {


    // SCC computation data
    protected int nbVerticesInG2;
    /**
     * After refreshSCCInG2 an entry holds one of four things: an SCC index from 0, a chain index
     * from -1 downward, FORCED_EDGE or IN_ALTERNATE_CHAIN. Variables occupy indices below
     * nbLeftVertices, and value j sits at nbLeftVertices + j.
     */
    protected int[] componentInG2;  // component number of the vertex (-1 if none)
    protected int[] componentSizeInG2;  // number of vertex in the component
    protected int[] componentRootInG2;  // one vertex in the component
    /**
     * Index of the last SCC created; the measuring loop runs from 0 through this value inclusive.
     */
    protected int currentComponentInG2;

    /**
     * Lowest chain index in use: chains are numbered -1, -2, ..., so 0 means no chain was found
     * and the chain loop does not run.
     */
    protected int currentChainComponent;  // current alternating chain component

    /**
     * Marks an instantiated variable and the value matched to it; neither equals any SCC or chain
     * index, so both are left out of every count.
     */
    public final static int FORCED_EDGE  = -999999999;
    /**
     * Temporary mark for a vertex alone in its SCC, replaced by a chain index once
     * exploreChainComponentInG2 reaches it.
     */
    public final static int IN_ALTERNATE_CHAIN  = -666666666;


    public EntropicAllDifferent(IntDomainVar[] vars) {
        super(vars);
        // The problem must be an EntropicProblem or this cast throws ClassCastException; the
        // returned plugin answers density queries and is reset after every event.
        hook = ((EntropicProblem) getProblem()).makeConstraintPlugin(this);
        // Runs after super(vars) so the inherited nbVertices used for sizing already holds its
        // value.
        initSCCInG2();
    }


    /**
     * @return log(n2/n1) with n1, n2 as defined in EntropicConstraint
     */
    public double getLogDensity(boolean currentSolution) {
        return ((EntropicPlugin) hook).getLogDensity(currentSolution);
    }

    /**
     * @return log(n2) with n2 as defined in EntropicConstraint
     */
    public double getLogNbSolutions(boolean currentSolution) {

        // Recomputed on every call because the counts below read componentInG2 and
        // componentSizeInG2, which depend on the current matching and domains.
        refreshSCCInG2();

        // Compute entropy by components
        double logNbSolutions = 0;

        // Process connected components among free vars or values
        for (int component = 0; component <= currentComponentInG2; component++) {

            // SCC of G^2 with more than one vertex
            if (componentSizeInG2[component] > 1) {

                // Count vars, vals and edges in component
                int nbLeftVertices = 0;
                int nbRightVertices = 0;
                int nbEdges = 0;
                // An edge counts only when its variable and its value both lie in this component;
                // edges leaving the SCC add nothing.
                for (int node = 0; node < this.nbLeftVertices; node++) {
                    if (componentInG2[node] == component) {
                        nbLeftVertices++;
                        int[] values = mayMatch(node);
                        for (int i = 0; i < values.length; i++) {
                            int value = values[i];
                            // The locals shadow the fields of the same names, hence the this.
                            // prefix when offsetting value v to vertex v + nbLeftVertices.
                            if (componentInG2[value + this.nbLeftVertices] == component) {
                                nbEdges++;
                            }
                        }
                    }
                }
                for (int node = this.nbLeftVertices; node < this.nbLeftVertices + this.nbRightVertices; node++) {
                    if (componentInG2[node] == component) {
                        nbRightVertices++;
                    }
                }

                // Add entropy
                logNbSolutions += getLogNbSolutionsInSCC(nbLeftVertices, nbRightVertices, nbEdges);
            }
        }

        // Process alternating chains, starting with an edge included in
        // the current solution and ending with a loose edge.

        for (int component = -1; component >= currentChainComponent; component--) {

            // Chain component count vars, vals and edges
            int nbLeftVertices = 0;
            int nbRightVertices = 0;
            int nbEdges = 0;
            for (int node = 0; node < this.nbLeftVertices; node++) {
                if (componentInG2[node] == component) {
                    nbLeftVertices++;
                    // Unlike the SCC case, every value in the variable's domain counts as an edge,
                    // including values outside the chain.
                    nbEdges += vars[node].getDomainSize();
                }
            }
            for (int node = this.nbLeftVertices; node < this.nbLeftVertices + this.nbRightVertices; node++) {
                if (componentInG2[node] == component) {
                    nbRightVertices++;
                }
            }

            // Add entropy
            logNbSolutions += getLogNbSolutionsInCCWithFreeValues(nbLeftVertices, nbRightVertices, nbEdges);
        }

        // Components are treated as independent, so their counts multiply and their logarithms
        // add; with no component of size above one and no chain the result is 0.
        return logNbSolutions;
    }


    /**
     * Closed-form log count for one SCC with nbVars variables, nbVals values and nbEdges edges
     * among them. For example, 3 variables, 4 values and 8 edges reach the last case and give
     * log(8 - max(6, 4) + 2) = log 4.
     */
    public static double getLogNbSolutionsInSCC(final int nbVars, final int nbVals, final int nbEdges) {

        if (nbEdges < Math.max(2 * nbVars, nbVals) && nbVars > 1 && nbVals > 0) {
        }
        // A bipartite component cannot have more than nbVars * nbVals edges; if it does, the
        // counts are printed to standard error and the whole JVM stops with status -1.
        if (nbEdges > nbVars * nbVals && (nbVars > 1 || nbVals > 0)) {
            System.err.println("Too many edges for a bipartire SCC! ");
            System.err.println("nbVar=" + nbVars + ", nbVal=" + nbVals + " nbE=" + nbEdges);
            System.out.flush();
            System.exit(-1);
        }

        double logNbSolutions;

        // Trivial cases
        if (nbVals <= 1) {
            logNbSolutions = 0;
        }
        else if (nbVars == 1) {
            if (nbVals >= 2) {
                // One variable with 3 values gives log(3 - 1) = log 2.
                logNbSolutions = Math.log(nbVals - 1);
            }
            else {
                logNbSolutions = 0;
            }
        }

        // Complete bipartite graph
        else if (nbEdges == nbVars * nbVals) {
            // Every variable sees every value, so the injections number nbVals!/(nbVals -
            // nbVars)!; 3 variables on 3 values give log(6 / 1) = log 6.
            logNbSolutions = LogFact(nbVals) - LogFact(nbVals - nbVars);
        }

        // All other cases
        else {
            logNbSolutions = Math.log(nbEdges - Math.max(2 * nbVars, nbVals) + 2);
        }

        return logNbSolutions;
    }


    /**
     * Closed-form log count for a chain component, where nbEdges is the summed domain size of its
     * variables. For example, 2 variables, 4 values and 5 edges give nbExtraEdges 2,
     * nbRemovedEdges 0 and log(2 * 2 + 0) = log 4.
     */
    public static double getLogNbSolutionsInCCWithFreeValues(final int nbVars, final int nbVals, final int nbEdges) {

        double logNbSolutions = 0;

        int nbExtraEdges = nbVals - nbVars;
        // Edges beyond the nbVars + nbVals - 1 that a spanning tree over the component would need.
        int nbRemovedEdges = nbEdges - (nbVars + nbVals - 1);

        // Trivial case: 1 var
        if (nbVars == 1) {
            logNbSolutions = Math.log(nbVals);
        }

        // Case: minimum number of values
        else if (nbVals == nbVars + 1) {
            // 2 variables, 3 values and 4 edges give log(4 - 2 + 1) = log 3. A chain made of a
            // single value with no variable also lands here and adds log 1 = 0.
            logNbSolutions = Math.log(nbEdges - nbVars + 1);
        }

        // All other cases
        else {
            logNbSolutions = Math.log(nbVars * nbExtraEdges + 2 * nbRemovedEdges);
        }

        return logNbSolutions;
    }


    /**
     * Natural log of n! by recursion, one stack frame per unit of n; any n up to 1, negatives
     * included, gives 0.
     */
    public static double LogFact(int n) {
        if (n <= 1) {
            return 0.0;
        } else {
            return LogFact(n-1) + Math.log(n);
        }
    }


    /**
     * @return log(number of assignment) in search subtree
     */
    public double getLogNbAssignments() {

        double logNbAssignments = 0;
        // Sum of log domain sizes, which is the log of the size of the Cartesian product of the
        // domains.
        for (IntDomainVar variable : vars) {
            logNbAssignments += Math.log(variable.getDomainSize());
        }
        return logNbAssignments;
    }



    //***********************************************************************************
    // Dump
    //***********************************************************************************


    public String pretty() {
        // Lists only the first nbLeftVertices variables, the left side of the matching.
        return "addDiff(" + Arithm.pretty(vars, 0, nbLeftVertices - 1) + ")";
    }


    //***********************************************************************************
    // Strongly Connected Components (SCC) implementation
    //***********************************************************************************


    protected void initSCCInG2() {

        // Init data struct
        nbVerticesInG2 = nbVertices - 1;
        // Sized nbVertices - 1, covering variable and value vertices only; index nbVertices - 1 is
        // never stored.
        componentInG2 = new int[nbVerticesInG2];
        componentSizeInG2 = new int[nbVerticesInG2];
        componentRootInG2 = new int[nbVerticesInG2];
        for (int node = 0; node < nbVerticesInG2; node++) {
            componentInG2[node] = -1;
            componentSizeInG2[node] = 0;
            componentRootInG2[node] = -1;
        }
    }


    public void initSCCGraphInG2() {
        for (int node = 0; node < nbVerticesInG2; node++) {
            componentInG2[node] = -1;
            componentSizeInG2[node] = 0;
            componentRootInG2[node] = -1;
        }
        // Set to -1 so the first addComponentVertexInG2 call yields component 0.
        currentComponentInG2 = -1;
    }


    //******************************************************************
    // Apply Kosaraju algorithm to find SCC, and then alternating chain
    //******************************************************************

    public void refreshSCCInG2() {
        // Order matters: the second pass reads the finish dates of the first, and the chain search
        // reads the component labels and sizes of the second.
        firstPassDFSInG2();
        secondPassDFSInG2();
        computeAlternatingChainsInG2();
    }


    public void addComponentVertexInG2() {
        currentComponentInG2++;
    }


    public void firstPassDFSInG2()
    {
        // finishDate, seen and time are inherited fields, reset before every refresh; a date of 0
        // marks a vertex not yet visited.
        for (int node = 0; node < nbVertices - 1; node++) {
            finishDate[node] = 0;
            seen[node] = false;
        }
        time = 0;
        for (int node = 0; node < nbVertices - 1; node++) {
            // Starting from every vertex in turn gives each one a finish date, since seen vertices
            // return at once.
            firstDFSearchInG2(node);
        }
    }

    public void firstDFSearchInG2(int node) {

        if (seen[node]) return;

        time++;
        seen[node] = true;

        // Node is a variable (left)
        if (node < nbLeftVertices) {
            // In the residual graph a variable's only outgoing arc leads to its matched value.
            firstDFSearchInG2(match(node)+nbLeftVertices);
        }

        // Node is a value (right)
        else if (node < source){
            // A value's arcs lead to the variables that could take it; the variable matched to it
            // is skipped because that arc points the other way.
            int[] variables = mayInverseMatch(node-nbLeftVertices);
            for (int i = 0; i < variables.length; i++) {
                int variable = variables[i];

                // Do not follow inverted arc
                if (match(variable) != node - nbLeftVertices)
                    firstDFSearchInG2(variable);
            }
        }

        // Record finish date
        time++;
        // time advances on entry and on exit, so vertices finished later get larger dates, which
        // the second pass uses to pick roots.
        finishDate[node] = time;
    }


    public void secondPassDFSInG2() {
        // Clears every label to -1 so that each vertex is again a candidate root.
        initSCCGraphInG2();

        while (true) {
            int root = -1;
            int maxFinishDate = 0;
            // Linear scan for the unlabelled vertex with the largest finish date, which makes this
            // pass quadratic in the vertex count.
            for (int j = 0; j < nbVertices - 1; j++) {
                if (componentInG2[j] == -1 && finishDate[j] > maxFinishDate) {
                    maxFinishDate = finishDate[j];
                    root = j;
                }
            }
            // Every vertex got a positive date in the first pass, so the loop ends exactly when
            // all are labelled.
            if (maxFinishDate <= 0) {
                return;
            }
            else {
                // Opens a new component number before the search labels everything reachable from
                // the root.
                addComponentVertexInG2();
                secondDFSearchInG2(root);
            }
        }
    }


    protected void addToComponentInG2(int vertex, int component) {
        componentInG2[vertex] = component;
        componentSizeInG2[component]++;
        // Overwritten on each addition, so the stored vertex ends up being the last one added, not
        // the search root.
        componentRootInG2[component] = vertex;
    }


    public void secondDFSearchInG2(int i) {
        // This search walks the reversed residual graph: from a variable to its unmatched values,
        // from a value to its matched variable.
        final int currentComponent = componentInG2[i];
        final int newComponent = this.currentComponentInG2;

        // Labelled vertices stop the recursion, which keeps each search inside its own component.
        if (currentComponent == -1) {
            addToComponentInG2(i, newComponent);
            this.currentNode = i;
            if (i < nbLeftVertices) {
                int[] values = mayMatch(i);
                for (int j = 0; j < values.length; j++) {
                    int value = values[j];
                    if( match(i) != value) secondDFSearchInG2(value+nbLeftVertices);
                }
            } else if (i < source){
                int[] variables = mayInverseMatch(i -nbLeftVertices);
                for (int j = 0; j < variables.length; j++) {
                    int variable = variables[j];
                    if( match(variable) == i - nbLeftVertices) secondDFSearchInG2(variable);
                }
            }
        }
    }


    //******************************************************************
    // Implementation of alternating chains search in the residual graph
    //******************************************************************

    // Find all vertices in an alternating chain
    protected void computeAlternatingChainsInG2() {

        // Edges of instantiated variables are forced
        for (int leftVertex = 0; leftVertex < nbLeftVertices; leftVertex++) {
            // An instantiated variable and its matched value are taken out of all counting,
            // overwriting their SCC labels.
            if (vars[leftVertex].isInstantiated()) {
                componentInG2[leftVertex] = FORCED_EDGE;
                componentInG2[match(leftVertex) + nbLeftVertices] = FORCED_EDGE;
            }
        }

        // Mark vertices alone in their SCC as candidates for an alternating chain
        for (int node = 0; node < nbVerticesInG2; node++) {
            // Forced vertices are skipped first because FORCED_EDGE is not a valid index into
            // componentSizeInG2.
            if (componentInG2[node] != FORCED_EDGE
                    && componentSizeInG2[componentInG2[node]] == 1) {
                // Zeroing the size keeps the singleton out of the SCC loop in getLogNbSolutions.
                componentSizeInG2[componentInG2[node]] = 0;
                componentInG2[node] = IN_ALTERNATE_CHAIN;
            }
        }

        // Group the marked vertices into chain components, starting from values
        currentChainComponent = 0;
        // Chains start only from value vertices; a marked variable reachable from no marked value
        // keeps IN_ALTERNATE_CHAIN and is counted nowhere.
        for (int node = nbLeftVertices; node < nbVerticesInG2; node++) {
            if (componentInG2[node] == IN_ALTERNATE_CHAIN) {
                // Decremented before exploring, so the first chain is -1, where the counting loop
                // starts.
                currentChainComponent--;
                exploreChainComponentInG2(node);
            }
        }
    }


    protected void exploreChainComponentInG2(int node) {
        // Only marked vertices are absorbed; forced vertices, SCC members and vertices already
        // given a chain index stop the flood.
        if (componentInG2[node] != IN_ALTERNATE_CHAIN) return;

        componentInG2[node] = currentChainComponent;

        // Unlike the SCC searches, every domain edge is followed in both directions, matched or
        // not.
        if (node < nbLeftVertices) {//var
            int[] values = mayMatch(node);
            for (int i = 0; i < values.length; i++) {
                int value = values[i];
                exploreChainComponentInG2(value+nbLeftVertices);
            }
        } else {//val
            int[] variables = mayInverseMatch(node -nbLeftVertices);
            for (int i = 0; i < variables.length; i++) {
                exploreChainComponentInG2(variables[i]);
            }
        }
    }



    //***********************************************************************************
    // Propagation Events ( redirect to entropic hook)
    //***********************************************************************************

    public void propagate() throws ContradictionException {
        // Each handler runs the inherited filtering first and only then resets the plugin's
        // measure; if the inherited call throws ContradictionException, the reset is skipped.
        super.propagate();
        ((EntropicPlugin) hook).resetMeasure();
    }

    public void awakeOnInf(int idx) {
        super.awakeOnInf(idx);
        ((EntropicPlugin) hook).resetMeasure();
    }


    public void awakeOnSup(int idx) {
        super.awakeOnSup(idx);
        ((EntropicPlugin) hook).resetMeasure();
    }

    public void awakeOnInst(int varIdx) throws ContradictionException {
        super.awakeOnInst(varIdx);
        ((EntropicPlugin) hook).resetMeasure();
    }


    public void awakeOnRemovals(int idx, IntIterator deltaDomain) throws ContradictionException {
        super.awakeOnRemovals(idx, deltaDomain);
        ((EntropicPlugin) hook).resetMeasure();
    }

    public void awake() throws ContradictionException {
        super.awake();
        ((EntropicPlugin) hook).resetMeasure();
    }



    public String toString() {
        // Unlike pretty, prints every entry of vars, each followed by a space.
        String s = "Alldifferent(";
        for (int i=0; i<vars.length; i++)
            s += vars[i].toString() + " ";
        return s + ")";
    }



}
