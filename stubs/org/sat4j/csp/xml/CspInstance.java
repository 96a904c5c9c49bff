/* Stand-in for the sat4j CSP XML reader: an ICSPCallback that keeps the instance read (domains, variables in document order, relations, predicates, constraints) and tells whether a constraint holds on values of its scope. */
package org.sat4j.csp.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Each callback stores what it reads in these collections. addConstraint() turns the scope names
 * into variable indices and builds the constraint's TupleCheck at once, so a constraint must come
 * after its variables and after the relation or predicate it names. A relation of supports holds
 * on the listed tuples, and one of conflicts holds on all other tuples. A predicate's actual
 * parameter that is not a scope name must parse as an integer constant.
 */
public class CspInstance implements ICSPCallback {

	/** tells whether a constraint holds on the values of its scope (in scope order) */
	public interface TupleCheck {
		boolean holds(int[] scopeValues);
	}

	public static class CspConstraint {
		public final String name, reference;
		/** indices (document order) of the scope's variables */
		public final int[] scope;
		public final TupleCheck check;

		CspConstraint(String name, String reference, int[] scope, TupleCheck check) {
			this.name = name; this.reference = reference; this.scope = scope; this.check = check;
		}
	}

	public String name;
	public final HashMap<String, int[]> domains = new HashMap<String, int[]>();
	public final List<String> varNames = new ArrayList<String>();
	public final List<int[]> varDomains = new ArrayList<int[]>();
	public final HashMap<String, Integer> varIndex = new HashMap<String, Integer>();
	public final List<CspConstraint> constraints = new ArrayList<CspConstraint>();
	private final HashMap<String, TupleCheck> relations = new HashMap<String, TupleCheck>();
	private final HashMap<String, Integer> relationArity = new HashMap<String, Integer>();
	private final HashMap<String, String[]> predicateFormals = new HashMap<String, String[]>();
	private final HashMap<String, Expression> predicates = new HashMap<String, Expression>();

	public void beginInstance(String name) { this.name = name; }

	public void addDomain(String name, int[] values) { domains.put(name, values); }

	public void addVariable(String name, String domainName) throws Exception {
		int[] d = domains.get(domainName);
		if (d == null) throw new Exception("variable " + name + ": unknown domain " + domainName);
		varIndex.put(name, varNames.size());
		varNames.add(name);
		varDomains.add(d);
	}

	public void addRelation(String name, int arity, final boolean supports, int[][] tuples) throws Exception {
		final HashSet<List<Integer>> set = new HashSet<List<Integer>>();
		for (int[] t : tuples) set.add(asList(t));
		relationArity.put(name, arity);
		relations.put(name, new TupleCheck() {
			public boolean holds(int[] v) { return set.contains(asList(v)) == supports; }
		});
	}

	private static List<Integer> asList(int[] t) {
		Integer[] r = new Integer[t.length];
		for (int i = 0; i < t.length; i++) r[i] = t[i];
		return Arrays.asList(r);
	}

	public void addPredicate(String name, String[] formals, String expression) throws Exception {
		predicateFormals.put(name, formals);
		predicates.put(name, Expression.parse(expression, formals));
	}

	public void addConstraint(String name, String[] scopeNames, String reference, String[] effective) throws Exception {
		int[] scope = new int[scopeNames.length];
		for (int i = 0; i < scope.length; i++) {
			Integer k = varIndex.get(scopeNames[i]);
			if (k == null) throw new Exception("constraint " + name + ": unknown variable " + scopeNames[i]);
			scope[i] = k;
		}
		constraints.add(new CspConstraint(name, reference, scope, makeCheck(name, scopeNames, reference, effective)));
	}

	private TupleCheck makeCheck(String name, String[] scopeNames, String reference, String[] effective) throws Exception {
		if (relations.containsKey(reference)) {
			if (relationArity.get(reference) != scopeNames.length)
				throw new Exception("constraint " + name + ": relation " + reference + " has arity " + relationArity.get(reference));
			return relations.get(reference);
		}
		if (predicates.containsKey(reference)) {
			final Expression e = predicates.get(reference);
			String[] formals = predicateFormals.get(reference);
			if (effective == null || effective.length != formals.length)
				throw new Exception("constraint " + name + ": predicate " + reference + " needs " + formals.length + " parameters");
			// each actual parameter is a position in the scope (>= 0) or a constant
			final int[] pos = new int[formals.length];
			final int[] cst = new int[formals.length];
			for (int i = 0; i < formals.length; i++) {
				pos[i] = Arrays.asList(scopeNames).indexOf(effective[i]);
				if (pos[i] < 0) {
					try {
						cst[i] = Integer.parseInt(effective[i]);
					} catch (NumberFormatException ex) {
						throw new Exception("constraint " + name + ": parameter " + effective[i] + " is neither in the scope nor an integer");
					}
				}
			}
			return new TupleCheck() {
				public boolean holds(int[] v) {
					int[] p = new int[pos.length];
					for (int i = 0; i < p.length; i++) p[i] = pos[i] >= 0 ? v[pos[i]] : cst[i];
					return e.holds(p);
				}
			};
		}
		if (isAllDifferent(reference)) {
			return new TupleCheck() {
				public boolean holds(int[] v) {
					HashSet<Integer> seen = new HashSet<Integer>();
					for (int a : v) if (!seen.add(a)) return false;
					return true;
				}
			};
		}
		throw new Exception("constraint " + name + ": reference " + reference + " is not supported (relations in extension, predicates and global:allDifferent only)");
	}

	public static boolean isAllDifferent(String reference) {
		return reference.equalsIgnoreCase("global:allDifferent");
	}

	public void endInstance() { }
}
