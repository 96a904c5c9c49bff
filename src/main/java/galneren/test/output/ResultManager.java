/*
 * Collects solver result records per problem and strategy, then writes summary text reports from
 * them. Records arrive through addResult, either directly or from parseResults, which reads
 * space-separated lines from plainres.txt; each record is echoed to the writer opened by the
 * constructor and stored in a ResultProblem under its problem name. The print methods walk those
 * problems, build lists of solved instances with buildListOfSolvedInstances, and write counts plus
 * average, median, maximum and minimum rows. They do this through the shared fileRes writer, which
 * each print method opens, fills and closes in turn. gatherResults can merge problems whose names
 * share a prefix before printing.
 */
package galneren.test.output;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class ResultManager {

	/**
	 * Problem name to its per-strategy results; every query and report method reads from this
	 * table.
	 */
	protected Hashtable<String, ResultProblem>  results;
	/**
	 * Report writer shared by the print methods and the printStatOnResults helpers, so those
	 * helpers only work while a print method has it open.
	 */
	protected BufferedWriter fileRes;
	/**
	 * Receives one line per record passed to addResult; stays null if the constructor fails to
	 * open it, and writePlainResults then dereferences null.
	 */
	protected BufferedWriter plainresult;

	/**
	 * Used as a set: key and value are the same strategy name, giving every strategy ever added
	 * through addResult, whatever its problem.
	 */
	protected HashMap<String,String> allStrategies;
	
	/** Liste des stratégies employees pour le tableau finale */
	public String stlist[] = { 					
			"Mindom",
			"DomOverDynDeg",
			"Impact()",
			"Impact(init)",
			"Impact(rest)",
			"Impact(init,rest)",				
			"DomOverWDeg",
			"DomOverWDeg(init)",
			"DomOverWDeg(rest)",
			"DomOverWDeg(init,rest)",		 		
			"(MinDVar,MaxDVal)",	
			"((MinDC,MinDVar),MaxDVal)",
			"(MaxDVar,MinDVal)",
			"(MinDVar,Increasing)",
			"Bin(MinDVar,MaxDVal)", 
			"((MinDom>MinDVar),MaxDVal)",
			"((MinDom>MinDVar),Increasing)",					
			
	}; 
	
	
	/**
	 * Opening the writer in the constructor truncates that file, so passing plainres.txt here
	 * would empty the file parseResults later reads.
	 */
	public ResultManager(String plainres) {
		this.results = new Hashtable<String, ResultProblem>();
		this.allStrategies = new HashMap<String,String>();
		
		try {
			plainresult = new BufferedWriter(new FileWriter(plainres));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Precondition: prob must be a key of results, otherwise the lookup yields null and the call
	 * throws; an unknown strat is fine and yields an empty iterator.
	 */
	public Iterator getResIterator(String prob, String strat) {
		ResultProblem resprob = this.results.get(prob);
		return resprob.getResIterator(strat);
	}

	/**
	 * Unlike getResIterator, an unknown problem is tolerated and counts as zero instances.
	 */
	public int getNbInstance(String prob, String strat) {
		if (this.results.containsKey(prob))
			return this.results.get(prob).getNbInstance(strat);
		else
			return 0;
	}

	/**
	 * Sums the recorded instances of strat over every problem, solved or not; used as the
	 * denominator of the success ratio in printSynthese1.
	 */
	public int getNbInstance(String strat) {

		int nbinst = 0;
		Enumeration  enumKey = this.results.keys();
		String key;
		while(enumKey.hasMoreElements()) {
			key = (String) enumKey.nextElement();
			nbinst = nbinst + this.getNbInstance(key, strat);
		}
		return nbinst;

	}

	public int getNbInstanceFeas(String prob, String strat) {

		int nbfeas = 0;

		Iterator iter = this.getResIterator(prob, strat);
		ResultInstance resinst;
		while (iter.hasNext()) {
			resinst = (ResultInstance) iter.next();
			// Reads the isFeas field directly, while buildListOfSolvedInstances asks isFeasible(),
			// so the two feasible counts agree only if those stay consistent.
			if (resinst.isSolved() && resinst.isFeas)
				nbfeas++;
		}
		return nbfeas;

	}

	/**
	 * fonction qui ordonne dans l odre croissant une liste de résultats
	 * 
	 * @param list :
	 *            la liste (de ResultInstance) a ordonner
	 * @param crit :
	 *            l'indice du critere selon lequel on veut trier la liste
	 */
	public void sortResult(LinkedList<ResultInstance> list, int crit) {

		// Sorts the caller's list in place, so its order changes for everyone holding that list.
		Collections.sort(list, new ResultComparator(crit));

	}

	
	/**
	 * Flushes after every line so each record reaches the file even if the run stops before the
	 * end.
	 */
	public void writePlainResults(String prob,String strat,ResultInstance resinst) {
		
		try {
			plainresult.write(prob+" "+resinst.pretty(strat));
			plainresult.newLine();
			plainresult.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The record is written to the plain file before it is stored, so every parsed or added result
	 * also appears there.
	 */
	public void addResult(String prob, String strat, ResultInstance resinst) {

		this.writePlainResults(prob,strat,resinst);
		
		if (! this.allStrategies.containsKey(strat))
			this.allStrategies.put(strat, strat);
		
		
		// Creates the problem entry the first time its name is seen; later records with the same
		// name append to it.
		ResultProblem resprob;
		if (this.results.containsKey(prob))
			resprob = this.results.get(prob);
		else {
			resprob = new ResultProblem(prob);
			this.results.put(prob, resprob);
		}

		resprob.addInstance(strat, resinst);

	}

	/***
	 * rassemble tous les résultats des différentes instances de même famille
	 * 
	 * @param problem
	 */
	public void gatherResults(String problem) {
		// The merged entry is stored only after gathering, because storing it first would make its
		// own key match the prefix and merge it into itself.
		ResultProblem restot = new ResultProblem(problem);
		

		this.gatherResults(restot, problem);

		this.results.put(problem, restot);

	}

	/**
	 * Gather results from different alias of a problem
	 * @param problem String
	 * @param alias list of String
	 */
	public void gatherResults(String problem,List<String> alias) {
		
		ResultProblem restot = new ResultProblem(problem);
		
		// Each alias is matched as a prefix and removed, so all matching entries end up in one
		// ResultProblem stored under problem.
		for(String alia : alias)
			this.gatherResults(restot, alia);
		
		this.results.put(problem, restot);

	}	
	
	
	
	/**
	 * Rassemble les résultat pour tout les problèmes de nom problem
	 * 
	 * @param restot
	 * @param problem
	 */
	public void gatherResults(ResultProblem restot, String problem) {

		Enumeration e = this.results.keys();
		String key;

		ResultProblem resprob;
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			// Plain prefix match: for problem "queens", the keys "queens", "queens-8" and
			// "queensX" all match, while "queen" does not.
			if (key.length() >= problem.length()
					&& key.substring(0, problem.length()).equals(problem)) {
				resprob = this.results.get(key);
				// Appends this entry's lists to restot; the matching entry itself is then dropped
				// from results.
				resprob.gatherTo(restot);
				this.results.remove(key);
			}
		}

	}

	/**
	 * Récupère une liste de résultats résolus correspondant a
	 * 
	 * @param feas : feas = true si on ne veut que les faisables, feas=false si
	 *            on ne veut que les infaisables feas = null si ce critere n'est
	 *            pas pris en compte
	 * @param nameProb :
	 *            le nom du problème
	 * @param strat :
	 *            la stratégie
	 */
	public LinkedList<ResultInstance> buildListOfSolvedInstances(Boolean feas,String nameProb,String strat) {

		LinkedList<ResultInstance> result = new LinkedList<ResultInstance>();

		Iterator iterProb = this.getResIterator(nameProb, strat);
		ResultInstance resinst;
		while (iterProb.hasNext()) {
			resinst = (ResultInstance) iterProb.next();
			// A null filter keeps every solved instance; TRUE keeps solved feasible ones and FALSE
			// solved infeasible ones, in stored order.
			if (feas == null) {
				if (resinst.isSolved())
					result.addLast(resinst);
			} else {
				if (resinst.isSolved() && resinst.isFeasible() == feas.booleanValue())
					result.addLast(resinst);
			}
		}

		return result;

	}

	/**
	 * Concatenates, problem by problem, every solved instance of strat regardless of feasibility;
	 * keys come from results itself, so the precondition of getResIterator holds.
	 */
	public LinkedList<ResultInstance> buildListOfSolvedInstances(String strat) {

		LinkedList<ResultInstance> result = new LinkedList<ResultInstance>();
		String keyprob;
		Enumeration enumKey = this.results.keys();
		while(enumKey.hasMoreElements()) {
			keyprob = (String) enumKey.nextElement();
			result.addAll(buildListOfSolvedInstances(null, keyprob, strat));
		}
		return result;

	}

	/**
	 * Effectue la moyenne de tout les resultats d'une liste
	 * 
	 * @param list :
	 *            la list des resultats a moyenner
	 * @return
	 */
	public ResultInstance computeAverageData(LinkedList<ResultInstance> list) {

		// The result starts empty, each element is accumulated with addResult, then everything is
		// divided by the count; printStatOnResults only calls this with a non-empty list, so the
		// count is never zero.
		ResultInstance result = new ResultInstance("  Average");
		Iterator iter = list.iterator();
		ResultInstance resinfo;
		while (iter.hasNext()) {
			resinfo = (ResultInstance) iter.next();
			result.addResult(resinfo);
		}
		result.divideResult(list.size());
		return result;

	}

	/**
	 * recupère les résultats maximum d'une liste de résultats un seul objet
	 * ResultInstance est crée regroupant chaque critere maximum obtenu par une
	 * problème de la liste.
	 * 
	 * @param list
	 * @return
	 */
	public ResultInstance computeMaximumData(LinkedList<ResultInstance> list) {

		// Starts from a freshly built instance and folds each element in with maxResult, with no
		// seeding from the list.
		ResultInstance result = new ResultInstance("  Maximum");
		Iterator iter = list.iterator();
		ResultInstance resinfo;
		while (iter.hasNext()) {
			resinfo = (ResultInstance) iter.next();
			result.maxResult(resinfo);
		}
		return result;

	}

	/**
	 * recupère les résultats minimum d'une liste de résultats un seul objet
	 * ResultInstance est crée regroupant chaque critere minimum obtenu par une
	 * problème de la liste.
	 * 
	 * @param list
	 * @return
	 */
	public ResultInstance computeMinimumData(LinkedList<ResultInstance> list) {

		ResultInstance result = new ResultInstance("  Minimum");
		Iterator iter = list.iterator();
		ResultInstance resinfo;
		// Seeds with the first element's values so the minimum comes from real data instead of the
		// fresh instance; an empty list leaves the fresh instance unchanged.
		if (iter.hasNext()) {
			resinfo = (ResultInstance) iter.next();
			result.setResult(resinfo);
		}

		while (iter.hasNext()) {
			resinfo = (ResultInstance) iter.next();
			result.minResult(resinfo);
		}
		return result;

	}

	/**
	 * recupère les résultats médians d'une liste de résultats un seul objet
	 * ResultInstance est crée regroupant la mediane de chacun des criteres du
	 * ResultInstance.
	 * 
	 * @param list
	 * @return
	 */
	public ResultInstance computeMedianData(LinkedList<ResultInstance> list) {

		// Sorts the shared list once per criterion 1 to 5 and reads the middle, so the caller's
		// list is left ordered by criterion 5.
		ResultInstance result = new ResultInstance("  Median ");
		if (list.size() > 1) {
			for (int i = 1; i <= 5; i++) {

				this.sortResult(list, i);

				int size = list.size();

				// Odd size 5 takes index 2; even size 4 averages indices 1 and 2, e.g. values 3
				// and 7 give 5.
				if (size % 2 == 1) {
					result.setCriteria(i, list.get(size / 2).getCriteria(i));
				} else {
					double m1 = list.get(size / 2 - 1)
							.getCriteria(i);
					double m2 = list.get(size / 2)
							.getCriteria(i);
					result.setCriteria(i, (m1 + m2) / 2);
				}
			}
		} else {
			// With zero or one element no median is computed and every criterion is set to -1,
			// even when the single element has values.
			result.setAll(-1);
		}
		return result;

	}

	/**
	 * Writes resultatsParProblem.txt: per problem and strategy, a header padded with '*' to 50
	 * characters, then three blocks with their stats: solved over all instances, solved feasible
	 * over solved, solved infeasible over solved.
	 */
	public void printResultsByProblem() {

		try {
			fileRes = new BufferedWriter(new FileWriter(new File(
					"resultatsParProblem.txt")));

			fileRes.write("-------------------------");
			fileRes.newLine();

			fileRes.write("Results given by problem ");
			fileRes.newLine();

			fileRes.write("InstName Tps Nodes Restart NodesLR TpsInit");
			fileRes.newLine();

			ResultProblem resprob;
			String keyprob;
			for (Iterator iterator = this.results.values().iterator(); iterator.hasNext();) {
				resprob = (ResultProblem) iterator.next();
				Enumeration enumStrat = resprob.strategies.keys();
				while (enumStrat.hasMoreElements()) {
					String strat = (String) enumStrat.nextElement();
					keyprob = resprob.keyname;


					String lineToWrite;

					lineToWrite = keyprob + " " + strat + " ";
					fileRes.write(ResultManager.completeWith(lineToWrite, "*", 50));
					fileRes.newLine();

					// Problem keys come from results itself, so buildListOfSolvedInstances never
					// meets an unknown problem here.
					LinkedList list = this.buildListOfSolvedInstances(null, keyprob, strat);
					fileRes.write("  Succes " + list.size() + " / "
							+ this.getNbInstance(keyprob, strat));
					fileRes.newLine();
					this.printStatOnResults(list);

					list = this.buildListOfSolvedInstances(new Boolean(true), keyprob, strat);
					fileRes.write("  NbFeas " + list.size() + " / "
							+ this.buildListOfSolvedInstances(null, keyprob, strat).size());
					fileRes.newLine();
					this.printStatOnResults(list);

					list = this.buildListOfSolvedInstances(new Boolean(false), keyprob, strat);
					fileRes.write("  NbInFeas " + list.size() + " / "
							+ this.buildListOfSolvedInstances(null, keyprob, strat).size());
					fileRes.newLine();
					this.printStatOnResults(list);

				}
			}
			

			fileRes.write("-------------------------");
			fileRes.flush();
			fileRes.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Writes nothing for an empty list; otherwise four rows in the order average, median, maximum,
	 * minimum, all to fileRes, which must already be open.
	 */
	public void printStatOnResults(LinkedList<ResultInstance> list) throws IOException {

		if (list.size() > 0) {
			ResultInstance tmpinst = this.computeAverageData(list);
			tmpinst.printResults(fileRes);

			// The median step reorders list, which does not change the maximum and minimum
			// computed next.
			tmpinst = this.computeMedianData(list);
			tmpinst.printResults(fileRes);

			tmpinst = this.computeMaximumData(list);
			tmpinst.printResults(fileRes);

			tmpinst = this.computeMinimumData(list);
			tmpinst.printResults(fileRes);
		}

	}

	/**
	 * Writes synthese1.txt: one block per strategy across all problems; only strategies recorded
	 * through addResult appear, and the ratio is solved instances over all recorded instances of
	 * that strategy.
	 */
	public void printSynthese1() {

		try {

			fileRes = new BufferedWriter(new FileWriter(new File("synthese1.txt")));

			fileRes.write("---------------------------------------------------------------------");
			fileRes.newLine();

			fileRes.write("Results given by strategy (average, median, min, max) for all problem");
			fileRes.newLine();

			fileRes.write("Tps Nodes Restart NodesLR TpsInit");
			fileRes.newLine();

			String strat;


			for (Iterator iterator = allStrategies.values().iterator(); iterator
					.hasNext();){

				strat = (String) iterator.next();
				fileRes.write(ResultManager.completeWith(strat + " ", "*", 50));
				fileRes.newLine();

				LinkedList list = this.buildListOfSolvedInstances(strat);
				fileRes.write("  Succes " + list.size() + " / "
						+ this.getNbInstance(strat));
				fileRes.newLine();
				this.printStatOnResults(list);



			}


			fileRes
			.write("---------------------------------------------------------------------");

			fileRes.flush();
			fileRes.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Writes synthese2.txt: for each problem, a '*'-padded header then one line per strategy
	 * present in that problem with solved/total and feasible/solved counts.
	 */
	public void printSynthese2() {
		try {

			fileRes = new BufferedWriter(new FileWriter(new File("synthese2.txt")));

			fileRes.write("-------------------------");
			fileRes.newLine();


			ResultProblem resprob;

			for (Iterator iterator = this.results.values().iterator(); iterator.hasNext();) {
				resprob = (ResultProblem) iterator.next();
				Enumeration enumStrat = resprob.strategies.keys();
				fileRes.write(ResultManager.completeWith(resprob.keyname, "*", 70));
				fileRes.newLine();
				while (enumStrat.hasMoreElements()) {
					String strat = (String) enumStrat.nextElement();
					String keyprob = resprob.keyname;

					// The strategy label is padded with spaces to 30 characters so the counts line
					// up.
					fileRes.write(ResultManager.completeWith(strat + ":", " ", 30));

					LinkedList list = this.buildListOfSolvedInstances(null, keyprob, strat);
					fileRes.write("  Succes " + list.size() + " / "
							+ this.getNbInstance(keyprob, strat));

					fileRes.write("  NbFeas "
							+ this.getNbInstanceFeas(keyprob, strat) + " / "
							+ list.size());

					fileRes.newLine();
				}
			}


			fileRes.write("-------------------------");
			fileRes.flush();
			fileRes.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * complète la chaine passée en parametre par la chaine chaine a droite,
	 * jusqu'a atteindre une longueur len
	 * 
	 * @param str
	 * @param chaine
	 * @param len
	 * @return
	 */
	public static String completeWith(String str, String chaine, int len) {
		// Appends chaine (len - original length) times; a string already len long or longer is
		// returned unchanged, and a multi-character chaine can overshoot len.
		int strLen = str.length();
		// Example: ("ab ", "*", 6) appends three stars, giving "ab ***".
		for (int i = 0; i < len - strLen; i++)
			str = str + chaine;
		return str;
	}

	/**
	 * Writes synthese2Xls.txt with the fixed stlist instead of the strategies present, so a listed
	 * strategy missing from a problem prints "0 0", and unlisted strategies are not written.
	 */
	public void printSynthese2Xls() {
		try {

			fileRes = new BufferedWriter(new FileWriter(new File("synthese2Xls.txt")));

			fileRes.write("-------------------------");
			fileRes.newLine();
			int k;


			ResultProblem resprob;
			String nameProb;
			for (Iterator iterator = this.results.values().iterator(); iterator.hasNext();) {
				resprob = (ResultProblem) iterator.next();
				nameProb = resprob.keyname;

				fileRes.write(ResultManager.completeWith(nameProb, "*", 70));

				fileRes.newLine();
				for (k = 0; k < this.stlist.length; k++) {
					String strat = this.stlist[k];


					LinkedList list = this.buildListOfSolvedInstances(null, nameProb, strat);

					fileRes.write(strat + " " + " - " + list.size() + " "
							+ this.getNbInstance(nameProb, strat));

					fileRes.newLine();
				}
			}

			fileRes.write("-------------------------");
			fileRes.flush();
			fileRes.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Writes resultatsXls.txt: per problem, one feasible section then one infeasible section, each
	 * with a row for every stlist strategy in stlist order.
	 */
	public void printResultsByProblemForExcel() {

		try {
			fileRes = new BufferedWriter(new FileWriter(new File(
					"resultatsXls.txt")));

			fileRes.write("-------------------------");
			fileRes.newLine();

			fileRes.write("Results given by problem ");
			fileRes.newLine();

			fileRes.write("InstName Tps Nodes Restart NodesLR TpsInit");
			fileRes.newLine();							           

			int k;


			ResultProblem resprob;
			String nameProb;
			String lineToWrite;
			for (Iterator iterator = this.results.values().iterator(); iterator.hasNext();) {
				resprob = (ResultProblem) iterator.next();

				nameProb = resprob.keyname;

				lineToWrite = nameProb + " ";
				fileRes.write(ResultManager.completeWith(lineToWrite, "*", 50));
				fileRes.newLine();

				fileRes.write("Faisable ----- ");
				fileRes.newLine();
				for (k = 0; k < this.stlist.length; k++) {
					String strat = this.stlist[k];

					// printXls ends the row with a newline, so a strategy with no matching solved
					// instances leaves just its name on the line.
					fileRes.write(strat  + " ");
					this.printXls(strat, nameProb, true);
				}

				fileRes.write("Infaisable --- ");
				fileRes.newLine();

				for (k = 0; k < this.stlist.length; k++) {
					String strat = this.stlist[k];

					fileRes.write(strat  + " ");
					this.printXls(strat, nameProb, false);
				}

			}

			fileRes.write("-------------------------");
			fileRes.flush();
			fileRes.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Both branches differ only in the feasibility filter passed to buildListOfSolvedInstances.
	 */
	public void printXls(String strat, String keyprob, boolean feas) throws IOException {

		if (feas) {
			LinkedList list = this.buildListOfSolvedInstances(new Boolean(true), keyprob, strat);
			this.printStatOnResultsForExcel(list);
			fileRes.newLine();

		} else {
			LinkedList list = this.buildListOfSolvedInstances(new Boolean(false), keyprob, strat);
			this.printStatOnResultsForExcel(list);
			fileRes.newLine();
		}

	}

	/**
	 * Same guard and row order as printStatOnResults, but each row is written with printForExcel.
	 */
	public void printStatOnResultsForExcel(LinkedList<ResultInstance> list)throws IOException {	

		if (list.size() > 0) {
			ResultInstance tmpinst = this.computeAverageData(list);
			tmpinst.printForExcel(fileRes);

			tmpinst = this.computeMedianData(list);
			tmpinst.printForExcel(fileRes);

			tmpinst = this.computeMaximumData(list);
			tmpinst.printForExcel(fileRes);

			tmpinst = this.computeMinimumData(list);
			tmpinst.printForExcel(fileRes);
		}


	}
	
	/**
	 * Parse the stored file 
	 *
	 */
	public void parseResults() {
		
		String nameprob,instname;
		String strat;
		boolean feas;
		ResultInstance resinst;
		String line;
		StringTokenizer st;
		
		// Always reads plainres.txt from the working directory, whatever file name the constructor
		// was given.
		try (BufferedReader in = new BufferedReader(new FileReader(new File("plainres.txt")))) {
		
		
		
		line = in.readLine();
		while(line != null) {
			// Each line needs at least 17 space-separated tokens; a shorter line makes nextToken
			// throw an unchecked exception that the IOException handler does not catch.
			st = new StringTokenizer(line," ");
			
			// The first three tokens are problem name, instance name and strategy.
			nameprob = st.nextToken();
			instname = st.nextToken();
			resinst = new ResultInstance(instname);
			
			strat = st.nextToken();
			
			// The skipped token precedes a boolean; its negation is stored with setLimit, and only
			// "true" in any letter case parses as true.
			st.nextToken();
			feas = (! Boolean.parseBoolean(st.nextToken()));
			resinst.setLimit(feas);
			
			// Five pairs follow, each a skipped token then a number stored as criterion i from 1
			// to 5; a non-numeric value throws NumberFormatException.
			for(int i=1;i<6;i++)	{				
				st.nextToken();
				resinst.setCriteria(i, Double.parseDouble(st.nextToken()));
			}
			
			st.nextToken();
			
			// The last pair gives the feasibility flag stored with setFeasible.
			feas = Boolean.parseBoolean(st.nextToken());
			resinst.setFeasible(feas);
			// Goes through addResult, so each parsed line is also written again to the
			// constructor's plain file.
			this.addResult(nameprob, strat, resinst);
			
			line = in.readLine();
		}
		
	} catch (IOException e) {
		e.printStackTrace();
	}
	}
	
	
	/**
	 * Order matters: parsing fills results before any report reads it, and each print method opens
	 * and closes its own file through fileRes.
	 */
	public static void main(String[] args) {

		ResultManager resparse = new ResultManager("copyplainres.txt");
		resparse.parseResults();
		resparse.printResultsByProblem();
		
		resparse.printSynthese1();
		resparse.printSynthese2();
		
		resparse.printResultsByProblemForExcel();
		resparse.printSynthese2Xls();
		
	}

}
