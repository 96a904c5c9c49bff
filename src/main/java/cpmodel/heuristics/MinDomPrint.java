/*
 * Chooses the next branching variable by smallest domain and prints trace output. With type 1 it
 * first prints, for each timeslot, the events already fixed there and the events whose domain
 * still contains it; it then logs the chosen variable. Domain values are 1-based timeslots.
 */
package cpmodel.heuristics;

import choco.Problem;
import choco.integer.IntDomainVar;
import choco.integer.search.AbstractIntVarSelector;

public class MinDomPrint extends AbstractIntVarSelector{
	protected IntDomainVar[] vars;		
	
	// rappel des args
	protected int nHours; 
	protected int nDays; 
	protected int nEvents; 
	protected int nRooms;
	
	protected int type;
	
	protected int[][] lbEvents;
	protected int[][] ubEvents;
	
	// constructeurs
	public MinDomPrint(IntDomainVar[] vars){
		// Leaves type at 0, so no table is printed and the two arrays stay null.
		this.vars=vars;
	}
	
	public MinDomPrint(Problem pb,IntDomainVar[] vars,int nh, int nd, int ne, int nr, int t){
		nHours=nh;
		nDays=nd;
		nEvents=ne;
		nRooms=nr;
		type=t;
		// One row per timeslot (nHours*nDays), one column per event.
		lbEvents = new int[nHours*nDays][nEvents];
		ubEvents = new int[nHours*nDays][nEvents];
		this.vars=vars;
	}
	
	// methodes
	public IntDomainVar selectIntVar(){
		if(type == 1){
			System.out.println(nDays + " " + nHours);
			for (int i=0; i < nHours*nDays; ++i) {
				for (int j=0; j < nEvents; ++j) {
					lbEvents[i][j]=0;
					ubEvents[i][j]=0;
				}
			}
			
			for (int j=0; j < nEvents; ++j) {
				IntDomainVar v = vars[j];
				if(!v.isInstantiated()){
					int vali, vnxt=v.getInf();
					// Visits each domain value from inf up to sup, marking the event as still
					// possible in that slot.
					do{
						vali=vnxt;
						ubEvents[vali-1][j]=1;
						vnxt = v.getNextDomainValue(vali);
					}while(vali!=v.getSup());
				} else {
					lbEvents[v.getVal()-1][j]=1;
					ubEvents[v.getVal()-1][j]=1;
				}
				
			}
			
			for (int i=0; i < nHours*nDays; ++i) {
				System.out.print("{");
				
				for (int j=0; j < nEvents; ++j)
					if(lbEvents[i][j]==1)
						System.out.print(" " + (j+1));
				
				System.out.print(" } < T" + i + " < {");
				for (int j=0; j < nEvents; ++j)
					if(ubEvents[i][j]==1)
						System.out.print(" "+ (j+1));
				
				System.out.println(" }");
			}
		}

		
		
		// Starts above any domain size; the strict < keeps the earliest variable on ties.
		int val, minValue = 2*1024*1024*1024-2;
		IntDomainVar v0=null;
		for (IntDomainVar v : vars) {
			if (!v.isInstantiated()) {
				val = v.getDomainSize();
				if ( val < minValue ) {
					minValue = val;
					v0 = v;
				}
			}
		}
		// toutes les variables sont instanciees : rien a afficher
		if (v0 != null) {
			int theval=v0.getInf()-1;
			System.out.println("T"+theval+ " += " + v0+"\n");
		}
		// null once all variables are instantiated.
		return v0;
	}
	
	
}
