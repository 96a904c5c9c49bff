package cpmodel.heuristics;

import choco.AbstractConstraint;
import choco.ContradictionException;
import choco.integer.IntDomainVar;
import choco.integer.search.AbstractIntVarSelector;
import choco.mem.PartiallyStoredVector;
import choco.util.IntIterator;

import cpmodel.chocoext.IndexedIntVar;

public class WeightedDomOverDeg extends AbstractIntVarSelector {
	// donnees
	protected int nEvents;
	protected int nTimeslots;
	protected int nRooms;
	// time constraints' contention values
	public double[] timeContention;
	
	// vars : evenements
	protected IntDomainVar[] vars;
	
	// selector (dod, cod or con)
	protected int useContention;
	public WeightedDomOverDeg(){ }
	
	/**
	 * Extra neighbours per variable, counted in its degree beside its constraints.
	 */
	protected IntDomainVar[][] vargraph;
		
	/**
	 * Constructor.
	 */
	public WeightedDomOverDeg(IntDomainVar[] vs, int ne, int nt, int nr) {
		vars = vs;
		
		nEvents=ne;
		nTimeslots=nt;
		nRooms=nr;
		
		timeContention = new double[nTimeslots];
		
		vars = vs;
	}
	
	// graphe de voisinage des variables, pris en compte dans le degre
	
	public void initvgraph(){
		vargraph=new IntDomainVar[vars.length][];
	}
	
	public void setNbNeigbhours(int i,int nbN){
		vargraph[i]=new IntDomainVar[nbN];
	}
	
	public void addNeigbhours(int i, int j){
		int cpt;
		// Fills the first free slot on each side; the arrays must be sized with setNbNeigbhours,
		// or this runs past the end.
		for (cpt=0;vargraph[i][cpt]!=null;cpt++){	}
		vargraph[i][cpt]=vars[j];
		for (cpt=0;vargraph[j][cpt]!=null;cpt++){	}
		vargraph[j][cpt]=vars[i];
	}
	
	public int getGraphDegree(IntDomainVar v) {
		if(vargraph==null)
			return 0;
		int idx = ((IndexedIntVar)v).getIdx();
		return vargraph[idx].length;
	}
	
	public int getGraphDynDegree(IntDomainVar v){
		
		if(vargraph==null)
			return 0;
		int idx = ((IndexedIntVar)v).getIdx();
		int deg=0;
		for(int i=0;i<vargraph[idx].length;i++){
			if(!vargraph[idx][i].isInstantiated())
				deg++;
		}
		return deg;
	}
	
	
	public int getDynDeg(IntDomainVar v){
		int ddeg=0;
		
		PartiallyStoredVector cts = v.getConstraintVector();
		IntIterator it = cts.getIndexIterator();
		
		while(it.hasNext()){
			AbstractConstraint ct = (AbstractConstraint)v.getConstraint(it.next());
			if(!ct.isCompletelyInstantiated())
				ddeg++;
		}
		
		return ddeg+getGraphDynDegree(v);
	}
	
	public void updateContention(){
		for(int i=0;i<nTimeslots;i++){
			timeContention[i]=0;
		}
		for(int i=0;i<nEvents;i++){
			int dom = vars[i].getDomainSize(),vali;
			
			vali = vars[i].getInf();
			do{
				// Each free event spreads a total weight of 1 evenly over its possible timeslots;
				// a 4-value domain adds 0.25 to each slot.
				timeContention[vali-1]+=1.0/dom;
				vali = vars[i].getNextDomainValue(vali);
			}while(vali <= vars[i].getSup());
		}
	}
	
	/**
	 * Strategy Min(Dom)/Deg
	 *
	 * @return the best IntDomainVar
	 */
	public IntDomainVar dod() {
		int minDomain = nTimeslots+1, dom;
		int maxDegree = -1, deg;
		IntDomainVar v0 = null;
		
		// scan the variables
		for(IntDomainVar v : vars){
			if (!v.isInstantiated()) {
				dom = v.getDomainSize();
				
				// The -1 removes one constraint from the count of each variable.
				deg = v.getNbConstraints()+getGraphDegree(v)-1;
				
				// Cross-multiplied form of dom/deg < minDomain/maxDegree, which avoids division;
				// maxDegree=-1 makes the first free variable win.
				if( dom * maxDegree < minDomain * deg ){
					minDomain = dom;
					maxDegree = deg;
					v0 = v;
				}
			}
		}
		
		return v0;
	}
	
	public double getEventContention(IntDomainVar x){
		double ec=0;
		int vali;
		
		vali = x.getInf();
		do{
			// Sum of inverse slot contention; must follow updateContention, or a slot left at zero
			// gives infinity.
			ec+=1.0/timeContention[vali-1];
			vali = x.getNextDomainValue(vali);
		}while(vali <= x.getSup());
		
		return ec;
	}
	
	public IntDomainVar con(){
		// A sum of inverse contentions can exceed any slot count, so the first free event always wins.
		double minContention = Double.MAX_VALUE;
		double ec;
		IntDomainVar v0 = null;
		
		// scan the events
		for(int i=0;i<nEvents;i++){
			if (!vars[i].isInstantiated()) {
				
				ec = getEventContention(vars[i]);
				
				if( ec < minContention ){
					minContention = ec;
					v0 = vars[i];
				}
			}
		}
		
		return v0;
	}
	
	public IntDomainVar cod(){
		double minContention = nTimeslots+1;
		double ec;
		int maxDegree=0,deg;
		IntDomainVar v0 = null;
		
		// scan the events
		for(int i=0;i<nEvents;i++){
			if (!vars[i].isInstantiated()) {
				
				ec = getEventContention(vars[i]);
				
				deg = vars[i].getNbConstraints()+getGraphDegree(vars[i])-1;
				
				// Cross-multiplied contention/degree comparison; maxDegree=0 makes the first
				// variable with a positive degree win.
				if( ec*maxDegree < minContention*deg ){
					minContention = ec;
					maxDegree = deg;
					v0 = vars[i];
				}
			}
		}
		
		return v0;
	}
	
	/**
	 * Choose the heuristic: dod, cod or con
	 */
	public void setDod(){
		useContention=0;
	}
	public void setCod(){
		useContention=1;
	}
	public void setCon(){
		useContention=2;
	}
	
	/**
	 * Select the free IntVar according to the chosen heuristic
	 * (dod, cod or con).
	 *
	 * @return vi selected IntVar<br>
	 */
	public IntDomainVar selectIntVar() throws ContradictionException {
		IntDomainVar v0 = null;
		
		// con, cod and MyValueSelector's contention order read timeContention, so it is
		// recomputed on every selection.
		updateContention();
		if(useContention==2) {
			v0 = con();
		} else if(useContention==1) {
			v0 = cod();
		} else {
			v0= dod();
		}
		
		return v0;
	}
}
