/*
 * Builds the viewer's menu bar with File, Edit and Help menus, and sends every item's clicks to
 * the one DiaryFrame given to the constructor. The frame tells items apart by action command: O
 * opens an instance, L opens a solution and S takes the screenshot. Items are created and wired
 * once, in the constructor, and are not exposed afterwards.
 */
package timetabling.graphics;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class DiaryBar extends JMenuBar {

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// ********************************************* VARIABLES
	// ********************************************//
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 1L;

	private JMenu[] menus;
	private JMenuItem openInstance, openSolution, close, impFrame, about;

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// ********************************************** CONSTRUCTOR
	// ********************************************//
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor of the DiaryBar calls the constructors from JMenuBar, JMenu
	 * and JMenuItem
	 * 
	 * @param listener
	 *            Listener for the menu items
	 */
	public DiaryBar(DiaryFrame listener) {
		super();
		// Index 0 holds File, 1 holds Edit and 2 holds Help, in the order they are added to the
		// bar.
		this.menus = new JMenu[3];

		menus[0] = new JMenu("File");
		menus[0].setMnemonic('F');
		add(menus[0]);

		openInstance = new JMenuItem("Open a new Instance");
		// Ctrl+O and Ctrl+L are keyboard shortcuts for the two open items. Each menu also gets an
		// Alt mnemonic from its first letter.
		openInstance.setAccelerator(KeyStroke.getKeyStroke("ctrl O"));
		menus[0].add(openInstance);
		openInstance.setActionCommand("O");
		openInstance.addActionListener(listener);

		openSolution = new JMenuItem("Open a solution File");
		openSolution.setAccelerator(KeyStroke.getKeyStroke("ctrl L"));
		menus[0].add(openSolution);
		openSolution.setActionCommand("L");
		openSolution.addActionListener(listener);

		// No action command is set here, so Swing reports the item text, Close, as the command.
		// The About item below works the same way with About.
		close = new JMenuItem("Close");
		close.setAccelerator(KeyStroke.getKeyStroke("alt F4"));
		menus[0].add(close);
		close.addActionListener(listener);

		menus[1] = new JMenu("Edit");
		menus[1].setMnemonic('E');
		add(menus[1]);

		impFrame = new JMenuItem("Frame's screenshot");
		menus[1].add(impFrame);
		impFrame.setActionCommand("S");
		impFrame.addActionListener(listener);

		menus[2] = new JMenu("Help");
		menus[2].setMnemonic('H');
		add(menus[2]);

		about = new JMenuItem("About");
		menus[2].add(about);
		about.addActionListener(listener);
	}
}
