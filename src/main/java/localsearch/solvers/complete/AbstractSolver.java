/*
 * Base class for the complete local-search solvers. Building it, from an instance or from a file
 * path, creates one seeded SolutionSpace, the move objects that all act on that space, a T by R
 * best-solution buffer and a default TrueMH metaheuristic, which the set…MetaHeuristic methods
 * replace. Subclasses supply getCost and setLNS. start prepares a run, defineNeighbourhood chooses
 * and shuffles the move kinds, storeNewImprovingSol records improvements, doWeStop decides
 * termination and end stamps the finish time. outputSolution writes the best assignment and may
 * run an external checker, and main turns command-line flags into Benchmark static settings before
 * running Benchmark.test.
 */
package localsearch.solvers.complete;

import instance.TimetablingInstance;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import localsearch.Benchmark;
import localsearch.HardSolutionSpace;
import localsearch.Place;
import localsearch.SolutionSpace;
import localsearch.Tracer;
import localsearch.graphalgos.matchings.Matching;
import localsearch.metah.MetaHeuristic;
import localsearch.metah.ProbabilisticTabu;
import localsearch.metah.ReinforcementLearning;
import localsearch.metah.SimulatedAnnealing;
import localsearch.metah.Tabu;
import localsearch.metah.TabuStrictlyImprove;
import localsearch.metah.TrueMH;
import localsearch.moves.complete.CPMove;
import localsearch.moves.complete.HHungarianMove;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.SwapTimeslots;
import localsearch.moves.complete.TranslateEvent;
import localsearch.moves.complete.TranslateMatchingEvent;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.LSSolver;

import tools.InstanceReader;

public abstract  class AbstractSolver implements LSSolver{

	public static boolean trace = false;
	public static boolean debug = false;

	public String name;
	public TimetablingInstance ins;

	public Tracer tracy;
	public static boolean turnTracerOn = false;

	/**
	 * Milliseconds truncated to int; only differences against other truncated readings are used,
	 * so these stay correct as long as the elapsed time fits in an int.
	 */
	public int starttime;
	public int endtime;
	/**
	 * In milliseconds, compared against elapsed time in timelimitReached and doWeStop; main
	 * multiplies the seconds given with -t by 1000.
	 */
	public int timelimit;
	public int iter = 0;
	public int nonImprovIter = 0;
	/**
	 * doWeStop stops only once iter is strictly greater than this, so the default means no
	 * practical iteration limit.
	 */
	public int maxNbIter = Integer.MAX_VALUE;
	/**
	 * start initializes the solution space only while this is true; nothing in this class sets it
	 * to false.
	 */
	public boolean firstRun = true;
	public int seed;
	public boolean chocoinit = false;
	public int eventTime[];
	public boolean initmatching = false;

	/**
	 * Holds the move-kind codes below, filled by addNeighbourhood or rebuilt by
	 * defineNeighbourhood, possibly with repeats.
	 */
	public LinkedList<Integer> moves;
	public SwapEvents swape;
	public TranslateEvent transe;
	public TranslateMatchingEvent transem;
	public SwapTimeslots swapt;
	public VHungarianMove vhunge;
	public HHungarianMove hhunge;
	public CPMove cpmove;


	/**
	 * Codes stored in moves; CP_MOVE is the largest and serves as the upper bound checked in
	 * addNeighbourhood.
	 */
	public static final int SWAP_EVENTS=0;
	public static final int TRANSLATE_EVENTS=1;
	public static final int SWAP_TIMESLOTS=2;
	public static final int VERT_HUNGARIAN_MOVE=3;
	public static final int HORIZ_HUNGARIAN_MOVE=4;
	public static final int TRANSLATE_EVENTS_MATCHING=5;
	public static final int CP_MOVE=6;
	public boolean GREEDY = false;

    public boolean LNS = false;
	public boolean dynamicNeihbourhood = false;
	/**
	 * Probabilities that each extra move kind joins the neighbourhood on one defineNeighbourhood
	 * call when the dynamic neighbourhood is on; pmt 0.01 adds matching translation on about one
	 * call in a hundred.
	 */
	public static double pmt = 0.01;
	public static double phh = 0.001;
	public static double pst = 0.0005;
	public static double pvh = 0.0005;

    protected int nbRandomHungarian = 20;
    protected boolean restartHardSolver = false;
	protected int restartThreshold = 121000;

	public SolutionSpace space;

	/**
	 * Copy of space.matrix, indexed by timeslot then room and holding event ids, taken at the last
	 * improvement.
	 */
	public int[][] bestsolution;
	/**
	 * Integer.MAX_VALUE means no solution has been stored in this run yet.
	 */
	public int bestCost= Integer.MAX_VALUE;

	public MetaHeuristic mh;

	public AbstractSolver(){

	}
	public AbstractSolver(TimetablingInstance ins,int seed) {
		buildAbstractSolver(ins, seed);
		this.name=ins.getName();
	}

	/**
	 * A missing file is rethrown as a RuntimeException; name keeps the path, whose last four
	 * characters outputSolution strips.
	 */
	public AbstractSolver(String name,int seed) {
		InstanceReader reader=null;
		try {
			reader = new InstanceReader(new FileInputStream(name));
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		buildAbstractSolver(reader.getInstance(), seed);
		this.name=name;
	}



	/**
	 * The space must be built first because Matching and every move object receive it; CPMove also
	 * gets this solver, and all of them share the space's state and random generator.
	 */
	public void buildAbstractSolver(TimetablingInstance ins,int seed){
		this.starttime=(int)System.currentTimeMillis();
		this.seed=seed;
		this.ins=ins;
	    space=new SolutionSpace(ins, seed);
	    Matching.initNodeEvents(space);
	    moves=new LinkedList<Integer>();
	    swape=new SwapEvents(space);
	    swapt=new SwapTimeslots(space);
	    transe=new TranslateEvent(space);
	    vhunge=new VHungarianMove(space);
	    hhunge=new HHungarianMove(space);
	    cpmove=new CPMove(space,this);
	    transem=new TranslateMatchingEvent(space);
	    bestsolution=new int[space.T][space.R];
	    mh=new TrueMH(this);
	}

	public abstract void setLNS();


	/**
	 * Each of these setters replaces mh outright, so only the last call takes effect.
	 */
	public void setProbalisticTabu(int tsize){
		mh=new ProbabilisticTabu(this,tsize);
	}

	@Override
	public void setTabuMetaHeuristic(int tsize){
		mh=new Tabu(this,tsize);
	}
	public void setStrictTabuMetaHeuristic(int tsize){
		mh=new TabuStrictlyImprove(this,tsize);
	}
	
	public void setSAMetaHeuristic(){
		mh=new SimulatedAnnealing(this);
	}
	@Override
	public void setSAMetaHeuristic(double ratio){
		mh=new SimulatedAnnealing(this,ratio);
	}

	public void setRLMetaHeuristic(){
		mh=new ReinforcementLearning(this);
	}

	public HardSolutionSpace getSpace() {
		return space;
	}

	/**
	 * Records an initial timeslot per event and sets chocoinit to mark that one was supplied.
	 */
	public void setGreedyInit(int[] eventTimeslot){
		this.chocoinit=true;
		this.eventTime=eventTimeslot;
	}

	public int getTotalTimelimit() {
		return timelimit;
	}

	@Override
	public void setTimelimit(int timelimit) {
		this.timelimit = timelimit;
	}

	public void setStartTime(int stime){this.starttime = stime;}

	@Override
	public int getStartTime() {return starttime;}

	@Override
	public int getBestCost() {
		return bestCost;
	}

	public abstract int getCost();

	public void setBestCost(int bc) {
		bestCost=bc;
	}

	@Override
	public void setGreedy(){
		GREEDY = true;
	}

	public void setMaxNbIter(int miter){
		maxNbIter = miter;
	}

	public String getCompInfo(){
		return "";
	}

    @Override
    public int getNbIter(){
        return iter;
    }

	@Override
	public void dynamicNeighbourhood(){
		dynamicNeihbourhood = true;
	}

	@Override
	public void addNeighbourhood(int m){
		// The assert checks only the upper bound and only runs when assertions are enabled;
		// addFirst puts the newest kind at the front, though defineNeighbourhood later shuffles
		// the list.
		assert (m <= AbstractSolver.CP_MOVE);
		moves.addFirst(m);
	}

	public boolean addLNSStep(){
		return false;
	}

	/**
	 * When the dynamic neighbourhood is on, the list is rebuilt on each call: translate and swap
	 * always, then the four optional kinds, each drawn independently, so four random numbers are
	 * consumed on every call whatever the outcome.
	 */
	public void defineNeighbourhood(){
		if(dynamicNeihbourhood){
			moves.clear();
			moves.add(AbstractSolver.TRANSLATE_EVENTS);
			moves.add(AbstractSolver.SWAP_EVENTS);
			if(space.rand.nextDouble()<=pmt){
				moves.add(AbstractSolver.TRANSLATE_EVENTS_MATCHING);
			}
			if(space.rand.nextDouble()<=pst){
				moves.add(AbstractSolver.SWAP_TIMESLOTS);
			}
			if(space.rand.nextDouble()<=phh){
				moves.add(AbstractSolver.HORIZ_HUNGARIAN_MOVE);
			}
			if(space.rand.nextDouble()<=pvh){
				moves.add(AbstractSolver.VERT_HUNGARIAN_MOVE);
			}
        }

        // addLNSStep returns false here, so CP_MOVE is appended only if a subclass overrides it.
        if(LNS){
            if(addLNSStep()){
                moves.add(AbstractSolver.CP_MOVE);
            }
        }

		// Shuffling with the space's own generator keeps the move order reproducible for a given
		// seed.
		Collections.shuffle(moves,this.space.rand);

	}


	/**
	 * Initializes the solution space on the first run and resets the iteration counter and the best cost.
	 */
	public void start(){
		// Later runs keep the current assignment of the space instead of reinitializing it.
		if(firstRun){
			space.initSolutionSpace();
		}
		this.iter=0;
		this.bestCost=Integer.MAX_VALUE;
		// Without the dynamic mode, moves must have been filled by addNeighbourhood before
		// starting.
		if((!dynamicNeihbourhood)&&(moves.isEmpty())){
			throw new Error("no neighbourhood defined !");
		}

	}

	public void end(){
		endtime=(int)System.currentTimeMillis();
		if(turnTracerOn){
			tracy.print(getBestCost(),iter,true);
			tracy.close();
		}
	}

	@Override
	public int getTotalTime(){
		return endtime-starttime;
	}

	public boolean timelimitReached() {
		return (((int)System.currentTimeMillis()-starttime)>timelimit) ;
	}

	/**
	 * A best cost of zero cannot be improved, so the search stops at once.
	 */
	public boolean doWeStop(){
		return bestCost==0||iter>maxNbIter ||((int)System.currentTimeMillis()-starttime)>timelimit;
	}



        /**
	 * Stores the current assignment, and the current cost
	 */
	public void storeNewImprovingSol(){
		// Copied cell by cell so later changes to space.matrix leave the stored best untouched.
		for (int i = 0; i < space.T; i++) {
			for (int j = 0; j < space.R; j++) {
				bestsolution[i][j]=space.matrix[i][j];
			}
		}
        // Cost is read after the copy, from the still-current assignment, so both describe the
        // same solution.
        bestCost=getCost();
	}

	/**
	 * Restores the best solution stored by StoreNewImprovingSol in the current assignment
	 */
	public void restoreBestSolution(){
		space.initFromGivenSol(bestsolution);
	}



	public void writeSolutionIn(String fileName) throws IOException{
		// Writes one line per event in event-index order, "t r" from the best solution or "-1 -1"
		// when getPosition finds no place.
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(fileName+".sln")));
		for(int i=0;i<space.E;i++){
			Place p= getPosition(i);
			bw.write(p.t+" "+p.r);
			bw.newLine();
		}
		bw.flush();bw.close();
	}

	/**
	 * This method outputs the best solution found in a file (name.sln), and writes it also in a file named name_seed_id.sln where id is the unique id of the benchmark run. <br>
	 *
	 * If result checking is enabled, the method also starts the checker executable to test the validity of the solution
	 * @param soft indicates whether we consider the soft cost or not.
	 * @see localsearch.solvers.complete.AbstractSolver#runCheckerFromJava(String, int)
	 */
	@Override
	public void outputSolution(boolean soft){
		try {
            // Drops a four-character extension, so "inst.tim" gives "inst" and the files become
            // "inst.sln" and "inst_<seed>_<id>.sln".
            String noutput= name.substring(0, name.length()-4);
            writeSolutionIn(noutput);
            writeSolutionIn(noutput+"_"+seed+"_"+Benchmark.unique_ID);
			if (Benchmark.checkResults){
				// Passing -1 tells the checker call to skip the soft-cost comparison.
				runCheckerFromJava(noutput,(soft?getBestCost():-1));
			}
		} catch (IOException e) {
			// Write failures are only printed, so the run continues without an output file.
			e.printStackTrace();
		}

	}

	/**
	 * This method starts the checker executable and compare the feedback of the checker with the result of the solve method
	 * @param pureName the name of the file which is tested
	 * @param scost the cost returned by the solve method (-1 if softcost is not considered)
	 * @throws IOException
	 */
	public static void runCheckerFromJava(String pureName, int scost) throws IOException {
		// Passes the instance path without extension to the checker program.
		String cmd = "lib/checksln3b  "+pureName;
		Runtime rt = Runtime.getRuntime();
		Process p = rt.exec(cmd);
		InputStream in = p.getInputStream();
		BufferedReader readrel = new BufferedReader(new InputStreamReader(in));
		String line = readrel.readLine();
		boolean startreport=false;
		// Reads until the checker's closing prompt or end of output; once a line starting with
		// "Number" is seen, later lines are echoed when search tracing is on.
		while (line != null && !line.equals("Press return to continue")) {
			if(line.length()>6 && line.substring(0, 6).equals("Number")){
				startreport=true;
			}
			line = readrel.readLine();
			if(line == null){
				break;
			}
			if(startreport && SearchLoop.searchLoopTrace){
				System.out.println(""+line);
			}
			if(line.equals("***This solution file does not give a valid timetable***")){
				throw new Error("checker failed on feasability");
			}
			if(scost!=-1&&line.startsWith("Total soft constraint penalty =")){
				// The prefix is 31 characters, so index 32 also skips the single character
				// following the "=", leaving only the number.
				int softcost = Integer.parseInt(line.substring(32));
				if(softcost!=scost){
					throw new Error("softcost not properly maintained: "+scost+" != "+softcost);
				}
			}


		}
		// The process is destroyed after reading, which also ends the checker while it waits at
		// its prompt.
		p.destroy();
	}

	/**
	 * An event with positive cost in the current space reports (-1,-1) even if the best solution
	 * places it; otherwise the whole T by R grid is scanned and the first matching cell returned.
	 */
	public Place getPosition(int e){
		if(space.eventcost[e]>0){ // event toujours non valide
			return new Place(-1,-1);}
		for(int i=0;i<space.T;i++)
			for(int j=0;j<space.R;j++)
				if(bestsolution[i][j]==e) {
					return new Place(i,j);
				}
		return new Place(-1,-1);
	}

	/**
	 * Recomputes all hard costs in the space, then reports whether the stored best cost does not
	 * exceed the recomputed hard objective.
	 */
	public boolean assertCostComputation() {
		space.assertAllHardCosts();
		return (bestCost<=(space.hardObj));
	}


	/**
	 * This method is the one which is run to start the whole solver from the command line
	 * @param args
	 */
	public static void main(String[] args) {
		// Fewer than two arguments cannot hold the required -file and -t values, so the usage text
		// is printed instead.
		if (args.length < 2) {
			System.out.println("Usage :");
			System.out.println("Example : java -jar solverPatat08.jar -file A -t 600 -seed 0 -nbruns 1 ");
			System.out.println("-file A: the path of the instance or the path of a directory");
			System.out.println("-t B: the time limit in seconds");
			System.out.println("-nbruns C: the number of run performed on the same instance by varying the seed");
			System.out.println("-colost : apply the coloring strategy for the SA");
			System.out.println("-saph : the prediction of the cooling is made on time (default). this option enforces a deterministic prediction ");
			System.out.println("-seed E: the seed (if several runs, then it is incremented by one for each run)");
			System.out.println("-feas: only look for a feasible solution (default is false)");
			System.out.println("-check: specify to run the c++ checker (compiled for MAC in the .jar) (default is false)");
			return;
		}
		HashMap<String, String> options = new HashMap<String, String>();
		// A flag takes the next argument as its value unless that starts with "-"; for example "-t
		// 600 -feas -seed 3" maps -t to "600", -feas to "" and -seed to "3".
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			String val = "";
			if (i < args.length - 1 && !args[i + 1].startsWith("-")) {
				val = args[++i];
			}
			options.put(arg, val);
		}

		boolean feas = false;
		boolean runChecker = false;
		boolean coloringSA = false;
		boolean hardp = false;
		int nbr = 1;
		int seed = 0;

		if (!options.containsKey("-file"))
			throw new Error("file option -file is missing");
		String instance = options.get("-file");

		if (!options.containsKey("-t"))
			throw new Error("Timelimit option -t is missing");
		int timl = Integer.parseInt(options.get("-t")) * 1000;

		if (options.containsKey("-nbruns"))
			nbr = Integer.parseInt(options.get("-nbruns"));

		if (options.containsKey("-saph"))
			hardp = true;

		if (options.containsKey("-seed"))
			seed = Integer.parseInt(options.get("-seed"));

		if (options.containsKey("-feas"))
			feas = true;

		if (options.containsKey("-check"))
			runChecker = true;

		if (options.containsKey("-colost"))
			coloringSA = true;

		SimulatedAnnealing.hardPrediction = hardp;

		Benchmark.ech = nbr;
		Benchmark.hardsolverOnly = feas;
		// Always set to true, whatever flags are given.
		Benchmark.twoStepHardSolverOnly = true;
		Benchmark.checkResults = runChecker;
		Benchmark.fourStepsSolver = coloringSA;
		Benchmark.seed = seed;
		Benchmark.timelimit = timl;

		/* check if it is a file or a directory that is specified*/
		File f = new File(instance);
		// For a directory, every listed file runs with index i+1; a single file runs with index 0.
		if (f.isDirectory()) {
			File[] files = InstanceReader.listAllFiles(f);
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				Benchmark.test(i + 1, file.getPath());
			}
		} else
			Benchmark.test(0, instance);
	}
}
