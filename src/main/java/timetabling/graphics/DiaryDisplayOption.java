/*
 * Side panel that switches the timetable view between the general grid and a per-student grid.
 * Choosing in the combo box removes any student widgets. The widgets are added again for the
 * second entry; otherwise the frame's timetable is redrawn from its events. Apply redraws for the
 * student typed in the field, checked against the student count from setSettings. changeStatus
 * locks the widgets while the frame's superFrame is visible.
 */
package timetabling.graphics;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import timetabling.recover.DiaryEvent;

public class DiaryDisplayOption extends JPanel implements ActionListener {

	// ////////////////////////////////////////////////////////////////////////////
	// ************************************ ATTRIBUTES **********************************//
	// ////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setSettings is called. Index 3 is read as the number of students, and null leaves
	 * the student controls disabled.
	 */
	private int[] settings;

	// choice displaying
	private String[] comboBoxContent = { "General Timetabling",
			"Student Timetabling" };
	private JComboBox choiceDisplaying;

	// choice of student overview
	private JLabel choiceStudentEdit;
	/**
	 * The last student number applied. It starts at 0 to match the field's initial text.
	 */
	private int student;
	private JTextField choiceStudent;
	private JButton applyOption;

	// diary frame
	private DiaryFrame diaryFrame;

	// ////////////////////////////////////////////////////////////////////////////
	// *********************************** CONSTRUCTOR **********************************//
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * This constructor initializes the DiaryDisplayOption
	 * 
	 * @param reference
	 *            the owning diary frame
	 */
	public DiaryDisplayOption(DiaryFrame reference) {

		this.diaryFrame = reference;
		this.student = 0;

		// Four rows: the combo box now, plus the label, field and button that displayStudentOption
		// adds.
		setLayout(new GridLayout(4, 1, 5, 5));
		choiceDisplaying = new JComboBox(comboBoxContent);
		choiceDisplaying.setActionCommand("Combo");
		choiceDisplaying.addActionListener(this);
		add(choiceDisplaying);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// ******************************** DISPLAY OPTIONS *********************************//
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Display the choice option menu for student
	 */
	public void displayStudentOption() {

		// creating choice of student overview
		choiceStudentEdit = new JLabel("Student Selection");
		choiceStudentEdit.setHorizontalAlignment(SwingConstants.CENTER);
		choiceStudentEdit.setHorizontalTextPosition(SwingConstants.CENTER);
		add(choiceStudentEdit);

		choiceStudent = new JTextField();
		choiceStudent.setText(String.valueOf(0));
		choiceStudent.setHorizontalAlignment(SwingConstants.CENTER);
		choiceStudent.setActionCommand("S");
		choiceStudent.addActionListener(this);
		add(choiceStudent);

		// No action command is set, so Swing uses the button text, Apply, which actionPerformed
		// tests for.
		applyOption = new JButton("Apply");
		applyOption.addActionListener(this);
		add(applyOption);

		// The student controls are enabled only once settings are known, so the range check on
		// Apply has a student count.
		if (this.settings != null) {
			choiceStudent.setEnabled(true);
			choiceStudentEdit.setForeground(Color.BLACK);
			applyOption.setEnabled(true);
		} else {
			choiceStudent.setEnabled(false);
			choiceStudentEdit.setForeground(Color.LIGHT_GRAY);
			applyOption.setEnabled(false);
		}

	}

	// ////////////////////////////////////////////////////////////////////////////
	// ******************************* GRAPHICS OPTIONS ********************************//
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * setSettings allows to pass the file settings to the DiaryDisplayOption
	 * 
	 * @param param
	 *            setting array 
	 */
	public void setSettings(int[] param) {
		this.settings = param;
	}

	/**
	 * changeStatus allows to change status of widgets in DiaryDisplayOption
	 */
	public void changeStatus() {
		// Does nothing until the student widgets have been built once. applyOption is not
		// null-checked because it is created together with choiceStudent.
		if (choiceDisplaying != null && choiceStudent != null) {
			choiceDisplaying.setEnabled(!diaryFrame.superFrame.isVisible());
			choiceStudent.setEnabled(!diaryFrame.superFrame.isVisible());
			applyOption.setEnabled(!diaryFrame.superFrame.isVisible());
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// ********************************* HANDLER ************************************//
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Handles the display choice and the student selection
	 */
	public void actionPerformed(ActionEvent clickEvent) {

		String sentence = clickEvent.getActionCommand();

		if (sentence == "Combo") {

			// The old widgets are removed first because displayStudentOption creates fresh ones on
			// each call; without this, rows would pile up.
			if (choiceStudentEdit != null && choiceStudent != null
					&& applyOption != null) {
				remove(choiceStudentEdit);
				remove(choiceStudent);
				remove(applyOption);
			}

			@SuppressWarnings("unchecked")
			JComboBox combo = (JComboBox) clickEvent.getSource();
			
			// Index 1 only shows the student widgets, and the grid waits for Apply. Index 0
			// redraws the general view when events are loaded.
			if (combo.getSelectedIndex() == 1) displayStudentOption();
			else if (diaryFrame.getTimeTabling().getEvents() != null) {
				ArrayList<DiaryEvent> listEvent = diaryFrame.getTimeTabling().getEvents();
				diaryFrame.getTimeTabling().Change(listEvent);
			}
			
			// Components were added or removed at runtime, so the layout must be revalidated and
			// repainted to show them.
			validate();
			repaint();
		}

		if (sentence == "Apply") {
			// This assumes a timetable is shown (solved or opened); it is not checked for null here.
			ArrayList<DiaryEvent> listEvent = diaryFrame.getTimeTabling().getEvents();
			// Apply acts only in the student view; in the general view it does nothing.
			if (choiceDisplaying.getSelectedIndex() == 1) {
				// A non-numeric entry makes parseInt throw NumberFormatException, which leaves the
				// handler before anything is redrawn.
				student = Integer.parseInt(choiceStudent.getText());
				// Students are numbered 0 to settings[3]-1: another number shows the warning and
				// leaves the grid as it is.
				if (this.settings != null && (student < 0 || this.settings[3] <= student)) JOptionPane.showMessageDialog(null, " The defined student number does not exist\t\n\n Please retry\t", "Warning",JOptionPane.ERROR_MESSAGE);
				else diaryFrame.getTimeTabling().ChangeForStudent(listEvent, student);
			}
		}
	}
}
