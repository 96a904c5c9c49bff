/* Stand-in for Choco 1.x: the complement of a binary relation (opposite of an extension constraint). */
package choco.integer.constraints.extension;

class NegatedRelation implements BinRelation {
	private final BinRelation r;

	NegatedRelation(BinRelation r) { this.r = r; }

	public boolean isConsistent(int x, int y) { return !r.isConsistent(x, y); }
}
