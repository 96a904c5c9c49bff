/*
 * Loads the numbers of teams, boats and periods plus team sizes and boat capacities from an
 * instance file. It then models, for each team and period, which boat it visits, both as a boat
 * number and as 0/1 membership variables linked by channeling. The constraints stop any team from
 * visiting a boat twice, allow two teams to share a boat at most once, and keep each boat's total
 * team size within its capacity. Teams of equal size are also ordered. buildModel keeps its
 * variable arrays local, so printSol needs them passed in.
 */
package galneren.test.advanced;

import choco.AbstractProblem;
import choco.integer.IntDomainVar;
import choco.integer.IntVar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import galneren.test.FileTestCase;

public class ProgressiveParty extends FileTestCase {

	/**
	 * These defaults only hold until loadInstance overwrites them at the start of buildModel.
	 */
	protected int nEq = 42;

	protected int nHBoat = 12;

	protected int nbPeriod = 6;

	/**
	 * tsizes is indexed by team and bsizes by boat.
	 */
	protected int[] bsizes, tsizes;


	protected void tearDown() throws Exception {
		bsizes = null;
		tsizes = null;
	}

	protected void setUp() throws Exception {
		DIRECTORY = "ProgressiveParty";
	}


	/**
	 * File layout: three lines holding the team, boat and period counts, then a line of team sizes
	 * and a line of boat capacities. IOException is printed and swallowed; the reader is closed
	 * either way.
	 */
	public void loadInstance(){
		try(BufferedReader br = new BufferedReader(new FileReader(currentInstance))){

			nEq = Integer.parseInt(br.readLine());
			nHBoat = Integer.parseInt(br.readLine());
			nbPeriod = Integer.parseInt(br.readLine());

			tsizes = new int[nEq];
			bsizes = new int[nHBoat];

			StringTokenizer dims = new StringTokenizer(br.readLine(), " ", false);
			for(int i=0; i<nEq; i++){
				tsizes[i] = Integer.parseInt(dims.nextToken());
			}

			dims = new StringTokenizer(br.readLine(), " ", false);
			for(int i=0; i<nHBoat; i++){
				bsizes[i] = Integer.parseInt(dims.nextToken());
			}

		}
		catch(IOException e){
			e.printStackTrace();
		}
	}

	public void buildModel(AbstractProblem s) {

		loadInstance();

		IntDomainVar[][] eqVisits = new IntDomainVar[nEq][nbPeriod];

		IntDomainVar[][][] bxPeriodEQ = new IntDomainVar[nHBoat][nbPeriod][nEq];

		for (int i = 0; i<nEq; i++){
			for (int x=0; x<nbPeriod; x++) {
				// Boat numbers here run from 1 to nHBoat, while the first index of bxPeriodEQ is
				// 0-based; the channeling below adds 1 to bridge them.
				eqVisits[i][x] = s.makeEnumIntVar("e"+i+"-"+x, 1, nHBoat);
			}
		}

		for (int i = 0; i<nHBoat; i++)
			for (int p=0; p<nbPeriod; p++)
				for (int j = 0; j<nEq; j++){
					bxPeriodEQ[i][p][j] = s.makeEnumIntVar("x"+i+"-"+p+"-"+j, 0, 1);
		}

		// Pairwise disequality over the periods of one team; it requires nbPeriod <= nHBoat to be
		// satisfiable.
		for(int i=0; i<nEq; i++){
			for(int x=0; x<eqVisits[i].length; x++)
				for(int x2=x+1; x2<eqVisits[i].length; x2++)
					s.post(s.neq(eqVisits[i][x], eqVisits[i][x2]));
		}

		// 2 équipes ne vont pas deux fois sur le même bateau
 		IntDomainVar[][][] teamsDist = new IntDomainVar[nEq][nEq][nbPeriod];
 		for (int i=0; i<nEq; i++) {
 			for (int i2=i+1; i2<nEq; i2++) {
 				for (int k=0; k<nbPeriod; k++) {
 					// The range -nHBoat..nHBoat covers any difference of two boat numbers; 0 means
 					// the pair is on the same boat that period. Only pairs i < i2 are filled.
 					teamsDist[i][i2][k] = s.makeEnumIntVar("delta_ij", -nHBoat, nHBoat);
 					s.post(s.eq(s.minus(eqVisits[i][k], eqVisits[i2][k]), teamsDist[i][i2][k]));
 				}
 			}
 		}

 		IntVar occ = s.makeConstantIntVar("vocc",1);
 		for (int i=0; i<nEq; i++) {
 			for (int i2=i+1; i2<nEq; i2++) {
 				// Caps at occ = 1 the number of periods where the difference is 0; e.g.
 				// differences 0, 2, 0 would violate it.
 				s.post(s.occurenceMax(teamsDist[i][i2], 0, occ));
 			}
 		}

		// Respect de la taille du bateau
 		IntDomainVar[][] b_eqVisits = new IntDomainVar[nHBoat][nbPeriod];
		for(int i=0; i<nHBoat; i++){
			for (int x=0; x<nbPeriod; x++) {

					// The domain 0..bsizes[i] is what enforces the capacity of boat i.
					b_eqVisits[i][x] = s.makeEnumIntVar("b"+(i+1)+"Capa-"+x, 0, bsizes[i]);

					// Team sizes times 0/1 membership give the load, e.g. sizes 2, 4, 3 with
					// membership 1, 0, 1 give 5.
					s.post(s.eq(s.scalar(tsizes, bxPeriodEQ[i][x]), b_eqVisits[i][x]));

			}
		}

		// Les invariants de Channeling
 		for (int i=0; i<nEq; i++)
 			for (int x=0; x<nbPeriod; x++)
 				for (int b=0; b<nHBoat; b++)
 					s.post(s.boolChanneling(bxPeriodEQ[b][x][i], eqVisits[i][x], b+1));

 		// Symétrie : équipes de même taille
 		for (int i=0; i<nEq; i++) {
 			// Every pair of teams of the same size is ordered by its first-period boat.
 			for (int i2=i+1; i2<nEq; i2++) {
 				// Equal sizes make the two teams interchangeable, so ordering their first-period
 				// boats drops solutions that differ only by swapping them.
 				if (tsizes[i]==tsizes[i2])
 					s.post(s.leq(eqVisits[i][0], eqVisits[i2][0]));
 			}
 		}

 	}

	/**
	 * All arrays must be instantiated; boat numbers from eqVisits are 1-based, hence the boat-1
	 * indexing.
	 */
	public void printSol(IntDomainVar[][] eqVisits, IntDomainVar[][][] bxPeriodEQ, IntDomainVar[][] bx_eqVisits) {
		for (int period=0; period<nbPeriod; period++) {
			System.out.println("Period "+period);
			for (int b = 1; b<=nHBoat; b++) {
				// Boats with zero load in a period are not printed.
				if (bx_eqVisits[b-1][period].getVal() > 0) {
					System.out.print("Bateau "+b+" "+bx_eqVisits[b-1][period].getVal()+"/"+bsizes[b-1]+" : ");
					for (int j=0; j < nEq; j++)
						if (bxPeriodEQ[b-1][period][j].isInstantiatedTo(1))
							System.out.print(j+",");
					System.out.println("");
				}
			}
		}
		for (int i=0; i<nEq; i++) {
			System.out.print("Equipe "+i+" : ");
			for (int period=0; period<nbPeriod; period++) {
				int boat = eqVisits[i][period].getVal();
				System.out.print(" P"+period+"[ ");
				for (int j=0; j < nEq; j++)
					if (i != j && bxPeriodEQ[boat-1][period][j].isInstantiatedTo(1))
						System.out.print(j+" ");
				System.out.print("]");
			}
			System.out.println("");
		}
	}

}
