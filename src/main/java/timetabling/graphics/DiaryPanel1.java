package timetabling.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import timetabling.recover.DiaryConst;
import timetabling.recover.DiaryEvent;

/**
 * This is the main interface to display in a week's shape distributed lectures. Each time the problem was solved,
 * interface shows the result to the user. The display can be switched between a partial mode, showing the number
 * of events of each timeslot, and a complete mode, showing the rooms used by the events.
 */
public class DiaryPanel1 extends JPanel implements DiaryConst {

	private static final long serialVersionUID = 1L;
	
	private DiaryGlassPane glassPane;
	private DiaryFrame mainframe;
	protected boolean completeDisplaying;
	
	private Font font;
	
	private JPanel subpane1;
	private JPanel subpane2;
	
	private DiaryTimeslot[] set;
	private JLabel[] dayDisplaying;
	private ArrayList<DiaryEvent> events;	// timetable last shown by Change
	
	public DiaryPanel1(DiaryFrame frame){
		glassPane = frame.superFrame;
		mainframe = frame;
		init();
	}

	/**
	 * This method builds the day headers and the grid of timeslots of the week.
	 */
	public void init() {
		
		setLayout(new BorderLayout());
		
			completeDisplaying = false;
			font = new Font("Arial",Font.BOLD,11);
			setFont(font);
		
			subpane1 = new JPanel();
			// Seven columns for the header; only the first days.length cells are filled.
			subpane1.setLayout(new GridLayout(1,7,2,0));
			subpane1.setBackground(Color.LIGHT_GRAY);
			add(subpane1,BorderLayout.NORTH);
			
			dayDisplaying = new JLabel[days.length];
			for (int i=0;i<dayDisplaying.length;i++){
				dayDisplaying[i] = new JLabel(days[i]);
				dayDisplaying[i].setForeground(Color.DARK_GRAY);
				dayDisplaying[i].setHorizontalAlignment(JLabel.CENTER);
				subpane1.add(dayDisplaying[i]);
			}
			
			subpane2 = new JPanel();
			// Nine hour rows by five columns; the timeslot index below assumes days.length
			// columns.
			subpane2.setLayout(new GridLayout(nbHour,5,3,0));
			subpane2.setBackground(Color.WHITE);
			add(subpane2,BorderLayout.CENTER);
			
			// One timeslot per hour and day, so the index of the slot at hour h on day d is h +
			// 9*d; for example 2 + 9*3 = 29.
			set = new DiaryTimeslot[days.length*nbHour];
			int i = 0;
			// row by row, each timeslot is indexed by its hour plus nine times its day
			for (;i<nbHour;i++)
				for (int j=0;j<days.length;j++){
					set[i+nbHour*j] = new DiaryTimeslot(i+nbHour*j);
					subpane2.add(set[i+nbHour*j]);
				}
	}
	
	/**
	 * This method clears labels, as clearing transforms them as empty.*/
	public void empty() {
		
		for (int i=0;i<set.length;i++)
			set[i].removeTimeslots();
		
	}

	/**
	 * This method actualize the whole timetabling of the instance, by clearing it and redraw it,
	 * included the new timetabling solved and stored on the Events Arraylist.
	 * @param Events List of events solved in the timetabling.
	 */
	public void Change(ArrayList<DiaryEvent> Events) {
		
		// Every cell is cleared first, so a redraw never keeps events from an earlier solution.
		empty();
		events = Events;
		for (int i=0; i < Events.size(); i++){
			int room = Events.get(i).getRoom();
			int timeslot = Events.get(i).getTimeslot();
			// The event number is its position in the list, and the timeslot must lie in 0 to
			// set.length-1.
			set[timeslot].Add(i, room);
		}
		
		changeDisplayingMode();
		repaint();
		validate();
		
	}
	
	public ArrayList<DiaryEvent> getEvents() {
		return events;
	}

	/**
	 * Like Change, but keeps only the events the given student attends; it needs a loaded
	 * instance.
	 */
	public void ChangeForStudent(ArrayList<DiaryEvent> Events,int student){
		
		empty();
		for (int i=0; i < Events.size(); i++)
			if (mainframe.getInstance().studentAttendsEvent(student, i)){
				int room = Events.get(i).getRoom();
				int timeslot = Events.get(i).getTimeslot();
				System.out.println("add event "+i+" in "+timeslot+"timeslot and room "+room+" for student "+student);
				set[timeslot].Add(i, room);
			}
		
		changeDisplayingMode();
		repaint();
		validate();
		
	}

	/**
	 * Passes the settings of the instance to every timeslot.
	 * @param settings Settings of the instance
	 */
	public void setSettings(int[] settings) {
		for (int i=0;i<set.length;i++)
			set[i].setSettings(settings);
	}

	/**
	 * Actualization of the booleans to indicate the active status of the diary
	 */
	public void changeStatus() {
		for (int i=0;i<set.length;i++)
			set[i].changeStatus(glassPane.isVisible());
	}
	
	/**
	 * This method applies the current display mode to every timeslot of the week.
	 */
	public void changeDisplayingMode() {
		
		for (int i=0;i<set.length;i++)
			set[i].changeMode(completeDisplaying);
		
	}
	
}
