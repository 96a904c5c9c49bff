package timetabling.graphics;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import timetabling.recover.Chrono;
import timetabling.recover.CostObserver;
import timetabling.recover.SolverThread;

/**
 * This pane covers the frame during the execution of a treatment. It shows the elapsed time and the cost
 * of the treatment, and lets the user stop it.
 */
public class DiaryGlassPane extends JPanel implements ActionListener {


	private static final long serialVersionUID = 1L;
	
	private DiaryFrame frame;
	private JPanel subpane;
	private JButton stop;
	private Chrono timer;
	private CostObserver cob;
	
	public DiaryGlassPane(DiaryFrame frame){
		this.frame = frame;
		setBounds(0,0,frame.getWidth(),frame.getHeight());
		// The alpha of 150 lets the frame show through the covering pane.
		setBackground(new Color(180,200,240,150));
		setLayout(null);    
		
		subpane = new JPanel();
		subpane.setBorder(BorderFactory.createTitledBorder("Treatment in progress"));
		subpane.setLayout(new GridLayout(4,1,5,5));
		subpane.setBackground(new Color(180,200,240));
		// The box is centred at the same place that paintComponent outlines with a rounded
		// rectangle.
		subpane.setBounds((frame.getWidth()-300)/2,(frame.getHeight()-300)/2,300,150);
		add(subpane);
		
		Font font = new Font("Arial",Font.PLAIN,16);
		
		subpane.setFont(font);
		
		timer = new Chrono();
		subpane.add(timer);
		
		cob = new CostObserver();
		subpane.add(cob);
		
		stop = new JButton("Stop the treatment");
		stop.setBackground(Color.white);
		stop.setCursor(new Cursor(Cursor.HAND_CURSOR));
		stop.addActionListener(this);
		subpane.add(stop);
		
	}	
	
	/**
	 * @return The object observing the cost of the solver's treatment */
	public CostObserver getCostObserver(){
		return cob;
	}
	
	@Override
	public void paintComponent(Graphics g){
		g.setColor(new Color(180,200,240,150));
		g.fillRect(getBounds().x,getBounds().y,getBounds().width,getBounds().height);
		g.fillRoundRect((frame.getWidth()-300)/2-2, (frame.getHeight()-300)/2-2, 305, 155, 5, 5);
	}

	/**
	 * Modify time and cost boxes in order to inform the user about the solver's treatment.
	 * @param settings TreatmentSettings object with information of the treatment
	 */
	public void Modify(DiaryTreatmentSettings settings, SolverThread launchTreatment) {
		// Shown before the timer starts, so the cover appears as soon as the treatment begins.
		setVisible(true);
		// The clock counts against the time limit taken from the treatment settings.
		timer.start(settings.timelimit);
		cob.start(launchTreatment);
	}
	
	/**
	 * This method performs a stop action for a CostObserver object which observes a solver object.
	 */
	public void finalStop(){
		timer.stop();
		cob.stop();
		setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		frame.stopResolution();
	}
	
}
