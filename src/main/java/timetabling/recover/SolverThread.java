/*
 * Runs one timetable resolution on its own thread. The constructor copies the frame's settings.
 * run sets static solver options, solves the frame's input file, turns each event's place into a
 * DiaryEvent, passes the list to the frame's timetable on the event dispatch thread, and then asks
 * the frame to stop the resolution. manualStop cuts the solvers' time limits so the search returns
 * early, and it needs run to have created ssloop first.
 */
package timetabling.recover;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import localsearch.Benchmark;
import localsearch.Place;
import localsearch.metah.SimulatedAnnealing;
import localsearch.solvers.complete.AbstractSolver;
import localsearch.solvers.complete.SearchLoop;

import timetabling.graphics.DiaryFrame;

public class SolverThread extends Thread {
	
	// Parameters
	protected DiaryFrame frame;
	protected SearchLoop ssloop;
	private ArrayList<DiaryEvent> listEvent;
	private int timelimit;
	private boolean hardSolver;
	private boolean hardPrediction;
	/**
	 * Polled by CostObserver to end its loop, and set only after the result has been handled.
	 */
	protected boolean searchOver;
	
	// Building
	public SolverThread(DiaryFrame f) {
		frame = f;
		// Scaled by 1000 before it reaches setParamSolver, so a setting of 30 becomes 30000.
		timelimit = (int) (frame.getSettings().timelimit*1000);
		hardSolver = frame.getSettings().hardSolver;
		hardPrediction = frame.getSettings().hardPrediction;
	}
	
	// Launching resolution
	public void run() { 
		listEvent = new ArrayList<DiaryEvent>(); 
		// These are static fields shared by every solver, and they are set before the SearchLoop
		// is built.
		Benchmark.ech = 1;
		Benchmark.seed = 0;
		Benchmark.checkResults = false;
		SimulatedAnnealing.hardPrediction = hardPrediction;
		ssloop = new SearchLoop(frame.getInputFile().getPath(),0, 0.0);
		ssloop.setParamSolver(timelimit,10);
		SearchLoop.searchLoopTrace = true;
		AbstractSolver.trace = true;
		AbstractSolver.debug = false;
		searchOver = false;
		boolean found;
		// The hard solver counts as successful only with a best cost of 0; otherwise solveLoop
		// reports success itself.
		if (hardSolver) { // a feasible timetable only, as -feas does
			ssloop.hardS.solve();
			found = ssloop.hardS.getBestCost() == 0;
		} else
			found = ssloop.solveLoop();
		if (found) {
			// Getting result
			AbstractSolver solver = hardSolver ? ssloop.hardS.hs : ssloop.softS;
			Place p;
			for(int i = 0; i < solver.space.E ; i++) {
				p = solver.getPosition(i);
				listEvent.add(new DiaryEvent(p.t,p.r));
			}
			// Sending result to the grid on the event dispatch thread, where a stop may be
			// redrawing it at the same time
			SwingUtilities.invokeLater(() -> frame.getTimeTabling().Change(listEvent));
			System.out.println("Instance resolue");
		}
		else {
			String explanation = "\tNo Solution found\t"+"\n"+"\n"+"\tPlease retry\t";
			JOptionPane.showMessageDialog(null, explanation, "Solver result",JOptionPane.ERROR_MESSAGE);
		}
		
		
		searchOver = true;
		// Runs on the event dispatch thread after searchOver is set, whether or not a solution was
		// found.
		SwingUtilities.invokeLater(frame::stopResolution);
	 }
	
	// Stopping resolution by launching actions to stop timers
	public void manualStop() {
		// Setting each solver's limit to zero makes its loop end; softS may not exist, hence the
		// null check.
		ssloop.stopByChangingTimeLimit();
		ssloop.hardS.setTimelimit(0);
		if(ssloop.softS != null)
			ssloop.softS.setTimelimit(0);
	}
	
	public ArrayList<DiaryEvent> getListEvent() {
		return listEvent;
	}

}
