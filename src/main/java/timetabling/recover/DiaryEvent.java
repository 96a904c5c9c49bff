package timetabling.recover;

/**
 * Link between an event and its placement
 */
public class DiaryEvent {
	/**
	 * Entry i of SolverThread's list holds event i's timeslot and room.
	 */
	private int timeslot;
	private int room;
	
	public DiaryEvent(int timeslot, int room) {
		this.timeslot = timeslot;
		this.room = room;
	}

	public int getTimeslot() {
		return timeslot;
	}

	public int getRoom() {
		return room;
	}

	
}
