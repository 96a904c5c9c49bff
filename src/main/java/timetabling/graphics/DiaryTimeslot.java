package timetabling.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class is the essential object of our Diary. Without this one, the solved timetabling can not be displayed
 * structured as expected (in diary's shape).
 * A "Timeslot" holds the events allocated at this time, each one with the room it takes place in.
 */
public class DiaryTimeslot extends JPanel implements MouseListener {


	private static final long serialVersionUID = 1L;
	
	
	private int indice;
	private int number;
	private int[] settings;
	
	private ArrayList<Integer> listRoom;
	private ArrayList<Integer> listEvent;
	
	private JLabel nbEventLabel;
	private JLabel[] drawRoom;
	
	private Color color = new Color(230,230,250);
	private boolean glassPaneVisible;
	private boolean completeDisplayActivated;
	
	public DiaryTimeslot(int indice){
		
		setFont(new Font("Arial",Font.PLAIN,11));
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		setForeground(Color.DARK_GRAY);
		setOpaque(true);
		addMouseListener(this);
		this.indice = indice;
		number = 0;
		
		listRoom = new ArrayList<Integer>();
		listEvent = new ArrayList<Integer>();
		
		glassPaneVisible = false;
		completeDisplayActivated = false;
		
		nbEventLabel = new JLabel();
		nbEventLabel.setHorizontalAlignment(JLabel.CENTER);
		nbEventLabel.setHorizontalTextPosition(JLabel.CENTER);
		nbEventLabel.setVisible(false);
		add(nbEventLabel, BorderLayout.CENTER);

	}

	/**
	 * Each cell of the diary is actualized in mouvement and research of solutions.
	 * A method able to reinitialize cells of the timetabling is so usefull.
	 */
	public void removeTimeslots() {

		listEvent.clear();
		listRoom.clear();
		
		nbEventLabel.setText("");
		number = 0;
		setBackground(Color.WHITE);
		setCursor(Cursor.getDefaultCursor());
		
		// Drops the room labels of complete mode; the new labels are built again on the next
		// switch.
		if (drawRoom != null){
			for (int i=0;i<drawRoom.length;i++)
				remove(drawRoom[i]);
		}
		
	}
	
	/**
	 * Adds an event to this cell and updates the number of events displayed.
	 * @param event Number of the event to add
	 * @param room Room in which the event is allocated
	 */
	public void Add(int event, int room) {
		
		listEvent.add(event);
		listRoom.add(room);
		
		// A cell with events can be clicked for their details.
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		number++;
		
		nbEventLabel.setVisible(true);
		nbEventLabel.setText("Number of Events : "+number);
		
		// Each addition falls back to partial mode, so the caller must apply the display mode
		// again afterwards.
		partialDisplayMode();
		setBackground(color);
		repaint();
	}

	/**
	 * Stores the settings of the instance, the second one being the number of rooms.
	 * @param settings Settings of the instance
	 */
	public void setSettings(int[] settings) {
		this.settings = settings;
	}

	/** This information in a timeslot concerns a DiaryGlassPane information. While the glass pane is visible,
	 * display changes and mouse actions on the timeslot are ignored.
	 * @param statusGlassPane Boolean that indicates the status (visible or hidden)
	 */
	public void changeStatus(boolean statusGlassPane) {
		glassPaneVisible = statusGlassPane;
		validate();
	}

	public void changeMode(boolean statusMode) {
		completeDisplayActivated = statusMode;
		if (completeDisplayActivated)
			completeDisplayMode();
		else
			partialDisplayMode();
		repaint();
	}

	/**
	 * This method displays a complete design of slot's informations. Each used room is black coloured, with the
	 * number of the event. Other rooms are left empty.
	 */
	public void completeDisplayMode() {
		
		if (!glassPaneVisible){
			// Removes the count label and any room labels of an earlier complete display.
			removeAll();
			// Twenty cells in two rows of ten; more rooms than that make the grid add columns.
			setLayout(new GridLayout(2,10));
			
			if (settings != null){ 
				// settings[1] is taken as the room count, so room numbers must lie below it or
				// drawUsedRoom throws.
				drawRoom = new JLabel[settings[1]];
				for (int i=0;i<drawRoom.length;i++){
					drawRoom[i] = new JLabel();
					drawRoom[i].setBorder(BorderFactory.createEtchedBorder());
					drawRoom[i].setFont(new Font("Arial",Font.PLAIN,8));
					drawRoom[i].setHorizontalAlignment(JLabel.CENTER);
					drawRoom[i].setHorizontalTextPosition(JLabel.CENTER);
					add(drawRoom[i]);
				}
			
				if (number != 0) 
					drawUsedRoom();
			}
		
			revalidate();
			repaint();
		}	
	}

	/**
	 * This method displays an incomplete design of slot's informations. Displays measures as label, which are
	 * structured as a number of scheduled events and a color of colored cell.
	 */
	public void partialDisplayMode() {
		
		if (!glassPaneVisible){
			// Removes everything, including the room labels, before the count label is put back.
			removeAll();
			setLayout(new BorderLayout());
			if (number != 0)
				setBackground(color);
			else
				setBackground(Color.WHITE);
			nbEventLabel.setHorizontalAlignment(JLabel.CENTER);
			nbEventLabel.setHorizontalTextPosition(JLabel.CENTER);
			add(nbEventLabel,BorderLayout.CENTER);
			revalidate();
			repaint();
		}
	}

	/**
	 * This method is used by the complete display mode. Its purpose is to indicates what number of event is situated
	 * in what room.
	 */
	public void drawUsedRoom() {
		for (int j=0;j<listRoom.size();j++){
			// Room labels are not opaque by default, so they are made so for the black to show, and
			// the event number is written in white on it.
			drawRoom[listRoom.get(j)].setOpaque(true);
			drawRoom[listRoom.get(j)].setForeground(Color.WHITE);
			drawRoom[listRoom.get(j)].setBackground(Color.BLACK);
			drawRoom[listRoom.get(j)].setText(String.valueOf(listEvent.get(j)));
		}
	}

	public void mouseMoved(MouseEvent event) {}

	/**
	 * Shows the events of the timeslot with their rooms. 
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
		
		if (number != 0 && !glassPaneVisible){
			String details = "";
			// The hour is indice % 9 and the day is indice / 9.
			String title = "Timeslot n\u221e" + indice;
			for (int i=0;i<number;i++)
				details = details + "Event n\u221e : "+ listEvent.get(i)+"\n"+"Room n\u221e : "+ listRoom.get(i)+"\n"+"\n";
			JOptionPane.showMessageDialog(null, details, title, JOptionPane.PLAIN_MESSAGE,null);
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		if(!glassPaneVisible){
			setBackground(new Color(255,222,173));
			// Hovering shows the room detail for a moment; leaving the cell restores partial mode
			// unless complete mode is on.
			if(!completeDisplayActivated) completeDisplayMode();
		}	
	}

	@Override
	public void mouseExited(MouseEvent event) {
		
		if (!glassPaneVisible){
			if (number == 0)
				setBackground(Color.WHITE);
			else
				setBackground(color);
			if(!completeDisplayActivated) partialDisplayMode();
		}
		
	}

	@Override
	public void mousePressed(MouseEvent event) {}

	@Override
	public void mouseReleased(MouseEvent event) {}
	
}
