/* Stand-in for the sat4j CSP XML reader: the events CspXmlParser sends while it reads an XCSP 2 instance, in document order. */
package org.sat4j.csp.xml;

public interface ICSPCallback {
	void beginInstance(String name);

	/** values sorted increasingly, without repetition */
	void addDomain(String name, int[] values);

	void addVariable(String name, String domainName) throws Exception;

	/** tuples are the allowed ones (supports) or the forbidden ones (conflicts) */
	void addRelation(String name, int arity, boolean supports, int[][] tuples) throws Exception;

	/** formals: parameter names in order; expression in the XCSP 2 functional syntax */
	void addPredicate(String name, String[] formals, String expression) throws Exception;

	/** reference names a relation, a predicate or "global:..."; effective: the predicate's actual parameters (null otherwise) */
	void addConstraint(String name, String[] scope, String reference, String[] effective) throws Exception;

	void endInstance();
}
