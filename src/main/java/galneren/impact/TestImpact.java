/*
 * Builds a test problem and solves it with impact-based variable and value selection. It has ten
 * bound variables over 2..10 that must all differ, plus twenty enumerated variables over 1..10.
 * Verbosity 2 shows the impacts in the log.
 */
package galneren.impact;

import choco.Solver;
import choco.integer.IntDomainVar;

import galneren.impact.impactMAC.IBSProblem;
import galneren.impact.impactMAC.IBSSolver;
import galneren.impact.impactMAC.ImpactBasedValSearch;
import galneren.impact.impactMAC.ImpactBasedVarSearch;

public class TestImpact {
	
	public static void main(String[] args) {
		IBSProblem pb = new IBSProblem();
		
		IntDomainVar vs[] = pb.makeBoundIntVarArray("v1", 10, 2, 10);
		pb.makeEnumIntVarArray("v2", 10, 1, 10);
		pb.makeEnumIntVarArray("v3", 10, 1, 10);
		
		// Ten variables that must all differ but share only nine values (2..10), so the search has
		// to prove there is no solution.
		for (int i =0; i < vs.length; i++) 
			for (int j =i+1; j < vs.length; j++) 
				pb.post(pb.neq(vs[i], vs[j])); 		
		
		// To see impacts
		Solver.setVerbosity(2);
		
		Solver s = pb.getSolver();
		s.setLoggingMaxDepth(100);
		s.generateSearchSolver(pb);

		Iref ibs = new Iref(pb, vs);
		pb.setIbs(ibs);
	
		((IBSSolver) s).setLDS(0);
		s.setVarIntSelector(new ImpactBasedVarSearch(vs, ibs));
		s.setValIntSelector(new ImpactBasedValSearch(ibs));
		
		pb.solve();
		Solver.flushLogs();
	}
	
}
