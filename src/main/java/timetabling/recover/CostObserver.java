/*
 * Polls a SolverThread every 100 ms on its own thread and shows in a label whether a feasible
 * timetable has been found and, once it has, the best soft cost. The loop ends when the solver
 * thread sets searchOver or when stop clears running; start must receive the solver thread before
 * run reads st.
 */
package timetabling.recover;

import javax.swing.JLabel;

import localsearch.solvers.complete.SearchLoop;

public class CostObserver extends JLabel implements Runnable {

	private static final long serialVersionUID = 1L;

	private boolean running;
	private Thread runner;
	protected SearchLoop ssloop;
	protected SolverThread st = null;
	
	public CostObserver() {
		running = false;
		runner = null;
	}
	
    public void start(SolverThread ssl) {
    	st = ssl;
        setHorizontalAlignment(JLabel.CENTER);
        setHorizontalTextPosition(JLabel.CENTER);
        this.setText("Feasible solution : Not yet");
        running = true;
        runner = new Thread(this);
        runner.start();
    }

    public void run() {
        while (!st.searchOver && running) {
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            	ie.printStackTrace();
            }
          		// ssloop is assigned inside SolverThread.run, so early polls can see null, and the
          		// text is then left unchanged.
          		ssloop = st.ssloop;
          		if(ssloop != null) {
          			// A nonzero best hard cost counts as not yet feasible, just as SolverThread
          			// treats cost 0 as found. If the hard cost is 0, or hardS is null, the soft
          			// solver's best cost is shown if softS exists, and otherwise the status is
          			// marked unsure.
          			if((ssloop.hardS != null) && ssloop.hardS.getBestCost()!= 0)
          				this.setText("Feasible solution : Not yet");
          			else if(ssloop.softS != null)
          				this.setText("Feasible solution : YES - Cost = " + ssloop.softS.getBestCost());
          			else this.setText("Information unsure");
          		}
        }
    }
    
    public void stop() {
    	running = false;
    	validate();
    }
}
