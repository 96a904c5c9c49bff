package localsearch.metah;

import java.util.Arrays;

import localsearch.moves.Move;
import localsearch.moves.complete.CPMove;
import localsearch.moves.complete.SwapEvents;
import localsearch.moves.complete.SwapTimeslots;
import localsearch.moves.complete.TranslateEvent;
import localsearch.moves.complete.VHungarianMove;
import localsearch.solvers.complete.AbstractSolver;

/**
 * Picks an acceptance noise level per move by learning Q values indexed by current cost and level,
 * with rho as the learned average reward.
 */
public class ReinforcementLearning extends MetaHeuristic {

    protected float[] noise;
    protected int level;
    protected float alpha = 0.1f; // learning rate for the Q values
    protected float epsilon = 0.01f; // epsilon for choosing the action
    protected float beta = 0.001f; // beta parametrer for learning the value of rho
    protected float[][] Qsa; // vector of Q[s][a]
    protected float rho;

    public ReinforcementLearning(AbstractSolver abs) {
	super(abs);
	// 19 levels from 0.05 to 0.95 in 0.05 steps, accumulated in float so the values carry rounding
	// drift.
	noise = new float[19];
	noise[0] = 0.05f;
	for (int i = 1; i < noise.length; i++) {
	    noise[i] = noise[i - 1] + 0.05f;
	}
	// Rows are indexed directly by cost, so costs must stay in [0, getUbObj()) or the array access
	// throws.
	Qsa = new float[getUbObj()][noise.length];

    }

    public int getUbObj() {
	return 1000;
    }

    public float getMaxReward(int cobj) {
	// Starts below every float, so a row of zeros or negatives returns its true maximum.
	float maxreward = -Float.MAX_VALUE;
	for (int i = 0; i < noise.length; i++) {
	    if (maxreward < Qsa[cobj][i]) {
		maxreward = Qsa[cobj][i];
	    }
	}
	return maxreward;
    }

    /**
     * Static, so counts are shared by every instance and add up across runs in the same JVM.
     */
    public static int[] levelCount = new int[19];

    public void chooseNoiseLevel() {
	// With probability epsilon a random level is explored; otherwise the best known level for the
	// current cost is used.
	if (space.rand.nextFloat() <= epsilon) {
	    level = space.rand.nextInt(noise.length); // choose an action randomly
	} else {
	    // The start value is below every Q value, so the first best level of the row is taken.
	    float bestnoise = -Float.MAX_VALUE;
	    int cobj = abs.getCost();
	    for (int i = 0; i < noise.length; i++) {
		if (bestnoise < Qsa[cobj][i]) {
		    bestnoise = Qsa[cobj][i];
		    level = i;
		}
	    }
	}
	levelCount[level]++;
	if (abs.getNbIter() % 100000 == 0) {
	    System.out.println(rho + " " + Arrays.toString(levelCount));
	}
    }

    public void RLearning(int delta) {
	int sprime = abs.getCost();
	// The cost before the move is rebuilt from the current cost, so this must run after the move
	// is applied, e.g. cost 40 after delta -3 gives s = 43.
	int s = sprime - delta;
	int r = -delta;
	float maxrprime = getMaxReward(sprime);
	// Average-reward Q update: reward is the cost decrease minus rho plus the best value of the
	// new state.
	Qsa[s][level] = Qsa[s][level] + alpha * (r - rho + maxrprime - Qsa[s][level]);
	float maxr = getMaxReward(s);
	// rho is updated only when the chosen level is now the greedy one for s.
	if (Qsa[s][level] == maxr) {
	    rho = rho + beta * (r - rho + maxrprime - maxr);
	}
    }

    @Override
    public void initMhParameters() {

    }

    /**
     * general method for accepting a move given a delta
     * 
     * @param delta
     * @return
     */
    public boolean genericAccept(int delta) {
	// Non-worsening moves are always accepted; worse ones pass with the current level's noise as
	// probability.
	if (delta <= 0) {
	    return true;
	} else {
	    return space.rand.nextFloat() < noise[level];
	}
    }

    @Override
    public boolean accept(SwapEvents swe, int delta) {
	return genericAccept(delta);
    }

    @Override
    public boolean accept(TranslateEvent tre, int delta) {
	return genericAccept(delta);
    }

    @Override
    public boolean accept(SwapTimeslots swt, int delta) {
	return genericAccept(delta);
    }

    @Override
    public boolean accept(VHungarianMove vmove, int delta) {
	return genericAccept(delta);
    }

    @Override
    public boolean accept(CPMove cpm, int delta) {
	return genericAccept(delta);
    }

    /**
     * Learning must precede the choice, since it updates the entry of the level that produced this
     * move.
     */
    @Override
    public void informOfMove(Move mov) {
	/*
	 * Reinforcement learning process
	 */
	RLearning(mov.delta);
	/*
	 * choose action
	 */
	chooseNoiseLevel();
    }

}
