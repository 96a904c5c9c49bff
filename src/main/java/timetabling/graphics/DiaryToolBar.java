package timetabling.graphics;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Toolbar of the main menu with the solve, export and detailed mode buttons.
 * It also displays the name of the actual instance.
 */

public class DiaryToolBar extends JToolBar implements ActionListener {

	
	private static final long serialVersionUID = 1L;
	
	private DiaryFrame frame;
	
	private ImageIcon[] buttonIcon;
	private JButton[] button;
	private JLabel editInstanceName;
	private JTextField displayInstanceName;

	public DiaryToolBar(DiaryFrame frame) {
		
		this.frame = frame;
		
		// Three buttons: solve, export and detail mode.
		buttonIcon = new ImageIcon[3];
		button = new JButton[3];
		
		buttonIcon[0] = new ImageIcon("./icons/treatment.png");
		button[0] = new JButton("Solve");
		button[0].setIcon(buttonIcon[0]);
		button[0].setCursor(new Cursor(Cursor.HAND_CURSOR));
		button[0].addActionListener(this);
		add(button[0]);
		addSeparator();
		
		buttonIcon[1] = new ImageIcon("./icons/export.png");
		button[1] = new JButton("Google Export");
		button[1].setIcon(buttonIcon[1]);
		button[1].setCursor(new Cursor(Cursor.HAND_CURSOR));
		button[1].addActionListener(this);
		add(button[1]);
		addSeparator();
		
		editInstanceName = new JLabel("Actual imported file : ");
		add(editInstanceName);
		
		displayInstanceName = new JTextField(" No imported file");
		displayInstanceName.setEditable(false);
		add(displayInstanceName);
		addSeparator();
		
		buttonIcon[2] = new ImageIcon("./icons/loop.png");
		button[2] = new JButton("Detailed Mode");
		button[2].setIcon(buttonIcon[2]);
		button[2].setCursor(new Cursor(Cursor.HAND_CURSOR));
		// An explicit command is set so the check below does not rely on the button text.
		button[2].setActionCommand("D");
		button[2].addActionListener(this);
		add(button[2]);
		addSeparator(new Dimension(300,20));
		
		setVisible(true);
	}

	/**
	 * Each time an instance is loaded, this instance have to define itself by give a specify name to the frame.
	 * @param name String of the instance which is actually imported.
	 */
	public void changeName(String name){
		displayInstanceName.setText(" "+name);
		validate();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String phrase = event.getActionCommand();
		// Solve and export are matched by their button text, so renaming them breaks the dispatch.
		if (phrase.equals("Solve"))
			frame.launch();
		// Nothing is done for this command.
		if (phrase.equals("Google Export")) {}
		if (phrase.equals("D")){
			// Flips the shared display flag on the week panel, then applies it to every cell.
			frame.subpane1.completeDisplaying = ! frame.subpane1.completeDisplaying;
			frame.subpane1.changeDisplayingMode();
		}
	}

}
