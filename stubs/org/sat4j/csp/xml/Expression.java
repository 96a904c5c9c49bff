/* Stand-in for the sat4j CSP XML reader: an XCSP 2 predicate in the functional syntax, e.g. "and(ne(X0,X1),le(add(X0,2),X2))", evaluated on integer parameters (booleans are 0/1). */
package org.sat4j.csp.xml;

/**
 * parse() removes all whitespace and reads the tree recursively, keeping the read position in a
 * one-element array. A token followed by '(' is a function whose argument count check() tests, and
 * any other token is true, false, a formal name or an integer. evaluate() works on ints only, so
 * and/or accept two or more arguments, stop at the first one that decides the result and return 0
 * or 1.
 */
public class Expression {
	private final String op;          // function name, or null for a leaf
	private final int value;          // constant leaf
	private final int param;          // parameter leaf (index in formals), -1 otherwise
	private final Expression[] args;

	private Expression(String op, int value, int param, Expression[] args) {
		this.op = op; this.value = value; this.param = param; this.args = args;
	}

	/** parses text, where the names in formals stand for the parameters 0..n-1 */
	public static Expression parse(String text, String[] formals) {
		int[] pos = {0};
		String s = text.replaceAll("\\s+", "");
		Expression e = parse(s, pos, formals);
		if (pos[0] != s.length()) throw new IllegalArgumentException("unexpected \"" + s.substring(pos[0]) + "\" in " + text);
		return e;
	}

	private static Expression parse(String s, int[] pos, String[] formals) {
		int start = pos[0];
		while (pos[0] < s.length() && "(),".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
		String tok = s.substring(start, pos[0]);
		if (tok.isEmpty()) throw new IllegalArgumentException("missing operand at " + start + " in " + s);
		if (pos[0] < s.length() && s.charAt(pos[0]) == '(') {
			pos[0]++;
			java.util.ArrayList<Expression> l = new java.util.ArrayList<Expression>();
			while (true) {
				l.add(parse(s, pos, formals));
				if (pos[0] >= s.length()) throw new IllegalArgumentException("missing ')' in " + s);
				char c = s.charAt(pos[0]++);
				if (c == ')') break;
				if (c != ',') throw new IllegalArgumentException("unexpected '" + c + "' in " + s);
			}
			Expression e = new Expression(tok, 0, -1, l.toArray(new Expression[l.size()]));
			e.check();
			return e;
		}
		if (tok.equals("true")) return new Expression(null, 1, -1, null);
		if (tok.equals("false")) return new Expression(null, 0, -1, null);
		for (int i = 0; i < formals.length; i++)
			if (formals[i].equals(tok)) return new Expression(null, 0, i, null);
		try {
			return new Expression(null, Integer.parseInt(tok), -1, null);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("unknown parameter \"" + tok + "\" in " + s);
		}
	}

	private void check() {
		int n;
		switch (op) {
		case "neg": case "abs": case "not": n = 1; break;
		case "add": case "sub": case "mul": case "div": case "mod": case "pow": case "min": case "max":
		case "eq": case "ne": case "lt": case "le": case "gt": case "ge":
		case "and": case "or": case "xor": case "iff": n = 2; break;
		case "if": n = 3; break;
		default: throw new IllegalArgumentException("unknown function \"" + op + "\"");
		}
		if (args.length != n && !((op.equals("and") || op.equals("or")) && args.length >= 2))
			throw new IllegalArgumentException(op + " expects " + n + " arguments, not " + args.length);
	}

	public int evaluate(int[] params) {
		if (op == null) return param >= 0 ? params[param] : value;
		int a = args[0].evaluate(params);
		switch (op) {
		case "neg": return -a;
		case "abs": return Math.abs(a);
		case "not": return a == 0 ? 1 : 0;
		case "if": return a != 0 ? args[1].evaluate(params) : args[2].evaluate(params);
		case "and":
			for (int i = 1; i < args.length && a != 0; i++) a = args[i].evaluate(params);
			return a != 0 ? 1 : 0;
		case "or":
			for (int i = 1; i < args.length && a == 0; i++) a = args[i].evaluate(params);
			return a != 0 ? 1 : 0;
		}
		int b = args[1].evaluate(params);
		switch (op) {
		case "add": return a + b;
		case "sub": return a - b;
		case "mul": return a * b;
		case "div": return a / b;
		case "mod": return a % b;
		case "pow": return (int) Math.pow(a, b);
		case "min": return Math.min(a, b);
		case "max": return Math.max(a, b);
		case "eq": return a == b ? 1 : 0;
		case "ne": return a != b ? 1 : 0;
		case "lt": return a < b ? 1 : 0;
		case "le": return a <= b ? 1 : 0;
		case "gt": return a > b ? 1 : 0;
		case "ge": return a >= b ? 1 : 0;
		case "xor": return (a != 0) != (b != 0) ? 1 : 0;
		default: return (a != 0) == (b != 0) ? 1 : 0; // iff
		}
	}

	/** true when the expression holds; a division by zero makes it false */
	public boolean holds(int[] params) {
		try {
			return evaluate(params) != 0;
		} catch (ArithmeticException e) {
			return false;
		}
	}
}
