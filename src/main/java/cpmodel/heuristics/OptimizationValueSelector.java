/*
 * Picks a timeslot for an event by summing three costs per domain value: the student count for
 * slots that are multiples of 9, the consecutive-constraint penalty, and the impact score. It
 * returns the cheapest value, with ties going to the smaller value.
 */
package cpmodel.heuristics;

import choco.integer.IntDomainVar;
import choco.integer.search.ValSelector;

import cpmodel.constraints.ConsecutiveConstraint;

import instance.TimetablingInstance;

import galneren.impact.ImpactStrategie;
import galneren.impact.impactMAC.IBSIntVarImpl;

public class OptimizationValueSelector implements ValSelector {
	
	protected ConsecutiveConstraint conscons;
	public IntDomainVar[] evts;
	public TimetablingInstance ins;
	protected ImpactStrategie ibs;
	
	public OptimizationValueSelector(TimetablingInstance ins, IntDomainVar[] evts, ConsecutiveConstraint cc, ImpactStrategie ibs){
		conscons = cc;
		this.evts=evts;
		this.ins = ins;
		this.ibs=ibs;
		
	}
	
	///// COSTS /////
	// Timeslot limit
	protected int lastTimeslotCost(int evt, int tst){
		int cost = 0;
		// For example tst 9 or 18 adds the event's student count; tst 10 adds nothing.
		if(tst%9==0)
			cost+=ins.getNbStudentInEvent(evt);
		
		return cost;
	}
	
	// Consecutive constraint: tst is a 1-based value, the constraint counts slots from 0
	protected int consecutiveCost(int evt, int tst){
		return conscons.getPenalty(evt, tst-1);
	}
	
	public int getBestVal(IntDomainVar x){
		// The variable must be an IBSIntVarImpl; its index is the event number used by both cost
		// functions.
		int evt=((IBSIntVarImpl)x).getIndex();
		int bestval = x.getInf(),vali;
		double bestcost=Integer.MAX_VALUE;
		double cost;
		
		vali=bestval;
		// An instantiated variable returns its inf, which is its value.
		if(!x.isInstantiated()){
			do{
				cost=lastTimeslotCost(evt,vali)
				+consecutiveCost(evt,vali)
				+ibs.getImpactVal(x, vali);
				
				if(cost<bestcost){
					bestcost=cost;
					bestval=vali;
				}
				vali=x.getNextDomainValue(vali);
			}while(vali<=x.getSup());
		}
		return bestval ;
	}
	
	
}
