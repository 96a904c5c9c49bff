/*
 * Counts a time limit down once per second on a background thread and shows the remaining seconds
 * as centered label text. stop ends the countdown by clearing running and dropping the thread
 * reference.
 */
package timetabling.recover;

import javax.swing.JLabel;

public class Chrono extends JLabel implements Runnable {
	private static final long serialVersionUID = 1L;
	private long time = 0;
	private boolean running = false;
	private volatile Thread runner = null;
	
    public void start(long timelimit) {
        time = timelimit;
        setHorizontalAlignment(JLabel.CENTER);
        setHorizontalTextPosition(JLabel.CENTER);
        this.setText("Remaining Time : " + timelimit + " seconds");
        // While runner is set, start only resets time and the text, and the existing loop
        // continues from the new value.
        if (runner == null) {
            running = true;
            runner = new Thread(this);
            runner.start();
        }
    }
    
    public void stop() {
        running = false;
        runner = null;
        validate();
    }
    
    public void run() {
        // A thread that stop() let go ends here, even if start() has already run a new one.
        while (time != 0 && running && runner == Thread.currentThread()) {
            // Decrements before sleeping, so a limit of 3 shows 2, 1, 0 about a second apart; a
            // limit of 0 never enters the loop.
            time--;
            repaint();
            try {
                Thread.sleep(1000);
            } catch(InterruptedException ie) {
            	ie.printStackTrace();
            }
            this.setText("Remaining Time : " + time + " seconds");
        }
    }
}
