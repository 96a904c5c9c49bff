/* Stand-in for Choco 1.x: a linear expression sum coeffs[i]*vars[i] + cste, as built by plus/minus/scalar/sum. */
package choco.integer;

import java.util.ArrayList;

public class LinearExp implements IntExp {
    public final IntDomainVar[] vars;
    public final int[] coeffs;
    public final int cste;

    public LinearExp(IntDomainVar[] vars, int[] coeffs, int cste) {
        // merge repeated variables and drop zero coefficients
        ArrayList<IntDomainVar> vs = new ArrayList<IntDomainVar>();
        ArrayList<Integer> cs = new ArrayList<Integer>();
        for (int i = 0; i < vars.length; i++) {
            int k = vs.indexOf(vars[i]);
            if (k >= 0) cs.set(k, cs.get(k) + coeffs[i]);
            else {
                vs.add(vars[i]);
                cs.add(coeffs[i]);
            }
        }
        for (int k = vs.size() - 1; k >= 0; k--) {
            if (cs.get(k) == 0) {
                vs.remove(k);
                cs.remove(k);
            }
        }
        this.vars = vs.toArray(new IntDomainVar[vs.size()]);
        this.coeffs = new int[cs.size()];
        for (int k = 0; k < cs.size(); k++) this.coeffs[k] = cs.get(k);
        this.cste = cste;
    }

    /** e as a linear expression */
    public static LinearExp of(IntExp e) {
        if (e instanceof LinearExp) return (LinearExp) e;
        if (e instanceof IntDomainVar) return new LinearExp(new IntDomainVar[] {(IntDomainVar) e}, new int[] {1}, 0);
        throw new IllegalArgumentException("not an integer expression: " + e);
    }

    /** a*x + b*y */
    public static LinearExp combine(int a, IntExp x, int b, IntExp y) {
        LinearExp lx = of(x), ly = of(y);
        IntDomainVar[] vs = new IntDomainVar[lx.vars.length + ly.vars.length];
        int[] cs = new int[vs.length];
        for (int i = 0; i < lx.vars.length; i++) {
            vs[i] = lx.vars[i];
            cs[i] = a * lx.coeffs[i];
        }
        for (int i = 0; i < ly.vars.length; i++) {
            vs[lx.vars.length + i] = ly.vars[i];
            cs[lx.vars.length + i] = b * ly.coeffs[i];
        }
        return new LinearExp(vs, cs, a * lx.cste + b * ly.cste);
    }

    public LinearExp plus(int c) { return new LinearExp(vars, coeffs, cste + c); }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < vars.length; i++) sb.append(i > 0 ? " + " : "").append(coeffs[i]).append("*").append(vars[i].pretty());
        return sb.append(" + ").append(cste).toString();
    }
}
