/*
 * Holds the resolution settings chosen by the user: a spinner for a time limit from 0 to 3600 and
 * two check boxes. Their listeners copy the current state of the controls into the public fields
 * timelimit, hardSolver and hardPrediction, so other code can read plain values. changeStatus
 * disables all three controls while the frame's superFrame is visible.
 */
package timetabling.graphics;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import timetabling.recover.DiaryConst;

/**
 * Panel containing setting for the resolution
 */
public class DiaryTreatmentSettings extends JPanel implements DiaryConst, ActionListener, ChangeListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Kept in step with the spinner by stateChanged, and starts at 0 to match the spinner's
	 * initial value.
	 */
	public long timelimit;					// Chosen timelimit
	public boolean hardSolver;				// Chosen information (in first solver)
	public boolean hardPrediction;			// Chosen information (second solver)
	private JSpinner timeLimiter;
	private JCheckBox info1;
	private JCheckBox info2;
	private DiaryFrame diaryFrame;
	
	// Building to false all checkboxes and limit to 0
	public DiaryTreatmentSettings(DiaryFrame f) {
		diaryFrame = f;
		timelimit = 0;
		hardSolver = false;
		hardPrediction = false;
		setLayout(new GridLayout(3,1));
		// The range is 0 to 3600 with a step of 1, and the model holds Integer values, which the
		// cast in stateChanged relies on.
		timeLimiter = new JSpinner(new SpinnerNumberModel(0,0, 3600, 1));
		timeLimiter.addChangeListener(this);
		add(timeLimiter);
		info1 = new JCheckBox("Hard Solver");
		info1.addActionListener(this);
		add(info1);
		info2 = new JCheckBox("Hard Prediction");
		info2.addActionListener(this);
		add(info2);
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == timeLimiter) {
			try {
				// Commits text typed into the spinner's editor, so that getValue reflects it;
				// unparsable text is only printed and the previous value is kept.
				timeLimiter.commitEdit();
			}
			catch (ParseException x) {
				x.printStackTrace();
			}
			timelimit = (Integer) timeLimiter.getValue();
		} 
		
	}

	/**
	 * Both check boxes share this listener, so each click re-reads both states instead of looking
	 * at the event source.
	 */
	public void actionPerformed(ActionEvent e) {
		if(info1.isSelected())
			hardSolver = true;
		else hardSolver = false;
		if(info2.isSelected())
			hardPrediction = true;
		else hardPrediction = false;
	}
	
	public void changeStatus() { 
		// When superFrame is hidden, every control is enabled again.
		boolean glassPaneVisible = diaryFrame.superFrame.isVisible();
		timeLimiter.setEnabled(!glassPaneVisible);
		info1.setEnabled(!glassPaneVisible);
		info2.setEnabled(!glassPaneVisible);
	}
	
}
