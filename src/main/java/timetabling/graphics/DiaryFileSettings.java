/*
 * Read-only panel showing four counts from a loaded file: events, rooms, features and students, in
 * that index order. The constructor fills a 4×2 grid with one label and one non-editable text
 * field per count, all starting at 0. setSettings copies values in and refreshes the fields.
 * getSettings hands the same array back to callers. changeStatus greys out the fields while the
 * frame's superFrame is visible.
 */
package timetabling.graphics;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DiaryFileSettings extends JPanel {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// ********************************************* VARIABLES
	// *****************************************//
	// //////////////////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;
	private int[] settings;
	private JLabel[] describeSettings;
	private JTextField[] displaySettings;

	private DiaryFrame diaryFrame;

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// **************************************** CONSTRUCTOR
	// *****************************************//
	// //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor of DiaryFileSettings
	 *
	 * @param reference
	 *            Reference for the settings
	 */
	public DiaryFileSettings(DiaryFrame reference) {
		super();
		this.diaryFrame = reference;

		settings = new int[4];
		describeSettings = new JLabel[4];
		displaySettings = new JTextField[4];

		setLayout(new GridLayout(4, 2, 0, 5));

		String[] labelContent = { "Number of Events :", "Number of Rooms :",
				"Number of Features :", "Number of Students : " };

		// The loop relies on the label, field and settings arrays all having length 4.
		for (int index = 0; index < settings.length; index++) {
			settings[index] = 0;

			describeSettings[index] = new JLabel(labelContent[index]);
			add(describeSettings[index]);

			displaySettings[index] = new JTextField(String.valueOf(settings[index]));
			displaySettings[index].setEditable(false);
			add(displaySettings[index]);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// *************************************** GRAPHIC SETTINGS
	// ***************************************//
	// //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Set the file settings of the file into DiaryFileSettings
	 *
	 * @param param
	 *            array of the different settings
	 */
	public void setSettings(int[] param) {

		// Values are copied by index, so param must not be longer than 4 or the loop runs past the
		// arrays. A shorter param leaves the later counts as they were.
		for (int index = 0; index < param.length; index++) {
			this.settings[index] = param[index];
			displaySettings[index].setText(String.valueOf(this.settings[index]));
		}
	}

	/**
	 * Get the file settings of the file into DiaryFileSettings
	 */
	public int[] getSettings() {
		// Returns the internal array itself, so a caller's changes alter these counts without
		// updating the text fields.
		return this.settings;
	}

	/**
	 * changeStatus allows to change status of widgets in DiaryFileSettings
	 */
	public void changeStatus() {
		// The fields are disabled while superFrame is visible and enabled again once it is hidden.
		for (int index = 0; index < this.displaySettings.length; index++)
			displaySettings[index].setEnabled(!diaryFrame.superFrame
					.isVisible());
	}
}
