/*
 * Maps numeric strategy ids to a problem type, a search heuristic setup, an optional
 * initialisation and a solve mode, all through static state. buildStratTable must run before any
 * lookup; a run then calls createProblem, setSolverStrategy, initialize and solve for the same id,
 * in that order. initialize leaves its duration in initime, which solve subtracts from the time
 * budget and the test case adds back when storing results. A restart solve leaves its policy in
 * restartPol for later reading, and breakTieRandomly with seed switches on random tie breaking for
 * every run.
 */
package galneren.test;

import choco.AbstractProblem;
import choco.Problem;
import choco.integer.search.AssignOrForbidIntVarVal;
import choco.integer.search.CompositeIntVarSelector;
import choco.integer.search.DomOverDynDeg;
import choco.integer.search.HeuristicIntVarSelector;
import choco.integer.search.MinDomain;

import java.util.Hashtable;

import galneren.chocoAdd.HeuristicIntValSelector;
import galneren.chocoAdd.HeuristicLexIntVarSelector;
import galneren.chocoAdd.RandomIntValBreakTies;
import galneren.chocoAdd.RandomIntVarBreakTies;
import galneren.domwdeg.DomOverWdeg;
import galneren.domwdeg.domwdegMAC.DWDProblem;
import galneren.entropic.EntropicProblem;
import galneren.entropic.search.MaxDensityVal;
import galneren.entropic.search.MaxDensityVar;
import galneren.entropic.search.MinDensityConstraint;
import galneren.entropic.search.MinDensityVal;
import galneren.entropic.search.MinDensityVar;
import galneren.impact.Iref;
import galneren.impact.impactMAC.IBSProblem;
import galneren.impact.impactMAC.ImpactBasedValSearch;
import galneren.impact.impactMAC.ImpactBasedVarSearch;
import galneren.test.strategies.ElabStrategie;
import galneren.test.strategies.IBSStrategie;
import galneren.test.strategies.Strategie;
import galneren.test.strategies.WdegStrategie;

/**
 * This class is a manager that prepares the solving process.
 * It selects many strategies (ImpacBasedSearch,DoverW,MinDom,Entropic...) 
 * 
 *
 */
public class StrategiesManager {

	/**
	 * Keyed by strategy id: 1 and 2 are plain heuristics, 11 to 14 weighted degree, 21 to 24
	 * impact and 31 to 37 entropic, with the restart and init flags carried by each entry.
	 */
	public static Hashtable<Integer, Strategie> strat;
	
	/**
	 * Ids listed here must be keys of strat, since the lookups below read their entries' fields
	 * directly.
	 */
	public static int[] SELECTED_STRATEGIES;
	
	public static boolean breakTieRandomly;
	
	public static int seed;
	
    public static boolean ecache = true;
    
    public static RestartPolicy restartPol;
	
	public static int initime;
	
	public static void buildStratTable(){
		//  add all the strategies
		strat = new Hashtable<Integer, Strategie>();
		strat.put(1,new Strategie("Mindom"));
		strat.put(2,new Strategie("DomOverDynDeg"));
		strat.put(11,new WdegStrategie("DomOverWDeg",false,false));
		strat.put(12,new WdegStrategie("DomOverWDeg(init)",false,true));
		strat.put(13,new WdegStrategie("DomOverWDeg(rest)",true,false));
		strat.put(14,new WdegStrategie("DomOverWDeg(init,rest)",true,true));
		strat.put(21,new IBSStrategie("Impact()",false,false));
		strat.put(22,new IBSStrategie("Impact(init)",false,true));
		strat.put(23,new IBSStrategie("Impact(rest)",true,false));
		strat.put(24,new IBSStrategie("Impact(init,rest)",true,true));
		strat.put(31,new ElabStrategie("(MinDVar,MaxDVal)"));
		strat.put(32,new ElabStrategie("((MinDC,MinDVar),MaxDVal)"));
		strat.put(33,new ElabStrategie("(MaxDVar,MinDVal)"));
		strat.put(34,new ElabStrategie("(MinDVar,Increasing)"));
		strat.put(35,new ElabStrategie("((MinDom>MinDVar),MaxDVal)"));
		strat.put(36,new ElabStrategie("((MinDom>MinDVar),Increasing)"));
		strat.put(37,new ElabStrategie("Bin(MinDVar,MaxDVal)"));
		
	}


	// ----------

	public static String setSolverStrategy(Problem pb, int strategie){
		Strategie s = strat.get(strategie);
		if(s==null)
			throw new Error("startegie "+strategie+" unknown");
		// Ids within a family share one setter; the init and restart differences are read from the
		// table entry by initialize and solve, not here.
		switch(strategie){
		case 1: return setMinDomain(pb,s);
		case 2: return setDomOverDynDeg(pb,s);
		case 11:
		case 12:
		case 13:
		case 14: return setDomOverWDeg(pb,s);
		case 21:
		case 22:
		case 23:
		case 24:
		case 25: return setImpact(pb,s);
		case 31: return setEntropic1(pb,s);
		case 32: return setEntropic2(pb,s);
		case 33: return setEntropic3(pb,s);
		case 34: return setEntropic4(pb,s);
		case 35: return setEntropic5(pb,s);
		case 36: return setEntropic6(pb,s);
		case 37: return setEntropic7(pb,s);
		default:
			break;
		}
		throw new Error("Strategie "+strategie+"unknown");
	}
	

	
	public static boolean isRestartStrategy(int strategie){
		return strat.get(strategie).restart;
	}
	
	public static boolean isInitStrategy(int strategie){
		return strat.get(strategie).init;
	}
	
	public static boolean isImpactStrategy(int strategie){
		return strat.get(strategie).isImpact();
	}
	
	public static boolean isWDegStrategy(int strategie){
		return strat.get(strategie).isWdeg(); 
	}
	
	public static boolean isElabStrategy(int strategie){
		return strat.get(strategie).isElab();
	}
	
	public static RestartPolicy getCurrentRestartPolicy(){
		return restartPol;
	}
	
	public static int getInitialisationTime(){
		return initime;
	}
	
	
	/**
	 * The problem subclass must match the family because later steps cast to it: setImpact and
	 * initialize to IBSProblem, initialize to DWDProblem, setEntropic2 to EntropicProblem.
	 */
	public static Problem createProblem(int strategie){
		if(isWDegStrategy(strategie))
			return new DWDProblem();
		else if(isImpactStrategy(strategie))
			return new IBSProblem();
		else if(isElabStrategy(strategie))
			return new EntropicProblem(ecache);
        else
            return new Problem();
	}
           
	public static boolean initialize(Problem pb, int idstrat,int initTimeLimit){
		// Reset first so a strategy without initialisation does not inherit the previous run's
		// time.
		initime=0;
        // Returns true when no initialisation applies; otherwise the initialiser's own result
        // decides whether solving proceeds, with its wall-clock time kept in initime.
        if(isInitStrategy(idstrat)){
        	if(isWDegStrategy(idstrat)){
        		long init=System.currentTimeMillis();
        		boolean res = ((DWDProblem) pb).initWdeg(initTimeLimit);
        		initime =(int)(System.currentTimeMillis()-init);
        		return res;
        	}
        	else if((isImpactStrategy(idstrat))){
        		long init=System.currentTimeMillis();
        		boolean res = ((IBSProblem) pb).initImpact(initTimeLimit);
        		initime =(int)(System.currentTimeMillis()-init);
        		return res;       		
        	}
        }
        return true;
	}

	public static Boolean solve(AbstractProblem pb, int i, int time){
        // The budget left after initialisation; for example a 60000 limit with 1500 spent
        // initialising gives 58500.
        pb.getSolver().setTimeLimit(time-initime);
		if(isRestartStrategy(i)){
			// The policy starts its node limit at the problem's number of integer variables and
			// returns null when the last iteration still hit a limit.
			restartPol = new RestartPolicy(pb,time-initime);
	        return restartPol.restartSolve();
		}	
       	return pb.solve();
	}
    
    // add a break ties selector if needed
    public static void setVarSelector(Problem pb, CompositeIntVarSelector ivs){
    	// The heuristic is wrapped in a random tie breaker built from seed; otherwise it is
    	// installed as is.
    	if(breakTieRandomly){
    		pb.getSolver().setVarSelector(new RandomIntVarBreakTies(pb,ivs,seed));
    	}
    	else
    		pb.getSolver().setVarSelector(ivs);
    }
    
    // add a break ties selector if needed
    public static void setVarSelector(Problem pb, HeuristicIntVarSelector ivs){
    	if(breakTieRandomly){
    		pb.getSolver().setVarSelector(new RandomIntVarBreakTies(pb,ivs,seed));
    	}
    	else
    		pb.getSolver().setVarSelector(ivs);
    }
    
    // add a break ties selector if needed
    public static void setValSelector(Problem pb, HeuristicIntValSelector ivs){
    	if(breakTieRandomly){
    		// Uses seed+1 so value ties are broken by a differently seeded generator than variable
    		// ties.
    		pb.getSolver().setValSelector(new RandomIntValBreakTies(ivs,seed+1));
    	}
    	else
    		pb.getSolver().setValSelector(ivs);
    }
    
	public static String setMinDomain(Problem pb, Strategie s){
        setVarSelector(pb,new MinDomain(pb));
        return s.name;
	}
    
	public static String setDomOverDynDeg(Problem pb, Strategie s){
        setVarSelector(pb,new DomOverDynDeg(pb));
        return s.name;
	}
    
	public static String setDomOverWDeg(Problem pb, Strategie s){
        setVarSelector(pb,new DomOverWdeg(pb));
        return s.name;
	}
    
	/**
	 * One Iref instance is stored in the problem and given to both selectors, so the impacts
	 * recorded through IBSAssignVar, which reads the strategy from the problem, are the ones both
	 * heuristics rank by. IBSSolver keeps these selectors, since it only fills in missing ones.
	 */
	public static String setImpact(Problem pb, Strategie s){
		Iref ibs;
		ibs = new Iref(pb);
        ((IBSProblem) pb).setIbs(ibs);
        setVarSelector(pb,new ImpactBasedVarSearch(pb,ibs));
        setValSelector(pb,new ImpactBasedValSearch(ibs));
        return s.name;
	}
	
	public static String setEntropic1(Problem pb, Strategie s){
        setVarSelector(pb,new MinDensityVar(pb));
    	setValSelector(pb,new MaxDensityVal());
        return s.name;
	}
	
	public static String setEntropic2(Problem pb, Strategie s){
        // The composite combines MinDensityConstraint and MinDensityVar in that order; the cast
        // holds because createProblem gives entropic ids an EntropicProblem.
        setVarSelector(pb,new CompositeIntVarSelector(new MinDensityConstraint((EntropicProblem)pb),new MinDensityVar(pb)));
    	setValSelector(pb,new MaxDensityVal());
        return s.name;
	}
	
	public static String setEntropic3(Problem pb, Strategie s){
        setVarSelector(pb,new MaxDensityVar(pb));
    	setValSelector(pb,new MinDensityVal());
        return s.name;
	}
	
	/**
	 * Only a variable selector is set, so values follow the solver's default ordering.
	 */
	public static String setEntropic4(Problem pb, Strategie s){
        setVarSelector(pb,new MinDensityVar(pb));
        return s.name;
	}
	
	public static String setEntropic5(Problem pb, Strategie s){
        // MinDomain is given first and MinDensityVar second, matching the "(MinDom>MinDVar)" name
        // of ids 35 and 36.
        setVarSelector(pb,new HeuristicLexIntVarSelector(pb,new MinDomain(pb),new MinDensityVar(pb)));
    	setValSelector(pb,new MaxDensityVal());
        return s.name;
	}
	
	
	public static String setEntropic6(Problem pb, Strategie s){
        setVarSelector(pb,new HeuristicLexIntVarSelector(pb,new MinDomain(pb),new MinDensityVar(pb)));
        return s.name;
	}
	
	/**
	 * Instead of installing selectors, this attaches a binary assign-or-forbid goal directly;
	 * random tie breaking, when on, wraps only the variable selector.
	 */
	public static String setEntropic7(Problem pb, Strategie s){
    	if(breakTieRandomly){
    		pb.getSolver().attachGoal(new AssignOrForbidIntVarVal(new RandomIntVarBreakTies(pb,new MinDensityVar(pb),seed),new MaxDensityVal()));
    	}
    	else
    		pb.getSolver().attachGoal(new AssignOrForbidIntVarVal(new MinDensityVar(pb),new MaxDensityVal()));
        return s.name;
	}
	
	
	
	
}
