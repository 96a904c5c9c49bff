/*
 * Extends the hard colouring space with event moves that only rewrite timeslot assignments and
 * per-slot lists, leaving every cost array untouched, and with a feasibility check that asserts
 * the constraints directly.
 */
package localsearch.solvers.coloring;

import instance.TimetablingInstance;

public class ColoringSolutionSpace extends HardColoringSolutionSpace {

	public ColoringSolutionSpace(TimetablingInstance ins, int seed) {
		super(ins, seed);
	}

	// removes evt from its timeslot without updating any cost
	@Override
	public void softRemoveEvent(int evt) { 
		int e1t=timeslot[evt];
		timeslot[evt]=-1;	
		int pevt=-1;

		// The scan covers all R cells of the row; pevt stays -1 if evt is not found.
		// maintainListEvt receives that position before nbept shrinks.
		for (int i=0;i<R;i++) {
			if (listevts[e1t][i]==evt) {
				pevt=i;
				break;
			}
		}

		maintainListEvt( evt,  e1t,  pevt);
		nbept[e1t]--;	
	}
	
	/**
	 * No capacity check: if the slot already holds R events, the write at index nbept[ts] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void softAddEvent(int evt, int ts) { 
		timeslot[evt]=ts;
		listevts[ts][nbept[ts]]=evt;
		nbept[ts]++;
	}
	
	@Override
	public void fastSwapTimeSlot(int t1, int t2) {
		// The events are relabelled from the old rows first; only then are the row references
		// exchanged, with no copying.
		final int[] levtst1=listevts[t1];
		final int[] levtst2=listevts[t2];
		
		for (int i=0;i<nbept[t1];i++) {	
			int e=levtst1[i];
			timeslot[e]=t2;
		} 
		
		for (int i=0;i<nbept[t2];i++) {	
			int e=levtst2[i];
			timeslot[e]=t1;
		} 
		
		listevts[t1]=levtst2;
		listevts[t2]=levtst1;
		
		int nbept1=nbept[t1];
		nbept[t1]=nbept[t2];
		nbept[t2]=nbept1;
	}
	
	@Override
	public boolean assertFeasible() {
		int[] cardEvtsPerTimeslot=new int[T];
		for (int e=0;e<E;e++) {
			int et=timeslot[e];
			cardEvtsPerTimeslot[et]++;
			assert et!= -1;
			assert timeslotFeas[e][et]==0;
			// Each event's own cell is included, which is harmless because the diagonal of
			// conflicts is never set and stays 0.
			for (int r=0;r<nbept[et];r++) {
				int e2=listevts[et][r];
				if (e2!=-1)
					assert conflicts[e][e2]==0;
			}
			for (int i=0;i<greaterthan[e].length;i++) {
				assert timeslot[greaterthan[e][i]]<et;
			}
		}
		for (int i=0;i<T;i++) {
			assert nbept[i]==cardEvtsPerTimeslot[i];
		}
		
		for (int i=0;i<E;i++) {
			int eit=timeslot[i]; // place of event i
			boolean isInList=false;
			for (int j=0;j<nbept[eit] && ! isInList;j++) {
				if (listevts[eit][j]==i) {
					isInList=true;
				}
			}
			if  (!isInList) {
				System.out.println("evt "+i+" in "+eit);
			}
			assert isInList;
		}
		
		return true;
	}
	
}
