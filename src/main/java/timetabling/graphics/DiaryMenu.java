package timetabling.graphics;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;

/**
 * Menu bar of the frame, holding the main menu and the toolbar which displays the name of the actual instance.
 */
public class DiaryMenu extends JMenuBar {
	
	
	private static final long serialVersionUID = 5L;
	
	private DiaryBar menubar;
	private DiaryToolBar toolbar;
	
	/**
	 * The main menu is stacked on top of the toolbar inside one menu bar.
	 */
	public DiaryMenu(DiaryFrame frame){
		
		setLayout(new BorderLayout());
		menubar = new DiaryBar(frame);
		add(menubar,BorderLayout.NORTH);
		toolbar = new DiaryToolBar(frame);
		toolbar.setFloatable(true);
		add(toolbar,BorderLayout.SOUTH);
		setVisible(true);
		
	}
	
	/**
	 * Shows the file name in the toolbar text field.
	 */
	public void setInfo(String name){
		
		toolbar.changeName(name);
		
	}
	
}
