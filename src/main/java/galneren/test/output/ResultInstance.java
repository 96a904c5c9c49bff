/*
 * Holds the statistics of one solver run or instance (times, node counts, restarts) together with
 * feasibility and limit flags. Results can be copied, summed, combined by field-wise max or min,
 * and averaged with divideResult. Criterion numbers 1 to 5 give indexed access to the five numeric
 * fields, which is what ResultComparator sorts on. The output methods write the values as
 * space-separated text.
 */
package galneren.test.output;

import java.io.BufferedWriter;
import java.io.IOException;

public class ResultInstance {
    public String name;
    public double tps; // time ellapsed to find the best solution - the ellapsed time is locked if reaching a limit
    public double num_nodes; // number of nodes for finding the best solution - the number of nodes is locked when reaching a limit
    public double num_restart = 0; // number of restarts involved to find the best solution of an instance
    public double numnodes_lastrestart; // number of nodes involved until a restart to find the best solution
    public double init_tps = 0; // ellapsed time to find an initial solution
    
    /**
     * Both flags start false, so an instance counts as solved and not feasible until the setters
     * change them.
     */
    public boolean isFeas;
    public boolean limitReached;

    // ------------------------------- constructeur --------------------------------
    public ResultInstance(String s, int t, int n, int r, int nlr, int i) {
        name=s;
        tps = t;
        num_nodes = n;
        num_restart = r;
        numnodes_lastrestart = nlr;
        init_tps = i;
    }


    // ------------------------------- constructeur --------------------------------
    public ResultInstance(String s, int t, int n) {
        // The restart count and initial time start at 0, and the nodes-at-last-restart value
        // starts equal to n.
        this(s, t, n, 0, n,0);
    }


    // ------------------------------- constructeur --------------------------------
    public ResultInstance(String s) {
        this(s, 0, 0);
    }


    public boolean isSolved(){
    	return !limitReached;
    }
    
    public boolean isFeasible(){
    	return isFeas;
    }


    public void addTps(int time) {
        tps += time;
    }


    public void addNodes(int nnodes) {
        num_nodes += nnodes;
    }


    /**
     * Only the five numeric fields are copied; name, isFeas and limitReached stay unchanged.
     */
    public void setResult(ResultInstance r) {
        tps = r.tps;
        num_nodes = r.num_nodes;
        num_restart = r.num_restart;
        numnodes_lastrestart = r.numnodes_lastrestart;
        init_tps = r.init_tps;
    }


    /**
     * Combined with divideResult this gives averages: three runs with tps 100, 200 and 300 sum to
     * 600, and divideResult(3) then yields 200.
     */
    public void addResult(ResultInstance r) {
        tps += r.tps;
        num_nodes += r.num_nodes;
        num_restart += r.num_restart;
        numnodes_lastrestart += r.numnodes_lastrestart;
        init_tps += r.init_tps;
    }


    /**
     * Each field takes its own maximum, so the result can mix values from different runs;
     * minResult works the same way.
     */
    public void maxResult(ResultInstance r) {
        tps = Math.max( tps, r.tps);
        num_nodes = Math.max(num_nodes, r.num_nodes);
        num_restart = Math.max(num_restart, r.num_restart);
        numnodes_lastrestart = Math.max( numnodes_lastrestart, r.numnodes_lastrestart);
        init_tps = Math.max( init_tps, r.init_tps);
    }


    public void minResult(ResultInstance r) {
        tps = Math.min( tps, r.tps);
        num_nodes = Math.min(num_nodes, r.num_nodes);
        num_restart = Math.min(num_restart, r.num_restart);
        numnodes_lastrestart = Math.min(numnodes_lastrestart, r.numnodes_lastrestart);
        init_tps = Math.min(init_tps, r.init_tps);
    }


    /**
     * The values go through setCriteria, so each quotient is rounded to two decimals: a num_nodes
     * of 10 divided by 3 is stored as 3.33. nb must be nonzero.
     */
    public void divideResult(int nb) {
        setCriteria(1, tps /nb);
        setCriteria(2, num_nodes/nb);
        setCriteria(3, num_restart/nb);
        setCriteria(4, numnodes_lastrestart/nb);
        setCriteria(5, init_tps/nb);
    }


    /**
     * 1 is tps, 2 num_nodes, 3 num_restart, 4 numnodes_lastrestart and 5 init_tps. Any other
     * number throws Error, which a catch of Exception does not intercept.
     */
    public double getCriteria(int criteria) {
        switch (criteria) {
            case 1 :
                return tps;
            case 2 :
                return num_nodes;
            case 3 :
                return num_restart;
            case 4 :
                return numnodes_lastrestart;
            case 5 :
                return init_tps;
        }
        throw new Error("criteria "+criteria+" unknown");
    }


    public void setCriteria(int criteria, double value) {
        // Math.round of value times 100, divided by 100.0: 3.14159 becomes round(314.159) = 314,
        // then 3.14.
        value = (Math.round(value*100))/100.0; // arrondi a deux chiffres apres la virgule
        switch (criteria) {
            case 1 :
                tps= value;
                return;
            case 2 :
                num_nodes = value;
                return;
            case 3 :
                num_restart = value;
                return;
            case 4 :
                numnodes_lastrestart = value;
                return;
            case 5 :
                init_tps= value; 
                return;
        }
        throw new Error("criteria "+criteria+" unknown");
    }


    /**
     * All five numeric fields get the same value, while name and the two flags are untouched.
     */
    public void setAll(double value) {
        tps = value;
        num_nodes = value;
        num_restart = value;
        numnodes_lastrestart = value;
        init_tps = value;
    }




    public void setFeasible(boolean b) {
        isFeas=b;
    }
    
    public void setLimit(boolean b) {
    	limitReached=b;
    }

    public void printForExcel(BufferedWriter w) throws IOException {
        // Only tps, num_nodes and init_tps are written, with both times divided by 1000, and no
        // line break is added, so several calls can fill one line.
        w.write( +tps/1000 + " "+ num_nodes + " " + init_tps/1000 + " ");
    }

    public void printResults(BufferedWriter w) throws IOException {
        w.write(name + " " + tps + " " + num_nodes + " "
                + num_restart + " " + numnodes_lastrestart + " " + init_tps);
        w.newLine();
    }

    public String pretty(String s) {
        return name + "  "+ s +" solved: "+ !limitReached + " tps: " + tps + " nodes: "+ num_nodes + " nrest: " + num_restart +
                " nlrest: "+ numnodes_lastrestart + " initT: " + init_tps + " isFeas: " + isFeas;
    }  
}
