/*
 * Entry point of the timetable viewer. main only constructs a DiaryFrame and keeps no reference to
 * it, so all later behaviour lives in that frame.
 */
package timetabling;

import timetabling.graphics.DiaryFrame;

public class DiaryLauncher {

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// ********************************************* MAIN
	// ********************************************************//
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * MAIN FUNCTION
	 */
	public static void main(String[] args) {
		new DiaryFrame();
	}
}
