/*
 * Runs a batch of timetabling experiments. A setup method fills the benchmark file list and a
 * table of solver columns, launch solves every file with every column and records statistics, and
 * displayTex prints the soft-model costs as a LaTeX table. Columns sit in three consecutive
 * blocks: heavy [0,nhModels), light [nhModels,nhModels+nlModels) and soft after that. modelname,
 * modeltype and heuristic are all indexed by column. A setup method must run before launch because
 * it sizes every result array, and each setup reallocates them all, discarding earlier results.
 */
package cpmodel;

import localsearch.solvers.complete.SoftSolver;

public class CPBenchmark {

	/**
	 * Per-column settings, each of length nhModels+nlModels+nsModels; modeltype and heuristic hold
	 * PrimalModel constants read by the light and soft loops of launch.
	 */
	protected String[] modelname;
	protected int[] modeltype;
	protected int[] heuristic;
	/**
	 * Sizes of the heavy, light and soft column blocks; their sum is the column count and their
	 * order fixes where each block starts.
	 */
	protected int nlModels;
	protected int nhModels;
	protected int nsModels;
	
	protected String[] bench;
	protected int nBenchs;
	/**
	 * Results indexed [benchmark][column]; score is filled only for soft columns, and iteration
	 * holds nIterations + 1.
	 */
	protected int[][] node;
	protected int[][] time;
	protected int[][] iteration;
	protected int[][] nogood;
	protected int[][] score;
	/**
	 * 7*60*1000 = 420000, passed to setTimeLimit of every model run.
	 */
	protected int timelimit = 7*60*1000;
	
	
	/**
	 * Ten Track2 instances and two soft columns only: column 0 is solved with solve() and column 1
	 * with solveLDS(5), both with Impact and R_ALLDIFF; printing of the CP resolution is turned
	 * off.
	 */
	public void setSoftExp(){
		SoftLightModel.printCPResolution = false;
		

		nBenchs = 10;
		bench = new String[nBenchs];
		bench[0] = "data/Track2/comp-2007-2-3.tim";
		bench[1] = "data/Track2/comp-2007-2-4.tim";
		bench[2] = "data/Track2/comp-2007-2-5.tim";
		bench[3] = "data/Track2/comp-2007-2-6.tim";
		bench[4] = "data/Track2/comp-2007-2-7.tim";
		bench[5] = "data/Track2/comp-2007-2-8.tim";
		bench[6] = "data/Track2/comp-2007-2-11.tim";
		bench[7] = "data/Track2/comp-2007-2-12.tim";
		bench[8] = "data/Track2/comp-2007-2-15.tim";
		bench[9] = "data/Track2/comp-2007-2-16.tim";
		
		
		
		nlModels = 0;
		nhModels = 0;
		nsModels = 2;
		time = new int[nBenchs][nhModels+nlModels+nsModels];
		node = new int[nBenchs][nhModels+nlModels+nsModels];
		iteration = new int[nBenchs][nhModels+nlModels+nsModels];
		nogood = new int[nBenchs][nhModels+nlModels+nsModels];
		score = new int[nBenchs][nhModels+nlModels+nsModels];
		
		modelname = new String[nhModels+nlModels+nsModels];
		modeltype = new int[nhModels+nlModels+nsModels];
		heuristic = new int[nhModels+nlModels+nsModels];
		
		
		modelname[nhModels+nlModels+0] = "~Model~\\ref{lightmodel} (soft)";
		modelname[nhModels+nlModels+1] = "~Model~\\ref{lightmodel} (lds-5)";
		
		heuristic[nhModels+nlModels+0] = PrimalModel.Impact;
		heuristic[nhModels+nlModels+1] = PrimalModel.Impact;
		
		modeltype[nhModels+nlModels+0] = PrimalModel.R_ALLDIFF;
		modeltype[nhModels+nlModels+1] = PrimalModel.R_ALLDIFF;
		
	}
	
	/**
	 * Full comparison: one heavy column, the light columns and three soft columns solved with
	 * solve(), solveLDS(5) and solveLDS() in that order, for 1+4+3 = 8 columns in total.
	 */
	public void setAllExp(){
		SoftLightModel.printCPResolution = false;
		
		nBenchs = 10;
		bench = new String[nBenchs];
		bench[0] = "data/Track2/comp-2007-2-3.tim";
		bench[1] = "data/Track2/comp-2007-2-4.tim";
		bench[2] = "data/Track2/comp-2007-2-5.tim";
		bench[3] = "data/Track2/comp-2007-2-6.tim";
		bench[4] = "data/Track2/comp-2007-2-7.tim";
		bench[5] = "data/Track2/comp-2007-2-8.tim";
		bench[6] = "data/Track2/comp-2007-2-11.tim";
		bench[7] = "data/Track2/comp-2007-2-12.tim";
		bench[8] = "data/Track2/comp-2007-2-15.tim";
		bench[9] = "data/Track2/comp-2007-2-16.tim";
		
		nlModels = 4;
		nhModels = 1;
		nsModels = 3;
		time = new int[nBenchs][nhModels+nlModels+nsModels];
		node = new int[nBenchs][nhModels+nlModels+nsModels];
		iteration = new int[nBenchs][nhModels+nlModels+nsModels];
		nogood = new int[nBenchs][nhModels+nlModels+nsModels];
		score = new int[nBenchs][nhModels+nlModels+nsModels];
		
		modelname = new String[nhModels+nlModels+nsModels];
		modeltype = new int[nhModels+nlModels+nsModels];
		heuristic = new int[nhModels+nlModels+nsModels];
		
		modelname[0] = "~Model~\ref{heavymodel}~";
		modelname[nhModels+0] = "~Model~\\ref{lightmodel} (conf) - Impact~";
		modelname[nhModels+1] = "~Model~\\ref{lightmodel} (all) - Impact~";
		modelname[nhModels+2] = "~Model~\\ref{lightmodel} (room) - Impact~";
		modelname[nhModels+3] = "Contention";
		modelname[nhModels+4] = "~Dom/Deg~";
		modelname[nhModels+nlModels+0] = "~Model~\\ref{lightmodel} (soft)";
		modelname[nhModels+nlModels+1] = "~Model~\\ref{lightmodel} (lds-5)";
		modelname[nhModels+nlModels+2] = "~Model~\\ref{lightmodel} (lds)";
		
		heuristic[0] = PrimalModel.Impact;
		heuristic[nhModels+0] = PrimalModel.Impact;
		heuristic[nhModels+1] = PrimalModel.Impact;
		heuristic[nhModels+2] = PrimalModel.Impact;
		heuristic[nhModels+3] = PrimalModel.CODCON;
		heuristic[nhModels+4] = PrimalModel.DODLEX;
		heuristic[nhModels+nlModels+0] = PrimalModel.Impact;
		heuristic[nhModels+nlModels+1] = PrimalModel.Impact;
		heuristic[nhModels+nlModels+2] = PrimalModel.Impact;
		
		modeltype[0] = PrimalModel.R_ALLDIFF;
		// Light columns differ in modeltype, which launch passes to LightModel.buildModel.
		modeltype[nhModels+0] = PrimalModel.CONFLICTS;
		modeltype[nhModels+1] = PrimalModel.A_ALLDIFF;
		modeltype[nhModels+2] = PrimalModel.R_ALLDIFF;
		modeltype[nhModels+3] = PrimalModel.R_ALLDIFF;
		modeltype[nhModels+4] = PrimalModel.R_ALLDIFF;
		modeltype[nhModels+nlModels+0] = PrimalModel.R_ALLDIFF;
		modeltype[nhModels+nlModels+1] = PrimalModel.R_ALLDIFF;
		modeltype[nhModels+nlModels+2] = PrimalModel.R_ALLDIFF;
		
	}
	
	/**
	 * Prints the CP resolution, unlike the other setups. Only one soft column, solved with solve().
	 */
	public void setSmallExp(){
		SoftLightModel.printCPResolution = true;
			
		nBenchs = 1;
		bench = new String[nBenchs];
		bench[0] = "data/small2008/small1.tim";
		
		nlModels = 0;
		nhModels = 0;
		nsModels = 1;
		time = new int[nBenchs][nhModels+nlModels+nsModels];
		node = new int[nBenchs][nhModels+nlModels+nsModels];
		iteration = new int[nBenchs][nhModels+nlModels+nsModels];
		nogood = new int[nBenchs][nhModels+nlModels+nsModels];
		score = new int[nBenchs][nhModels+nlModels+nsModels];
		
		modelname = new String[nhModels+nlModels+nsModels];
		modeltype = new int[nhModels+nlModels+nsModels];
		heuristic = new int[nhModels+nlModels+nsModels];
		
		modelname[nhModels+nlModels+0] = "~Model~\\ref{lightmodel} (soft)";
		
		heuristic[nhModels+nlModels+0] = PrimalModel.Impact;
		
		modeltype[nhModels+nlModels+0] = PrimalModel.R_ALLDIFF;
	}
	
	
	public static double[] speed = {0.12, 0.16, 0.09, 0.16, 0.08, 0.05, 0.05, 0.05, 0.14, 0.18, 0.11, 0.14, 0.09, 0.07, 0.04, 0.09};
	
	public static double[] avgIterPersec = {0.11909449999999999,0.15023535,0.09097875,0.16435150000000004,0.114209905,0.05315150000000002,0.03875579999999999,0.17934155000000002,0.12287785,0.10639799999999999,0.08588235000000001,0.10475985000000002,0.10314090000000001,0.0766734,0.06138555000000001,0.27690965};
	

	public void launch(){
					
		for (int i = 0; i < nBenchs; i++) {

			// Heavy columns always use the Impact heuristic set here; heuristic[j] and
			// modeltype[j] are not read in this loop.
			for (int j = 0; j < nhModels; j++) {

				//*HeavyModel*	
				System.out.println("solve " + bench[i] + " with Heavy model");
				HeavyModel hmodel = new HeavyModel(bench[i]);
				hmodel.heuristictype = PrimalModel.Impact;
				hmodel.buildModel();
				hmodel.setTimeLimit(timelimit);
				hmodel.solve();

				time[i][j] = hmodel.getTime();
				node[i][j] = hmodel.getNode();
				iteration[i][j] = hmodel.nIterations + 1;
				nogood[i][j] = hmodel.nNogoods;

				// isFeasible() is treated as three-valued: TRUE runs checkSolution, FALSE reports
				// UNSAT, and any other result reports unknown.
				if (hmodel.pb.isFeasible() == Boolean.TRUE) {
					hmodel.checkSolution();
					System.out.print("SAT     ");
				} else if (hmodel.pb.isFeasible() == Boolean.FALSE) {
					System.out.print("UNSAT   ");
				} else {
					System.out.print("UNKnown ");
				}
				System.out.println(node[i][j] + " NDS, " + time[i][j] + " ms, " + (hmodel.nIterations + 1) + " iterations, " + hmodel.nNogoods + " nogoods learned\n");
			}

			for (int j = nhModels; j < nhModels + nlModels; j++) {

				//*LightModel*
				LightModel model = new LightModel(bench[i], heuristic[j]);
				System.out.println("solve " + bench[i] + " with " + model);
				model.buildModel(modeltype[j]);
				model.setTimeLimit(timelimit);
				model.solve();
				
				time[i][j] = model.getTime();
				node[i][j] = model.getNode();
				iteration[i][j] = model.nIterations + 1;
				nogood[i][j] = model.nNogoods;
				// Light and soft models expose a plain boolean, so a run that finds nothing is
				// reported as unknown, never UNSAT.
				if (model.isFeasible) {
					model.checkSolution();
					System.out.print("SAT     ");
				} else {
					System.out.print("UNKnown ");
				}
				System.out.println(node[i][j] + " NDS, " + time[i][j] + " ms, " + (model.nIterations + 1) + " iterations, " + model.nNogoods + " nogoods learned\n");
			}

			for (int j = nhModels+nlModels; j < nhModels + nlModels + nsModels; j++) {

				//*SoftLightModel*
				SoftLightModel model = new SoftLightModel(bench[i], heuristic[j]);
				System.out.println("solve " + bench[i] + " with " + model);
				// The static optHeuristic flag is shared by every SoftSolver user; it is cleared
				// before building and again after solving, so each soft run starts and ends with
				// it false.
				SoftSolver.optHeuristic = false;
				model.buildModel(modeltype[j]);
				model.setTimeLimit(timelimit);
				// The position within the soft block picks the search: the first soft column uses
				// solve(), the second solveLDS(5), and any later one solveLDS().
				if(j == nhModels+nlModels) model.solve();
				else if(j == nhModels+nlModels+1) model.solveLDS(5);
				else model.solveLDS();
				SoftSolver.optHeuristic = false;

				time[i][j] = model.getTime();
				node[i][j] = model.getNode();
				iteration[i][j] = model.nIterations + 1;
				nogood[i][j] = model.nNogoods;
				// Only soft runs record softCost, and displayTex prints this array alone.
				score[i][j] = model.softCost;
				if (model.isFeasible) {
					model.checkSolution();
					System.out.print("SAT     ");
				} else {
					System.out.print("UNKnown ");
				}
				System.out.println(node[i][j] + " NDS, " + time[i][j] + " ms, " + (model.nIterations + 1) + " iterations, " + model.nNogoods + " nogoods learned\n");
			}

		}
		// The table is printed once, after every benchmark has run.
		displayTex();

	}	

	
	
	/**
	 * Emits a LaTeX table with one row per benchmark and one cost column per soft model; heavy and
	 * light columns are left out. The header repeats modelname for each soft column, and each row
	 * holds score[i][j].
	 */
	public void displayTex(){
		System.out.print("\\begin{table}[htbp]\n\\begin{small}\n\\begin{center}\n\\begin{tabular}{l|");
		// One right-aligned column per soft model after the left-aligned instance label; for two
		// soft columns the spec is l|r|r|.
		for (int j = 		nhModels+nlModels; j < nhModels+nlModels+nsModels; j++) System.out.print("r|");
		System.out.print("}\n\\hline\n");
		
		for (int j = 		nhModels+nlModels; j < nhModels+nlModels+nsModels; j++)System.out.print("& "+modelname[j]);
		System.out.println("\\\\\n\\hline\n");
		
		for (int i = 0; i < nBenchs; i++) {
			// The file name less ".tim", from its last '-' or '/': "11" for data/Track2/comp-2007-2-11.tim,
			// "small1" for data/small2008/small1.tim.
			System.out.print("Inst-"+bench[i].substring(Math.max(bench[i].lastIndexOf('-'), bench[i].lastIndexOf('/'))+1, bench[i].length()-4));
			for (int j = 		nhModels+nlModels; j < nhModels+nlModels+nsModels; j++) System.out.print(" ~& "+score[i][j]);
			System.out.println("\\\\\n\\hline\n");
		}
		System.out.print("\\end{tabular}\n\\end{center}\n\\end{small}\n\\caption{Cost \\label{cost}}\n\\end{table}\n");

	}

	
	
	public static void main(String[] args) {

		CPBenchmark cpb = new CPBenchmark();
		// Without a setup call all counts are zero, and launch would print only an empty table
		// frame.
		cpb.setSoftExp();
		cpb.launch();
		

	}

}
