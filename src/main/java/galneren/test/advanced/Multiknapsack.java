/*
 * Reads an instance file holding sizes n and m, a target value, n coefficients p, m rows of n
 * coefficients r and m bounds b. buildModel rereads the file, makes n 0/1 variables and requires
 * the p-weighted sum to equal the target exactly. It also requires each row of r, applied to the
 * variables, to stay within its bound in b. checkSolution recomputes both from the instantiated
 * values.
 */
package galneren.test.advanced;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import galneren.test.FileTestCase;

/**
 *
 *  Benchmark MultiKnapsack
 *
 */
public class Multiknapsack extends FileTestCase {

	public int[] p;
	public int[][] r;
	public int[] b;

	public int n;
	public int m;
	public int optVal;

	public IntDomainVar[] vs;


	protected void tearDown() throws Exception {
		p = null;
		r = null;
		b = null;
		vs = null;
	}

	protected void setUp() throws Exception {
		DIRECTORY = "MultiKnapsack";

	}

	public void loadInstance(){
		BufferedReader br = null;

		try{

			br = new BufferedReader(new FileReader(currentInstance));

			StringTokenizer dims = new StringTokenizer(br.readLine(), " ", false);
			n = Integer.parseInt(dims.nextToken());
			m = Integer.parseInt(dims.nextToken());

			optVal = Integer.parseInt(dims.nextToken());
			b = new int[m];
			r = new int[m][n];
			p = new int[n];
			StringTokenizer p_line = new StringTokenizer(br.readLine(), " ", false);
			for(int i=0; i<n; i++){
				p[i] = Integer.parseInt(p_line.nextToken());
			}

			for(int i=0; i<m; i++){
				StringTokenizer r_line = new StringTokenizer(br.readLine(), " ", false);
				for(int j=0; j<n; j++){
					r[i][j] = Integer.parseInt(r_line.nextToken());
				}
			}

			StringTokenizer b_line = new StringTokenizer(br.readLine(), " ", false);
			for(int i=0; i<m; i++){
				b[i] = Integer.parseInt(b_line.nextToken());
			}

		}
		catch(IOException e){
			e.printStackTrace();
		}
	}

    public void buildModel(AbstractProblem s) {
    	// The instance is reloaded on each call, so the fields always match currentInstance.
    	loadInstance();

    	vs  = new IntDomainVar[this.n];
    	for(int i=0; i<this.n; i++){
    		vs[i] = s.makeEnumIntVar(""+i, 0, 1);
    	}

    	// objective
    	s.post(s.eq(s.scalar(this.p, vs), this.optVal));

    	// constraints
    	for(int i=0; i<this.m; i++){
			// numberPos counts the zero coefficients of row i, so the arrays below hold only
			// nonzero terms.
			int numberPos = 0;
			for(int j=0; j<this.n; j++){
				if(this.r[i][j]==0)
					numberPos++;

			}
			// E.g. a row 3 0 5 gives tmpr {3, 5} and tmpv {vs[0], vs[2]}, leaving out variables
			// with no weight.
			int[] tmpr = new int[this.n - numberPos];
			IntDomainVar[] tmpv = new IntDomainVar[this.n - numberPos];

			int count = 0;
			for(int j=0; j<this.n; j++){
				if(this.r[i][j]!=0) {
					tmpr[count] = this.r[i][j];
					tmpv[count] = vs[j];
					count++;
				}
			}

			s.post(s.leq(s.scalar(tmpr, tmpv), this.b[i]));

	    }
    }

    /**
     * Uses the full rows including zeros; zero terms add nothing, so the sums match the posted
     * constraints.
     */
    public void checkSolution(boolean result, AbstractProblem s) {
        assertTrue(result);
		int ow = 0;
    	for(int i=0; i<this.n; i++){
			ow += this.p[i] * vs[i].getVal();
    	}
    	assertTrue(ow == this.optVal);

    	// check constraints
    	for(int i=0; i<this.m; i++){
			int v = 0;
			for(int j=0; j<this.n; j++){
				v += this.r[i][j] * vs[j].getVal();
			}
			assertTrue(v<=this.b[i]);
    	}

    }
}
