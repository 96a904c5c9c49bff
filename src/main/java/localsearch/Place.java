package localsearch;

public class Place {

	public int t;
	
	public int r;
	
	public Place(int t,int r) {
		this.t = t;
		this.r = r;
	}
	
	public String toString() {
		return "("+t+","+r+")";
	}
	
	/**
	 * Casts without a type check, so comparing with a non-Place throws.
	 */
	public boolean equals(Object p) {
		return t == ((Place)p).t && r == ((Place)p).r;
	}

	public int hashCode() {
		return 31 * t + r;
	}
}
