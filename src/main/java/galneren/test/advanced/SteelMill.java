/*
 * Builds a steel mill slab design model from text instances and hands it to the solver that the
 * FileTestCase machinery runs on each .txt file in the SteelMill directory. loadInstance fills
 * sigma, k, j and the capacity, weight and colour arrays, and initModel depends on them, so it
 * must run first, as buildModel does. initModel creates one slab size variable per order, a j-by-j
 * 0/1 matrix OA with slabs as rows and orders as columns, and per-slab colour flags. It then posts
 * capacity, one-slab-per-order, colour and ordering constraints, with an objective equal to the
 * total slab size. display prints the solved slab sizes and the OA matrix.
 */
package galneren.test.advanced;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import galneren.test.FileTestCase;

public class SteelMill extends FileTestCase {
	
	protected IntDomainVar optVar;
	protected IntDomainVar[] S, wasteVars;
	protected IntDomainVar[] OA;
	/**
	 * sigma is the number of slab capacities, k the number of colours and j the number of orders,
	 * which also serves as the number of slabs.
	 */
	protected int sigma, k, j;
	
	/**
	 * sizes is the capacity list with 0 in front; orderColours holds 1-based colour numbers.
	 */
	protected int[] sizes, orderWeights, orderColours;
	
	
	public void setUp() {
		DIRECTORY = "SteelMill";
	}
	
	public String getTestName() {
		return "SteelMill("+ k +","+ j +")";
	}

	
	public String getProblemName() {
		return "SteelMill";
	}

	
	protected void tearDown() throws Exception {
		optVar = null; S = null;
		wasteVars = null; OA = null;
		sizes = null; 
		orderColours = null; 
		orderWeights = null;
	}
	
	
	public void testStrategies() {
		handle(new File(getDirectory()), ".txt");
	}
	

	public void buildModel(AbstractProblem problem) {
		
		loadInstance();
		
		initModel(problem);
		
		// Holds the j slab variables followed by the j*j OA cells, grouped by order: for each
		// order i, its cell in every slab o.
		IntDomainVar[] toAssign = new IntDomainVar[(j+1)*j];
		int pos = 0;
		for(int i=0;i<j;i++) {
			toAssign[pos++] = S[i];
		}
		for(int i=0;i<j;i++) {
			for(int o=0;o<j;o++) {
				toAssign[pos++] = OA[o*j+i];
			}
		}
		
	}
	
	
	
	void initModel(AbstractProblem problem) {
		
		// Upper bound on the number of distinct colours one slab may carry.
		int maxPerSlab = 2;
		
		S = new IntDomainVar[j];
		for(int i=0;i<j;i++) {
			// The domain is sizes, which starts with 0, so a slab may take size 0 and carry no
			// orders.
			S[i] = problem.makeEnumIntVar("S"+i,sizes);
		}
		
		
		// Forces non-increasing slab sizes, so (3,1,0) is allowed but (1,3,0) is not; this removes
		// solutions that only permute slabs.
		for(int i=0;i<j-1;i++) {
			problem.post(problem.geq(S[i], S[i+1]));
		}
		
		
		OA = new IntDomainVar[j*j];
		for(int i=0;i<j;i++) {
			
			IntDomainVar[] line = new IntDomainVar[j];
			
			for(int o=0;o<j;o++) {
				// OA[i*j+o] is 1 exactly when order o is placed in slab i.
				OA[i*j+o] = problem.makeBoundIntVar("OA_"+i+"_"+o,0,1);
				line[o] = OA[i*j+o];
			}
			
			// on assigne au plus en fonction de la taille de la tranche
			problem.post(problem.leq(problem.scalar(line, orderWeights), S[i]));
		}
		
		// Column i collects order i's cell in every slab.
		for(int i=0;i<j;i++) {
			IntDomainVar[] column = new IntDomainVar[j];
			for(int o=0;o<j;o++) {
				column[o] = OA[o*j+i];
			}
			
			// une commande dans une seule tranche
			problem.post(problem.eq(problem.sum(column), 1));
		}
		
		
		// contrainte couleur
		IntDomainVar[] CI = new IntDomainVar[k*j]; // the colours within slabs
		
		for(int i=0;i<j;i++) {
			// conctraint on slabs
			IntDomainVar[] line = new IntDomainVar[k];
			for(int c=0;c<k;c++) {
				// CI[i*k+c] is 1 when colour c+1 is present in slab i.
				CI[i*k+c] = problem.makeBoundIntVar("C_"+i+"_"+c, 0, 1);
				line[c] = CI[i*k+c];
			}
			
			// au plus # de couleurs par tranche
			problem.post(problem.leq(problem.sum(line), maxPerSlab));
		}
		
		
		// Colours are 1-based, so colour c selects flag c-1; with k=3, colour 3 maps to CI[i*3+2].
		for(int i=0;i<j;i++) {
			for(int o=0;o<j;o++) {
				// if the order is in the slab, then the colour of the order is in the slab
				problem.post(problem.implies(problem.eq(OA[i*j+o],1), problem.eq(CI[i*k+orderColours[o]-1], 1)));
			}
		}
		
		
		
		// The objective's upper bound is 1000, so any assignment whose slab sizes sum above 1000
		// is rejected.
		optVar = problem.makeBoundIntVar("OBJ",0,1000);
		problem.post(problem.eq(optVar, problem.sum(S) ));
		
		
	}
	
	
	public void display() {
		
		System.out.println("Opt: "+ optVar.getVal());
		
		System.out.println("Slabs: ");
		for(int i=0;i<j;i++) {
			System.out.print(S[i].getVal() +" ");
		}
		System.out.println();
		// The OA matrix is printed one slab per row; the test (i+1)%j==0 ends a row after every j
		// values.
		for(int i=0;i<j*j;i++) {
			System.out.print(OA[i].getVal() +" ");
			if( (i+1)%j == 0 )
				System.out.println();
		}
	}
	
	
	/**
	 * Sums the weights of all j orders.
	 */
	public int getTotalOrderWeight() {
		int total = 0;
		
		for(int i=0;i<j;i++) {
			total += orderWeights[i];
		}
		
		return total;
	}

	
	public void loadInstance() {
		
		int[] widths;
		try (BufferedReader input = new BufferedReader( new FileReader(currentInstance))) {
			
			// The first line is the capacity count followed by that many capacities.
			StringTokenizer token = new StringTokenizer(input.readLine(), " ", false);
			
			sigma = Integer.parseInt(token.nextToken());
			
			widths = new int[sigma];
			
			int cpt = 0;
			while( token.hasMoreElements() ) {
				widths[cpt] = Integer.parseInt(token.nextToken());
				cpt++;
			}
			
			// Next come the colour count, the order count, and then one "weight colour" line per
			// order.
			k = Integer.parseInt(input.readLine());
			j = Integer.parseInt(input.readLine());
			
			orderWeights = new int[j];
			orderColours = new int[j];
			
			for(int i=0;i<j;i++) {
				token = new StringTokenizer(input.readLine(), " ", false);
				orderWeights[i] = Integer.parseInt(token.nextToken());
				orderColours[i] = Integer.parseInt(token.nextToken());
			}
			
			
			// Example: widths 1 3 4 give sizes 0 1 3 4.
			sizes = new int[sigma+1];
			sizes[0]=0;
			for(int i=0;i<sigma;i++) {
				sizes[i+1] = widths[i];
			}
			
		} 
		catch (IOException e) {
			// An IOException is only printed, so the fields keep whatever had been read before the
			// failure.
			e.printStackTrace();
		}
		
	}

	
	public void checkSolution(boolean solutionFound, AbstractProblem problem) {
		
	}

}
