package localsearch.metah;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import localsearch.moves.Move;
import localsearch.moves.complete.CPMove;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.SwapTimeslots;
import localsearch.moves.complete.TranslateEvent;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.SearchLoop;
import localsearch.solvers.complete.SoftSolver;

/**
 * Simulated annealing whose initial temperature is the mean absolute delta seen over the first
 * 20000 iterations, with geometric cooling over a length of stage predicted from the remaining
 * time.
 */
public class SimulatedAnnealing extends MetaHeuristic {

    /**
     * cooling factor for geometrical schedule, default 0.95
     */
    protected double alpha = 0.95;

    /**
     * cuing factor for inverse scheduling, default sis 0.1
     */
    protected double beta = 0.1;

    /**
     * final Temperature
     */
    public static double tempf = 0.2;

    /**
     * factor applied to the mean delta to obtain the initial temperature
     */
    public static double tempIFactor = 1.0;
    protected int reheatingFactor = 5;
    public static boolean reheat = false;
    /**
     * intial temperature as stored here
     */
    public double tempI;

    /**
     * temperature lenght, number of iterations per temperature stage
     */
    protected int tempLenght;

    /**
     * number of step computed
     */
    public int nbstep;

    /**
     * current temperature
     */
    public double currentTemp = 0.0;
    public int currentStep = 0;
    /**
     * those two stats are for computing the initial temperature
     */
    protected int nbdelta = 0;
    protected int sumdelta = 0;

    /**
     * variable for initialization phase, when true we are in.
     */
    public boolean initializationPhase;
    protected int startTime = 0;
    protected int nbIterEstim = 0;
    protected int bestCostSinceLastReheating = Integer.MAX_VALUE;

    /**
     * number of iteration where the best score has not been improved since last reheating.
     */
    protected int nbNonImpIter = 0;

    /**
     * percentage of time left for the "last ptwenty percent" be reached.
     */
    protected double p = 0.4;

    protected double ratio = 1.0;

    public SimulatedAnnealing(AbstractSolver abs) {
	super(abs);
    }

    public SimulatedAnnealing(AbstractSolver abs, double ratio) {
	super(abs);
	this.ratio = ratio;
    }

    @Override
    public void initMhParameters() {
	// Huge stage length keeps cooling from firing during initialization; the real length is set
	// when initialization ends.
	tempLenght = 100000000; // TODO: set to a big value, otherwise TL not well set up first time...
	// Non-zero placeholder so the acceptance exponent stays finite before tempI is known.
	currentTemp = 1.0; // TODO: set to something otw it is exp(-...) -> NaN
	initializationPhase = true;
	startTime = (int) System.currentTimeMillis();
    }

    /**
     * method to re-initialize the Simulated annaling meta-heuristic
     */
    @Override
    public void reinit() {
	currentTemp = tempI;
    }

    /**
     * have a lower temp for intensification, we need to leave the hardobj and soft obj to change ...
     */
    @Override
    public void initIntensification() {
	currentTemp = 1;
    }

    /**
     * compute the number of step necessary for cooling the temperature from then initital temperature to tempf
     */
    public int computeNbStep(double tinit) {
	double temp = tinit;
	double prevtemp = -1;
	int point = 0;
	// prevtemp is never updated, so the loop stops only on reaching tempf; with alpha 0.95, tinit
	// 10 and tempf 0.2 it takes 77 steps.
	while (temp > tempf && prevtemp != temp) {
	    temp = applyCooling(temp);
	    point++;
	}
	return point;
    }

    /**
     * method for applying cooling according to the cooling scheduling in place: for instance Geometric or Inverse right now.
     * 
     * @param temp
     * @return
     */
    public double applyCooling(double temp) {
	return applyGeometricCooling(temp);

    }

    /**
     * applying the geometric cooling, i.e. multiplying by a constant
     */
    public double applyGeometricCooling(double temp) {
	return alpha * temp;
    }

    /**
     * apply inverse cooling rule: 1 / (1 / temp + beta)
     * 
     * @param temp
     * @return
     */
    public double applyInverseCooling(double temp) {
	return 1 / ((1 / temp) + beta);
    }

    public boolean isInTheLastTenPourcent() {

	// True once the step count reaches the last fraction p of the schedule; with nbstep 77 and p
	// 0.4 that is from step 46.2, so step 47 on.
	if (currentStep >= nbstep - nbstep * p) {
	    return true;
	} else {
	    return false;
	}

    }

    /**
     * general method for accepting a move given a delta
     * 
     */
    public boolean genericAccept(Move m, int delta) {
	if (initializationPhase) {
	    // Every evaluated move counts, accepted or not, so the mean reflects the neighbourhood,
	    // not the walk.
	    sumdelta += Math.abs(delta);
	    nbdelta++;
	}
	if (delta <= 0) {
	    return true;
	}
	// Worsening moves pass with probability about exp(-delta/T); e.g. delta 2 at T 4 gives roughly
	// 0.61.
	return space.rand.nextDouble() <= computeProbability(delta);
    }

    /**
     * function to compute the probability of the move given the current temperature in the scheduling and the trade off
     * with the Delta of the move. Denote the probability to accept the move.
     * 
     * @param delta
     * @return
     */
    public double computeProbability(int delta) {
	return exp(-delta / currentTemp); // TODO: in rare case currentTemp is zero
    }

    /**
     * an ultra rapid approximation of the e function, returning a double.
     */
    public static double exp(double val) {
	// Approximates e^val by writing a linear function of val straight into the high 32 bits of a
	// double; accurate to a few percent and meaningless for very large negative inputs.
	final long tmp = (long) (1512775 * val + 1072632447);
	return Double.longBitsToDouble(tmp << 32);
    }

    @Override
    public boolean accept(SwapEvents swe, int delta) {
	return genericAccept(swe, delta);
    }

    @Override
    public boolean accept(TranslateEvent tre, int delta) {
	return genericAccept(tre, delta);
    }

    @Override
    public boolean accept(VHungarianMove vmove, int delta) {
	return genericAccept(vmove, delta);
    }

    @Override
    public boolean accept(SwapTimeslots swt, int delta) {
	return genericAccept(swt, delta);
    }

    @Override
    public boolean accept(CPMove cpm, int delta) {
	return genericAccept(cpm, delta);
    }

    public boolean diversification = false;

    @Override
    public void informOfMove(Move mov) {
	if (reheat && !initializationPhase) {
	    if (abs.getCost() < bestCostSinceLastReheating) {
		bestCostSinceLastReheating = abs.getCost();
		nbNonImpIter = 0;
	    } else {
		nbNonImpIter++;
	    }
	    // Reheating returns to tempI but leaves currentStep untouched.
	    if (nbNonImpIter >= reheatingFactor * tempLenght) {
		currentTemp = tempI;
		bestCostSinceLastReheating = Integer.MAX_VALUE;
		nbNonImpIter = 0;
	    }
	}
	// Cooling happens every tempLenght iterations counted from the solver's iteration counter, not
	// from the end of initialization.
	if (abs.iter != 0 && abs.iter % tempLenght == 0) { // each !tempL! iter decrease !currentTemp!
	    currentTemp = applyCooling(currentTemp);
	    currentStep++;
	}
	if (initializationPhase) {
	    int ctime = (int) System.currentTimeMillis() - abs.starttime;
	    // Exact equality, so this must be called at iteration 20000 or initialization never ends.
	    if (abs.getNbIter() == 20000) { // end the initialization phase at iter !20000!
		initializationPhase = false;
		if (nbdelta == 0) {
		    tempI = 4.0;
		    throw new Error("SA: comment peut on avoir nbdelta null");
		} else {
		    // Initial temperature is the mean absolute delta times tempIFactor, floored to one
		    // decimal; e.g. sum 538 over 100 deltas gives 5.3.
		    tempI = roundDouble(1, tempIFactor * ((double) sumdelta / nbdelta));
		    nbstep = computeNbStep(tempI);
		    currentTemp = tempI;
		}
		// Static switch choosing between a fixed time budget and a speed measured during
		// initialization.
		if (hardPrediction) {
		    hardEncodedPrediction(ctime);
		} else {
		    predictionOnTime(ctime);
		}
	    }
	}
    }

    public static boolean hardPrediction = true;
    /**
     * number of expected hard only iteration
     */
    public double nbHardIterEstim = 3000000;
    public double nbSoftIterEstim;

    public void hardEncodedPrediction(int ctime) {

	/*
	 * prediction that does not use the actual time remaining
	 */
	int timeLIMIT = (int) (372000.0 * ratio);
	// Requires the solver to be a SoftSolver; any other solver throws ClassCastException here.
	nbSoftIterEstim = timeLIMIT / ((SoftSolver)abs).hsolve.ins.getSoftSpeed();
	int iterfeas = ((SoftSolver)abs).hsolve.iter; // number of iteration used if feasibility
	// Fraction of the hard iteration estimate not used by the feasibility phase, e.g. 900000 used
	// of 3000000 gives 0.7.
	double percentOfTimeledt = 1.0 - (iterfeas / nbHardIterEstim); // estimate percentage of time left
	if(percentOfTimeledt <= 0)
	    percentOfTimeledt = 0.1; // otherwise currentTemp is very low and then some NaN from exponential approximation
	nbIterEstim = (int) Math.round(percentOfTimeledt * nbSoftIterEstim);
	// The +1 keeps the stage length at least 1, so the modulo in informOfMove never divides by
	// zero; nbstep is 0 when tempI is already at most tempf, and then one stage spans the estimate.
	tempLenght = (nbIterEstim / Math.max(nbstep, 1)) + 1;
	if (SearchLoop.searchLoopTrace) {
	    System.out.println("FIX: " + abs.getNbIter() + " - TI:" + tempI + " TF:" + tempf + " I:" + nbIterEstim + " TL: " + tempLenght + "["
		    + nbstep + "] " + (abs.getTotalTimelimit() - ctime) + " " + roundInt(5000, abs.getTotalTimelimit() - ctime) + " " + iterfeas + " " + percentOfTimeledt);
	}
    }

    public void predictionOnTime(int ctime) {
	// Initialization time is rounded to 400 ms; under 200 ms it rounds to 0 and the speed becomes
	// infinite.
	int timeForInit = roundInt(400, (int) System.currentTimeMillis() - startTime);
	double speed = 20000 / (double) timeForInit;
	// Remaining time is rounded to 5000 ms before being turned into an iteration estimate.
	nbIterEstim = (int) Math.floor(speed * roundInt(5000, abs.getTotalTimelimit() - ctime));
	tempLenght = (nbIterEstim / Math.max(nbstep, 1)) + 1;
	if (SearchLoop.searchLoopTrace) {
	    System.out.println("TIME:" + abs.getNbIter() + " - TI:" + tempI + " TF:" + tempf + " I:" + nbIterEstim + " TL: " + tempLenght + "[" + nbstep + "] "
		    + timeForInit + " " + roundInt(5000, abs.getTotalTimelimit() - ctime));
	}
    }

    public static double itersec = 0.2;

    public double getIterPerSecond() {
	return 1 / itersec;
    }

    /**
     * round a double down using a factor of 10 * nbdigit
     */
    public static double roundDouble(int nbdigit, double d) {
	// The factor is 10 times nbdigit, not a power of ten, so only nbdigit 1 means one decimal.
	int fact = 10 * nbdigit;
	return Math.floor(d * fact) / fact;
    }

    public static int roundInt(int fact, double d) {
	// Rounds d to the nearest multiple of fact, e.g. roundInt(400, 1150) gives 1200.
	return (int) Math.round(d / fact) * fact;
    }

    public static void seeCoolingSchedule() {
	try {

	    // Writes a geometric schedule from 53.8 down to 0.2 with factor 0.95, one step per line,
	    // into the working directory.
	    BufferedWriter bw = new BufferedWriter(new FileWriter(new File("schedul_07.txt")));
	    double temp = 53.8;
	    int point = 0;
	    double prevtemp = 0;
	    while (temp > 0.2 && temp != prevtemp) {
		bw.write(point + " " + temp);
		bw.newLine();
		prevtemp = temp;
		temp = 0.95 * temp;
		point++;
	    }
	    bw.flush();
	    bw.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    public static void main(String[] args) {
	seeCoolingSchedule();
    }

}
