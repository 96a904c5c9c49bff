/*
 * Runs every selected strategy on one model and records each run's result. For each strategy id a
 * fresh problem is created and the model is built into it. The strategy is then installed,
 * initialised and solved, in that order, and the outcome is stored in the suite's result manager.
 * A null solve result means a search limit was reached.
 */
package galneren.test;

import choco.AbstractProblem;
import choco.Problem;

import junit.framework.TestCase;

import galneren.test.output.ResultInstance;

/**
 * 
 * An abstract test Case for testing a set of strategies (selected in StrategiesManager)
 * on a problem defined in buildModel. 
 */
public abstract class AbstractTestCase extends TestCase{

	/**
	 * The max number of nodes 
	 */
	protected int nmax;
	/**
	 * The max duration
	 */
	protected int timelimit;
	
	
	/**
	 * JUnit 3 runs the method named here, so each instance executes testStrategies.
	 */
	protected AbstractTestCase (){
		super("testStrategies");
	}
	
	// Method with must be redefined
	public abstract String getTestName();
	public abstract String getProblemName();
	public abstract void buildModel(AbstractProblem problem);
	
	
	public void testStrategies(){
		for(int i : StrategiesManager.SELECTED_STRATEGIES){
			Problem problem=StrategiesManager.createProblem(i);
			buildModel(problem);
			String sname=StrategiesManager.setSolverStrategy(problem, i);
			Boolean sol;
			if(StrategiesManager.initialize(problem,i,getTimeLimit())){
				sol = solve(problem,i);
				if(sol!=null && sol){
					assertTrue(problem.isCompletelyInstantiated());
				}
				if(sol!=null && sol)
					checkSolution(sol,problem);
			}
			else{
				// A failed initialisation is stored as an infeasible result, not as a limit.
				sol= false;
			}
			storeResult(problem,i,sname,sol);
		}
	}

	public Boolean solve(AbstractProblem problem, int idstrat){
		return StrategiesManager.solve(problem, idstrat, getTimeLimit());
	}
	
	public void checkSolution(boolean sol, AbstractProblem problem){
		
	}
	
	public void storeResult(AbstractProblem problem, int idstrat,String sname, Boolean res){
		
        ResultInstance ri = new ResultInstance(getTestName());
		          
        int initime = StrategiesManager.getInitialisationTime();
        if(StrategiesManager.isRestartStrategy(idstrat)){
        	RestartPolicy restart=StrategiesManager.getCurrentRestartPolicy();
        	// Criterion 1 is total time including initialisation time; 2 is total nodes, 3
        	// restarts, 4 nodes of the last iteration and 5 initialisation time alone.
        	ri.setCriteria(1, restart.getTottime()+initime);
        	ri.setCriteria(2, restart.getNbNodeTot());
        	ri.setCriteria(3, restart.getNbRestart());
        	ri.setCriteria(4, restart.getNbNodeLastIter());
        }
        else{
        	ri.setCriteria(1, problem.getSolver().getSearchSolver().getTimeCount()+initime);
        	ri.setCriteria(2, problem.getSolver().getSearchSolver().getNodeCount());
        	// Without restarts there is a single iteration, so criterion 4 repeats the node count
        	// and criterion 3 is not set.
        	ri.setCriteria(4, problem.getSolver().getSearchSolver().getNodeCount());
        }

        if(res!=null){
        	ri.setFeasible(res);
        	ri.setLimit(false);	
        }
        else{
        	ri.setLimit(true);
        }
        ri.setCriteria(5, initime);
        
        
        StrategiesTestSuite.manager.addResult(getProblemName(),sname,ri);
    }

	
	public int getTimeLimit(){
		return timelimit;
	}
	
	public int getNmax(){
		return nmax;
	}
	
	public void setNmax(int n){
		nmax=n;
	}
	
	public void setTimelimit(int t){
		timelimit=t;
	}
}
