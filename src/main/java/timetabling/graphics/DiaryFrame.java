package timetabling.graphics;

import instance.TimetablingInstance;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import timetabling.recover.DiaryConst;
import timetabling.recover.DiaryEvent;
import timetabling.recover.SolverThread;

import tools.InstanceReader;

/**
 * This is the main interface of our device. It allows to launch the solver, to study the final timetable obtained, as well as various
 * options like displaying mode or import/export settings.
 */
public class DiaryFrame extends JFrame implements ActionListener, DiaryConst {


	private static final long serialVersionUID = 1L;
	public Container desktop;

	private DiaryMenu menu;
	
	protected DiaryGlassPane superFrame;
	
	private DiaryTreatmentSettings panel1;
	private DiaryFileSettings panel2;
	private DiaryDisplayOption panel3;
	private JPanel panel4;
	private JPanel subpane;
	
	protected DiaryPanel1 subpane1;
	private JLabel[] hourDisplaying;
	
	private Point size;
	
	private JFileChooser select;
	
	private DiaryFileFilter instanceFilter = new DiaryFileFilter(".tim","Input Format Instance");
	private DiaryFileFilter solutionFilter = new DiaryFileFilter(".sln","Output Format");
	
	private File inputFile;
	protected int[] inputFileSettings;
	
	protected SolverThread launchTreatment;
	
	protected TimetablingInstance instance;

	private int nbSave;
	private int nbExecution;
	
	public DiaryFrame(){
		setTitle("Timetabling Problem Project - Sample Lab 2009");
		setSize (1024,768);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		
		superFrame = new DiaryGlassPane(this);
		superFrame.setVisible(false);
		add(superFrame);
		
		desktop = getContentPane();
		desktop.setLayout(null);
		
		menu = new DiaryMenu(this);
		setJMenuBar(menu);
		
		panel1 = new DiaryTreatmentSettings(this);
		panel1.setBorder(BorderFactory.createTitledBorder("Treatment settings"));
		// Placed one third of the width left of the centred instance panel: with a 1024 wide
		// frame, 1024-2*341-190 gives x = 152.
		panel1.setBounds(getWidth()-2*(getWidth()/3)-190,15,190,130);
		desktop.add(panel1);
		
		panel2 = new DiaryFileSettings(this);
		panel2.setBorder(BorderFactory.createTitledBorder("Instance Settings"));
		panel2.setBounds((getWidth()-300)/2,15,300,130);
		desktop.add(panel2);
		
		panel3 = new DiaryDisplayOption(this);
		panel3.setBorder(BorderFactory.createTitledBorder("Displaying Options"));
		panel3.setBounds(getWidth()-(getWidth()/3),15,190,130);
		desktop.add(panel3);
		
		// The week area spans the frame width minus 20 and two thirds of the height minus 40; with
		// a 1024x768 frame that is 1004 by 472.
		size = new Point(getWidth()-20,(2*getHeight())/3-40);
		panel4 = new JPanel();
		panel4.setBorder(BorderFactory.createTitledBorder("Week diary"));
		// Centred, then pushed 30 pixels down so that it sits below the three settings panels,
		// which end at y = 145.
		panel4.setBounds((getWidth()-size.x)/2,(getHeight()-size.y)/2+30,size.x,size.y);
		panel4.setLayout(new BorderLayout());
		desktop.add(panel4);
		
		subpane1 = new DiaryPanel1(this);
		subpane1.setBackground(Color.WHITE);
		subpane1.setBorder(BorderFactory.createEtchedBorder());
		panel4.add(subpane1,BorderLayout.CENTER);
		
		subpane = new JPanel();
		subpane.setLayout(new GridLayout(nbHour,1,0,0));
		panel4.add(subpane, BorderLayout.WEST);
		
		// Nine rows, one per hour from 8.00 AM to 4.00 PM, which must match the nine rows of the
		// timeslot grid in DiaryPanel1.
		hourDisplaying = new JLabel[nbHour];
		for (int i=0;i<hourDisplaying.length;i++){
			// The first five rows give 8 to 12 with an AM suffix; the others give 1 to 4 with a PM
			// suffix, since i - 4 maps row 5 to 1.
			if (i<5)
				hourDisplaying[i] = new JLabel(String.valueOf((i + 8)) + ".00 AM");
			else
				hourDisplaying[i] = new JLabel(String.valueOf(i - 4) + ".00 PM");
			hourDisplaying[i].setFont(new Font("Arial",Font.PLAIN,10));
			hourDisplaying[i].setHorizontalAlignment(JLabel.CENTER);
			hourDisplaying[i].setVerticalAlignment(JLabel.CENTER);
			subpane.add(hourDisplaying[i]);
		}
		nbSave = 0;
		setVisible(true);
	}
	
	/**
	 * Accessor to the TimeTabling Instance Representation representing an Solved instance
	 * @return TimeTablingInstance Instance saved into the frame
	 */
	public TimetablingInstance getInstance(){
		return instance;
	}

	/**
	 * This event tries to open a standard input of an timetabling problem.
	 */
	public void OpenInstanceAction() {
		select = new JFileChooser();
		select.setCurrentDirectory(new File("./data/Track2"));
		select.setFileFilter(instanceFilter);
		int rVal = select.showOpenDialog(null);
		// A cancelled dialog leaves the frame as it was.
		if (rVal == JFileChooser.APPROVE_OPTION){
			nbSave = 0;
			// Only a new instance resets the run counter; opening a solution file keeps it.
			nbExecution = 0;
			inputFile = select.getSelectedFile();
			// The settings are read before the instance is built, so the panels get their sizes
			// before any display uses them.
			fileSettingsRecover();
			setInstanceRepresentation();
		}
	}
	
	/**
	 *  This event tries to open a solution of the open instance and shows it in the week grid.
	 */
	public void OpenSolvedFileAction() {
		if (instance == null) {
			JOptionPane.showMessageDialog(null, "\tOpen an instance first\t", "No instance", JOptionPane.ERROR_MESSAGE);
			return;
		}
		select = new JFileChooser();
		// The solver writes the .sln next to the instance.
		select.setCurrentDirectory(inputFile.getAbsoluteFile().getParentFile());
		select.setFileFilter(solutionFilter);
		int rVal = select.showOpenDialog(null);
		if (rVal == JFileChooser.APPROVE_OPTION){
			nbSave = 0;
			setSolutionRepresentation(select.getSelectedFile());
		}
	}

	/**
	 * Reads a solution file, one "timeslot room" line per event of the open instance, into the grid Solve fills.
	 */
	public void setSolutionRepresentation(File solutionFile) {
		ArrayList<DiaryEvent> listEvent = new ArrayList<DiaryEvent>();
		try (Scanner scanner = new Scanner(solutionFile)) {
			for (int i=0;i<instance.getNEvents();i++) {
				int timeslot = scanner.nextInt();
				int room = scanner.nextInt();
				if (timeslot<0 || timeslot>=TimetablingInstance.N_TIMESLOTS || room<0 || room>=instance.getNRooms())
					throw new NoSuchElementException();
				listEvent.add(new DiaryEvent(timeslot,room));
			}
		} catch (FileNotFoundException | NoSuchElementException e) {
			JOptionPane.showMessageDialog(null, "\t"+solutionFile.getName()+" is not a timetable of "+inputFile.getName()+"\t","Solution problem",JOptionPane.ERROR_MESSAGE);
			return;
		}
		menu.setInfo(inputFile.getName()+" : "+solutionFile.getName());
		subpane1.Change(listEvent);
	}
	
	/**
	 * This function aims to lance a instance reader of the chosen instance. A file that cannot be opened
	 * or read as an instance is reported. */
	public void setInstanceRepresentation() {
		// The week grid drops the timetable of an earlier file, whose rooms the new settings may lack.
		subpane1.Change(new ArrayList<DiaryEvent>());
		InstanceReader reader = null;
		try {
			reader = new InstanceReader(new FileInputStream(inputFile));
			this.instance = reader.getInstance();
		} catch (FileNotFoundException | NoSuchElementException e) {
			JOptionPane.showMessageDialog(null, "\t"+inputFile.getName()+" is not a readable instance\t","Instance problem",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This event reads the first four numbers of the chosen file and passes them as settings to the panels of the frame.
	 */
	public void fileSettingsRecover() {
		menu.setInfo(inputFile.getName());
		try {
			inputFileSettings = new int[4];
			Scanner scanner = new Scanner(inputFile);
			for (int i=0;i<inputFileSettings.length;i++)
				inputFileSettings[i] = scanner.nextInt();
			subpane1.setSettings(inputFileSettings);
			panel2.setSettings(inputFileSettings);
			panel3.setSettings(inputFileSettings);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		validate();
	}

	/** 
	 * This event launches a resolution of the instance.
	 */
	public void launch() {
		if(inputFile!= null){
			// From the second run on, the settings are read again so that every panel starts from
			// the file's values.
			if (nbExecution!=0)
				fileSettingsRecover();
			nbExecution++;
			launchTreatment = new SolverThread(this);
			// The glass pane is made visible before the status changes, so every panel sees the
			// pane as visible and freezes.
			superFrame.Modify(panel1,launchTreatment);
			launchTreatment.start();
			// The menu stays disabled until stopResolution runs.
			menu.setEnabled(false);
			subpane1.changeStatus();
			panel1.changeStatus();
		 	panel2.changeStatus();
		 	panel3.changeStatus();
		}
		validate();
	}
	
	/**
	 * Manually stop the resolution process of the treatment.*/
	public void stopResolution(){
		// Must only be called after launch, because launchTreatment is null until then.
		menu.setEnabled(true);
		// The glass pane is hidden first, so changeStatus below reports it as hidden and the
		// panels respond to input again; the grid then shows the timetable in the selected mode.
		superFrame.finalStop();
		if (launchTreatment.isAlive()){
			launchTreatment.manualStop();
			superFrame.getCostObserver().stop();
		}
		subpane1.changeStatus();
		panel1.changeStatus();
		panel2.changeStatus();
	 	panel3.changeStatus();
		subpane1.changeDisplayingMode();
		desktop.validate();
	}
	
	/**
	 * Event performed when the button is clicked in the device. This method captures the frame on screen then
	 * stores it into the current directory as PNG file.
	 */
	public void ScreenPrintAction() throws AWTException {
		// The counter makes each capture name unique for the current file, and it restarts at 1
		// when a file is opened.
		nbSave++;
		Robot robot = new Robot();
		// The capture uses screen coordinates, so anything covering the frame is captured too.
		BufferedImage image = robot.createScreenCapture(new Rectangle(getX(), getY(), getWidth(), getHeight()));
		try {
			// The file goes into the current directory, named after the input file, which must be
			// set or the call throws.
			File f = new File("./"+inputFile.getName()+"savedImage_"+nbSave+".png");
			ImageIO.write(image, "png", f);
			JOptionPane.showMessageDialog( null, "\tImage saved into "+f.getPath()+"\t","Finished saving",JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog( null, "\tFrame's screenshot process : An error has been meeting\t\n\n\tPlease retry\t","Saving problem",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Accessor to the actual imported file.
	 * @return File main file with instance informations
	 */
	public File getInputFile() {
		return inputFile;
	}

	/**
	 * Accessor to the settings menu containing all informations on the parameters of a treatment.
	 * @return DiaryTreatmentSettings panel1 structured as DiaryTreatmentSettings
	 */
	public DiaryTreatmentSettings getSettings() {
		return panel1;
	}
	
	/**
	 * Accessor to the solved timetabling panel.
	 * @return DiaryPanel1 subpane1 structured as Timetabling View
	 */
	public DiaryPanel1 getTimeTabling() {
		return subpane1;
	}

	/** Management of Buttons 'click' events of the frame. */
	@Override
	public void actionPerformed(ActionEvent event) {
		String sentence = event.getActionCommand();
		
		// These commands come from the menu items; each test is separate, so several could fire if
		// commands overlapped.
		if (sentence.equals("O"))
			OpenInstanceAction();
		if (sentence.equals("L"))
			OpenSolvedFileAction();
		if (sentence.equals("S")) {
			try {
				ScreenPrintAction();
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}
		if (sentence.equals("Close"))
			System.exit(0);
		if (sentence.equals("About"))
			JOptionPane.showMessageDialog(null,"Post Enrolment based Course Timetabling \n\nAlice Example, Bob Sample, \n"+
			" Carol Placeholder, Dave Demo,\n Erin Testname \n\nSample Lab\n2008 - 2009 \n","About this device",JOptionPane.INFORMATION_MESSAGE,new ImageIcon("./icons/logo.png"));
	}
	
}
