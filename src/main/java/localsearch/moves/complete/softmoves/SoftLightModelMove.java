/*
 * Wraps the soft constraint model so it can be reused as a large-neighbourhood move. The model is
 * built and propagated once. Each solve call fixes part of the timeslots, searches under node and
 * time limits, and rolls the model back to its base state. saveImprovingSolution flags success and
 * can end the search early, and the accessors expose the stored timeslots, rooms and cost.
 */
package localsearch.moves.complete.softmoves;

import choco.ContradictionException;

import cpmodel.SoftLightModel;

import instance.TimetablingInstance;

import java.util.ArrayList;

import localsearch.SolutionSpace;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.SoftSolver;

public class SoftLightModelMove extends SoftLightModel {



    protected SoftSolver ss;
    protected SolutionSpace space;

    protected ArrayList eventsList;

    public boolean feasiblesolution;
    public double ssd;
    public int nbnode;
    /**
     * eventsList holds 0 to n-1 in order, and relax visits events in this list order.
     */
    public SoftLightModelMove(TimetablingInstance ins,AbstractSolver s) {
        super(ins,s,Impact);
        ss = (SoftSolver)s;
        space = s.space;
        eventsList = new ArrayList<Integer>();
        for(int i = 0; i<ins.getNEvents(); i++) {
            eventsList.add(i);
        }
        printCPResolution = false;
    }


    public boolean isFeasSolutionFound() {
        return feasiblesolution;
    }
    public int getTimeSlot(int i) {
        return storedTime[i];
    }
    public int getRoom(int i) {
        return storedRoom[i];
    }
    public int getOptimalSolCost() {
        return super.computeCurrentCost();
    }

    /**
     * The second world push sets the level that each solve records and pops back to, so every call
     * starts from the propagated model. A failing initial propagation raises an Error.
     */
    public void initialize() {
        buildModel(R_ALLDIFF);
        setAndInitializeImpact(SoftSolver.discrepency);
        restart = false;
        pb.worldPush();
        try {
            pb.propagate();
        } catch (ContradictionException e) {
            throw new Error("LightModelMove: instance should be consistent at initial Propagation");
        }
        pb.worldPush();
    }


    public boolean solve(int[] pa) {
    	feasiblesolution = false;
        stopAtFirstSol = false;
        boolean initContradiction = false;
        int level = pb.getWorldIndex();
        pb.worldPush();
        pb.getSolver().setNodeLimit(SoftSolver.nodelimit);
        // The time limit is what remains of the solver budget: a timelimit of 60000 ms with 20000
        // ms elapsed gives 40000 ms.
        pb.getSolver().setTimeLimit(ss.timelimit - ((int)System.currentTimeMillis()-ss.starttime));
        relax(pa);
        // In this mode the objective is capped at one below the current cost, so only strictly
        // better solutions count. A contradiction means none exists, so the search is skipped and
        // nbnode is set to 0.
        if(ss.LNS_SA) {
            try {
                objective.setSup(ss.getCost()-1);
                pb.propagate();
            } catch (ContradictionException e) {
                initContradiction = true;
            }
        }
        if(!initContradiction) {
        	mainSoftLoop();
        }
        nbnode = getNode();
        if(initContradiction)
            nbnode = 0;
        // Clearing the feasibility flag and popping back to the recorded level undoes relax and
        // the objective bound.
        resetSolver();
        pb.worldPopUntil(level);
        return feasiblesolution;
    }

    /**
     * Early stop needs the stored cost to be at least two below the current cost: with a current
     * cost of 10, a stored 8 stops the search and a stored 9 lets it continue.
     */
    protected void saveImprovingSolution() {
        super.saveImprovingSolution();
        feasiblesolution = true;
        if(SoftSolver.stopAtFirstImprovingSol&&(storedCost1+storedCost2+storedCost3)<ss.getCost() - 1) {
            stopAtFirstSol = true;
        }
    }

    public void resetSolver() {
        pb.feasible = null;
    }

    /**
     * Fixes the timeslot of every event that has one in the given assignment (-1 means free)
     * and propagates after each fix
     * @return the number of free events (always 0)
     */
    public int relax(int[] assignment) {
        int nbFreeEvts = 0;
        for (int j = 0; j < eventTime.length; j++) {
            int i = (Integer)eventsList.get(j);
            if (assignment[i] != -1) {
                try {
                    eventTime[i].setVal(assignment[i] + 1);
                    pb.propagate();
                } catch (ContradictionException e) {
                    throw new Error("error in relax (SoftLightModelMove) " + eventTime[i] +" "+objective.getSup());
                }
                pb.getPropagationEngine().flushEvents();
            }
        }
        return nbFreeEvts;
    }

    /**
     * Multiplies the domain sizes of the timeslot variables that are not yet fixed, using a double
     * to hold large products. The result is 1.0 when every timeslot is fixed.
     */
    public void computeSSize() {
        ssd = 1.0;
        for(int i = 0; i<eventTime.length;i++) {
            if(!eventTime[i].isInstantiated()){
                ssd*=eventTime[i].getDomainSize();
            }
        }
    }
}
