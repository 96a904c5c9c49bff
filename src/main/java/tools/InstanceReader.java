package tools;

import instance.Precedence;
import instance.TimetablingInstance;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Objects of this class parse Itc2007 timetabling instances.
 */
public class InstanceReader
{
	/**
	 * Reads input, the instance will be stored in the object
	 * once one of the {@code getInstance} methods has been called.
	 */
	public InstanceReader(InputStream source)
	{
		// Scanner splits on any whitespace, so the line layout of the file does not matter.
		this.in = new Scanner(source);
	}

	private Scanner in;

	protected TimetablingInstance ins;
	
	/**
	 * Parses and returns a timetabling instance from the input source.
	 * @throws NoSuchElementException (InputMismatchException for a token that is not a number) if the
	 * input is not a whole instance
	 */
	public TimetablingInstance getInstance()
	{
		// Header order: events, rooms, features, students. Every later token is read in the fixed
		// order below; only 1 sets a cell, any other number leaves it unset.
		final int nEvents = in.nextInt();
		final int nRooms = in.nextInt();
		final int nFeatures = in.nextInt();
		final int nStudents = in.nextInt();

		ins = new TimetablingInstance(nEvents, nRooms, nFeatures, nStudents);

		try
		{
			for (int i=0; i<nRooms; i++)
				ins.setRoomSize(i, in.nextInt());
	
			for (int i=0; i<nStudents; i++)
				for (int j=0; j<nEvents; j++)
					if (in.nextInt() == 1)
						ins.setStudentForEvent(i, j);
		
			for (int i=0; i<nRooms; i++)
				for (int j=0; j<nFeatures; j++)
					if (in.nextInt() == 1)
						ins.setRoomForFeature(i, j);
		
			for (int i=0; i<nEvents; i++)
				for (int j=0; j<nFeatures; j++)
					if (in.nextInt() == 1)
						ins.setEventForFeature(i, j);
		
			for (int i=0; i<nEvents; i++)
				for (int j=0; j<TimetablingInstance.N_TIMESLOTS; j++)
					if (in.nextInt() == 1)
						ins.setEventForTimeslot(i, j);
		
			// Entry (i, j) = 1 calls addPrecedence(i, j).
			for (int i=0; i<nEvents; i++)
				for (int j=0; j<nEvents; j++)
					if (in.nextInt() == 1)
						ins.addPrecedence(i, j);
		
			// Runs only once all rooms, features and timeslots are read.
			ins.fillEventRoomMatrix();
		}
		catch (InputMismatchException e)
		{
			// A token that is not a number leaves no usable instance: the caller gets the exception.
			throw e;
		}
		catch (NoSuchElementException e)
		{
			// Nor does a truncated input.
			throw e;
		}

		return ins;
	}

	/**
	 * Lists the itc2007 files in directory dir
	 *
	 * @param dir the directory with itc2007 instances.
	 * @return an array with the File objects of all files in directory dir
	 * having an extension equal to tim.
	 */
	public static File[] listAllFiles(File dir) 
	{
		FileFilter fileFilter = new FileFilter()
			{
				public boolean accept(File file) 
				{
					// Case-sensitive match; directories are skipped even when named .tim.
					return !file.isDirectory() && file.getName().endsWith(".tim");
				}
			};
		// Null when dir is not a directory or cannot be read.
		return dir.listFiles(fileFilter);
	}

	/**
	 * This small main shows how to use the InstanceReader on files.
	 */
	public static void main(String[] args) throws Exception
	{
		InstanceReader reader = new InstanceReader(new FileInputStream("data/Track2/comp-2007-2-1.tim"));
		TimetablingInstance ins = reader.getInstance();
		for (Precedence p : ins.eventPrecedences())
			System.out.println(ins.eventsShareStudents(p.firstEvent,p.secondEvent));
	}
}
