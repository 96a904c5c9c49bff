package instance;

import instance.clique.CompoundClique;
import instance.clique.MaxCliqueFinder;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;

import tools.InstanceReader;

/**
 * University course timetabling problem instance.
 */

public class TimetablingInstance {
	
	/**
	 * Every per-event timeslot bitset and the timeslot-to-event index are sized by this constant,
	 * and checkTimeslotIndex rejects any timeslot at or above it.
	 */
	public static final int N_TIMESLOTS = 45;

	//--------------------- INSTANCE DATA ----------------------------------

	protected String name;
	protected int nEvents;
	protected int nRooms;
	protected int nFeatures;

	protected int nStudents;

	protected int[] roomSizes;
	protected int[] precSizes;
	protected int[] invPrecSizes;

	/**
	 * Each relation is stored twice, once per direction. The setters write both sides so that the
	 * boolean accessors can assert the two stay in agreement. Any new writer must update both
	 * sides too.
	 */
	protected BitSet[] studentEvent; // nStudents x nEvents
	protected BitSet[] roomFeature; // nRooms x nFeatures
	protected BitSet[] eventFeature; // nEvents x nFeatures
	protected BitSet[] eventTimeslot; // nEvents x N_TIMESLOTS
	protected BitSet[] eventRoom; // nEvents x nRooms
	protected BitSet[] eventStudent; // nEvents x nStudents
	protected BitSet[] featureRoom; // nFeatures x nRooms
	protected BitSet[] featureEvent; // nFeatures x nEvents
	protected BitSet[] timeslotEvent; // N_TIMESLOTS x nEvents
	protected BitSet[] roomEvent; // nRooms x nEvents

	/**
	 * This caches the student count per event. A value of -1 means it has not been computed yet.
	 * It is never invalidated, so a student added to an event after the first read leaves a stale
	 * count.
	 */
	protected int[] evtSize;
	protected LinkedList<Precedence> eventPrecedences;
	/**
	 * This is created lazily by eventPrecedences(). It wraps the live list rather than a copy, so
	 * later calls to addPrecedence are visible through it.
	 */
	private Iterable<Precedence> evtPrec;

	/**
	 * Both graphs are built once and then cached. Instance data changed afterwards is not
	 * reflected until the graph is rebuilt. Only the full graph has a reset method.
	 */
	protected ColourableConflictGraph colouredGraph;
	protected ColourableConflictGraph colouredFullConflictGraph;

	//--------------------- CONSTRUCTORS AND METHODS -----------------------

	public TimetablingInstance( int nEvents, int nRooms, int nFeatures,
			int nStudents ) {
		this.nEvents = nEvents;
		this.nRooms = nRooms;
		this.nFeatures = nFeatures;
		this.nStudents = nStudents;

		roomSizes = new int[nRooms];
		evtSize = new int[nEvents];
		// The -1 marks the count as not yet computed. Zero cannot serve as the marker because an
		// event with no students has a real count of 0.
		Arrays.fill( evtSize, -1 );

		studentEvent = new BitSet[nStudents];
		for ( int i = 0; i < studentEvent.length; i++ ) {
			studentEvent[i] = new BitSet( nEvents );
		}

		eventStudent = new BitSet[nEvents];
		for ( int i = 0; i < eventStudent.length; i++ ) {
			eventStudent[i] = new BitSet( nStudents );
		}
		// roomFeature[R][F] = 1 means room R satisfies feature F
		roomFeature = new BitSet[nRooms];
		for ( int i = 0; i < roomFeature.length; i++ ) {
			roomFeature[i] = new BitSet( nFeatures );
		}

		featureRoom = new BitSet[nFeatures];
		for ( int i = 0; i < featureRoom.length; i++ ) {
			featureRoom[i] = new BitSet( nRooms );
		}

		eventFeature = new BitSet[nEvents];
		for ( int i = 0; i < eventFeature.length; i++ ) {
			eventFeature[i] = new BitSet( nFeatures );
		}
		featureEvent = new BitSet[nFeatures];
		for ( int i = 0; i < featureEvent.length; i++ ) {
			featureEvent[i] = new BitSet( nEvents );
		}
		eventTimeslot = new BitSet[nEvents];
		for ( int i = 0; i < eventTimeslot.length; i++ ) {
			eventTimeslot[i] = new BitSet( N_TIMESLOTS );
		}
		timeslotEvent = new BitSet[N_TIMESLOTS];
		for ( int i = 0; i < timeslotEvent.length; i++ ) {
			timeslotEvent[i] = new BitSet( nEvents );
		}

		eventRoom = new BitSet[nEvents];
		for ( int i = 0; i < eventRoom.length; i++ ) {
			eventRoom[i] = new BitSet( nRooms );
		}

		roomEvent = new BitSet[nRooms];
		for ( int i = 0; i < roomEvent.length; i++ ) {
			roomEvent[i] = new BitSet( nEvents );
		}

		eventPrecedences = new LinkedList<Precedence>();
		precSizes = new int[nEvents];
		invPrecSizes = new int[nEvents];
	}

	//--------------------------- NAME ---------------------------

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	//-------------  INTEGER STATISTICS ---------------------------

	public int getNEvents() {
		return nEvents;
	}

	public int getNRooms() {
		return nRooms;
	}

	public int getNFeatures() {
		return nFeatures;
	}

	public int getNStudents() {
		return nStudents;
	}

	public int getNPrec( int e ) {
		assert checkEventIndex( e );
		return precSizes[e];
	}

	public int getNInvprec( int e ) {
		assert checkEventIndex( e );
		return invPrecSizes[e];
	}

	public int getRoomSize( int room ) {
		assert checkRoomIndex( room );
		return roomSizes[room];
	}

	//--------------------- INSTANCE SETTERS -----------------------------

	public void setRoomSize( int room, int size ) {
		assert checkRoomIndex( room );
		roomSizes[room] = size;
	}

	/**
	 * 
	 * Specifies that student attends event
	 * 
	 * @param student :
	 *            number of student
	 * @param event :
	 *            number of event
	 * 
	 */
	public void setStudentForEvent( int student, int event ) {
		assert checkStudentIndex( student );
		assert checkEventIndex( event );

		studentEvent[student].set( event );
		eventStudent[event].set( student );

	}

	/**
	 * 
	 * Specifies that room satisfies feature
	 * 
	 * @param room :
	 *            number of room
	 * @param feature :
	 *            number of feature
	 * 
	 */
	public void setRoomForFeature( int room, int feature ) {
		assert checkRoomIndex( room );
		assert checkFeatureIndex( feature );

		roomFeature[room].set( feature );
		featureRoom[feature].set( room );
	}

	/**
	 * 
	 * Specifies that event requires feature
	 * 
	 * @param event :
	 *            number of event
	 * @param feature :
	 *            number of feature
	 * 
	 */
	public void setEventForFeature( int event, int feature ) {
		assert checkEventIndex( event );
		assert checkFeatureIndex( feature );

		eventFeature[event].set( feature );
		featureEvent[feature].set( event );
	}

	/**
	 * 
	 * Specifies that event is compatible with timeslot
	 * 
	 * @param event :
	 *            number of event
	 * @param timeslot :
	 *            number of timeslot
	 * 
	 */
	public void setEventForTimeslot( int event, int timeslot ) {
		assert checkEventIndex( event );
		assert checkTimeslotIndex( timeslot );

		eventTimeslot[event].set( timeslot );
		timeslotEvent[timeslot].set( event );
	}

	/**
	 * 
	 * Utility method which set the eventRoom and roomEvent matrixes after the
	 * insertion of the rooms seats' and their features. Only callable when all
	 * the rooms and features are set
	 * 
	 */
	public void fillEventRoomMatrix() {

		for ( int e = 0; e < nEvents; e++ ) {
			for ( int r = 0; r < nRooms; r++ ) {
				if ( isRoomAvailableForEvent( e, r ) ) {
					eventRoom[e].set( r );
					roomEvent[r].set( e );
				}
				// if room is too small, feature unsatisfied, and whatsoever,
				// bits stay at 0.
			}
		}

	}

	/**
	 * 
	 * Add a precedence to the list
	 * 
	 * @param firstEvent :
	 *            number of preceding event
	 * @param secondEvent :
	 *            number of succeding event
	 * 
	 */
	public void addPrecedence( int firstEvent, int secondEvent ) {
		assert checkEventIndex( firstEvent );
		assert checkEventIndex( secondEvent );

		// Duplicates are not filtered out. Adding the same pair twice counts it twice in
		// precSizes, invPrecSizes and getNPrecedences.
		eventPrecedences.add( new Precedence( firstEvent, secondEvent ) );
		precSizes[firstEvent]++;
		invPrecSizes[secondEvent]++;
	}

	//------------------------ INSTANCE GETTERS -----------------------

	/**
	 * 
	 * Returns the bitset of student attendance for given student
	 * 
	 * @param student :
	 *            number of student
	 * 
	 */
	public BitSet eventsAttendedByStudent( int student ) {
		assert checkStudentIndex( student );
		// The internal bitset itself is returned, so a caller that modifies it breaks the
		// agreement with the mirrored matrix.
		return studentEvent[student];
	}

	/**
	 * 
	 * Returns the bitset of student attendance for given event
	 * 
	 * @param event :
	 *            number of event
	 * 
	 */
	public BitSet studentsAttendingEvent( int event ) {
		assert checkEventIndex( event );
		return eventStudent[event];
	}

	/**
	 * 
	 * Returns the bitset of room satisfaction of features for given room
	 * 
	 * @param room :
	 *            number of room
	 * 
	 */
	public BitSet featuresSatisfiedByRoom( int room ) {
		assert checkRoomIndex( room );

		return roomFeature[room];
	}

	/**
	 * 
	 * Returns the bitset of room satisfaction of given feature
	 * 
	 * @param feature :
	 *            number of feature
	 * 
	 */
	public BitSet roomsSatisfyingFeature( int feature ) {
		assert checkFeatureIndex( feature );

		return featureRoom[feature];
	}

	/**
	 * 
	 * Returns the bitset of event requirements for given event
	 * 
	 * @param event :
	 *            number of event
	 * 
	 */
	public BitSet featuresRequiredByEvent( int event ) {
		assert checkEventIndex( event );

		return eventFeature[event];
	}

	/**
	 * 
	 * Returns the bitset of event requests for given feature
	 * 
	 * @param feature :
	 *            number of feature
	 * 
	 */
	public BitSet eventsRequiringFeature( int feature ) {
		assert checkFeatureIndex( feature );

		return featureEvent[feature];
	}

	/**
	 * 
	 * Returns the bitset of event compatibility with timeslot for given event
	 * 
	 * @param event :
	 *            number of event
	 * 
	 */
	public BitSet timeslotsAssignableToEvent( int event ) {
		assert checkEventIndex( event );

		return eventTimeslot[event];
	}

	/**
	 * 
	 * Returns the bitset of events available on the given timeslot
	 * 
	 * @param timeslot :
	 *            number of timeslot
	 * 
	 */
	public BitSet eventsAvailableForTimeslot( int timeslot ) {
		assert checkTimeslotIndex( timeslot );

		return timeslotEvent[timeslot];
	}

	public BitSet roomsAvailableForEvent( int event ) {
		assert checkEventIndex( event );
		return eventRoom[event];
	}

	public BitSet eventsFittingToRoom( int room ) {
		assert checkRoomIndex( room );
		return roomEvent[room];
	}

	//------------------------ BOOLEAN ACCESS ---------------------------

	/**
	 * 
	 * Tells if student attends event
	 * 
	 * @param student :
	 *            number of student
	 * @param event :
	 *            number of event
	 * @return if student attends event
	 * 
	 */
	public boolean studentAttendsEvent( int student, int event ) {
		assert checkStudentIndex( student );
		assert checkEventIndex( event );
		// Assurer la coherence des 2 matrices
		assert studentEvent[student].get( event ) == eventStudent[event]
				.get( student );
		return studentEvent[student].get( event );
	}

	/**
	 * 
	 * Tells if room satisfies feature
	 * 
	 * @param room :
	 *            number of room
	 * @param feature :
	 *            number of feature
	 * @return if room satisfies feature
	 * 
	 */
	public boolean roomSatisfiesFeature( int room, int feature ) {
		assert checkRoomIndex( room );
		assert checkFeatureIndex( feature );
		// Assurer la coherence des 2 matrices
		assert roomFeature[room].get( feature ) == featureRoom[feature]
				.get( room );
		return roomFeature[room].get( feature );
	}

	/**
	 * 
	 * Tells if event requires feature
	 * 
	 * @param event :
	 *            number of event
	 * @param feature :
	 *            number of feature
	 * @return if event requires feature
	 * 
	 */
	public boolean eventRequiresFeature( int event, int feature ) {
		assert checkEventIndex( event );
		assert checkFeatureIndex( feature );

		// Assurer la coherence des 2 matrices
		assert eventFeature[event].get( feature ) == featureEvent[feature]
				.get( event );
		return eventFeature[event].get( feature );
	}

	/**
	 * 
	 * Tells if event compatible with timeslot
	 * 
	 * @param event :
	 *            number of event
	 * @param timeslot :
	 *            number of timeslot
	 * @return if event is compatible with timeslot
	 * 
	 */
	public boolean eventIsCompatibleWithTimeslot( int event, int timeslot ) {
		assert checkEventIndex( event );
		assert checkTimeslotIndex( timeslot );

		// Assurer la coherence des 2 matrices
		assert eventTimeslot[event].get( timeslot ) == timeslotEvent[timeslot]
				.get( event );
		return eventTimeslot[event].get( timeslot );
	}

	/**
	 * 
	 * Tells if room suitable for event
	 * 
	 * @param event :
	 *            number of event
	 * @param room :
	 *            number of room
	 * @return if room suitable for event
	 * 
	 */
	public boolean eventFitsInRoom( int event, int room ) {
		assert checkEventIndex( event );
		assert checkRoomIndex( room );

		// Assurer la coherence des 2 matrices
		assert eventRoom[event].get( room ) == roomEvent[room].get( event );

		return eventRoom[event].get( room );
	}

	/**
	 * 
	 * @param event
	 * @return number of students attending an event
	 * 
	 */
	public int getNbStudentInEvent( int event ) {
		assert checkEventIndex( event );
		// The count is computed from the event's student bitset on the first call only, then
		// reused on every later call.
		if ( evtSize[event] == -1 )
			evtSize[event] = studentsAttendingEvent( event ).cardinality();
		return evtSize[event];
	}

	public int getNbFeasTimeslotForEvent( int event ) {
		assert checkEventIndex( event );
		return eventTimeslot[event].cardinality();
	}

	/**
	 * tells if two events conflict due to common students
	 * 
	 * @param event1
	 * @param event2
	 * @return boolean if they have at least one student in common
	 */
	public boolean eventsShareStudents( int event1, int event2 ) {
		// The loop stops at the first common student. It also needs event1 != event2, because an
		// event always shares students with itself.
		assert event1 != event2;
		assert checkEventIndex( event1 );
		assert checkEventIndex( event2 );
		boolean intersect = false;

		// The comma expression updates intersect before k is incremented. When the loop exits on a
		// match, the match was at k-1.
		for ( int k = 0; k < getNStudents() && !intersect; intersect = studentAttendsEvent(
				k, event1 )
				&& studentAttendsEvent( k, event2 ), k++ )
			;
		return intersect;
	}

	/**
	 * Two events conflict here only if each can use exactly one room and that room is the same
	 * one. Any event that has two or more suitable rooms never counts as a room conflict.
	 */
	public boolean isRoomConflictBetweenEvents( int event1, int event2 ) {
		assert checkEventIndex( event1 );
		assert checkEventIndex( event2 );
		// Returning false for the same event keeps self-loops out of the graph.
		if ( event1 == event2 )
			return false;
		return ( roomsAvailableForEvent( event1 )
				.equals( roomsAvailableForEvent( event2 ) )
				&& roomsAvailableForEvent( event1 ).cardinality() == 1 && roomsAvailableForEvent(
					event2 ).cardinality() == 1 );
	}

	/**
	 * Events conflict when they have no allowed timeslot in common. For example, event A allowed
	 * in slots {0,1} and event B allowed in {2} conflict. Two events that each allow no slot at
	 * all also conflict. Unlike the other checks, this one has no index asserts and no test for
	 * event1 == event2.
	 */
	public boolean isTimeslotConflictBetweenEvents( int event1, int event2 ) {
		return !( eventTimeslot[event1].intersects( eventTimeslot[event2] ) );
	}
	/**
	 * tells if the event can be scheduled in the room
	 * 
	 * @param event
	 * @param room
	 * @return boolean if the room is compatible with the event
	 */
	public boolean isRoomAvailableForEvent( int event, int room ) {
		assert checkEventIndex( event );
		assert checkRoomIndex( room );
		for ( int k = 0; k < getNFeatures(); k++ ) {
			if ( eventRequiresFeature( event, k )
					&& !roomSatisfiesFeature( room, k ) )
				return false;
		}
		if ( getNbStudentInEvent( event ) > getRoomSize( room ) )
			return false;
		return true;
	}

	// Instance Statistics

	public double getAverageAvailableTimeslotsPerEvent() {
		// With nEvents equal to 0, this division gives NaN. The same holds for the other averages,
		// and for nStudents in getAverageEventsPerStudent.
		double avg = 0;
		for ( int i = 0; i < nEvents; i++ ) {
			avg += timeslotsAssignableToEvent( i ).cardinality();
		}
		return avg / nEvents;
	}

	public double getAverageCompatibleRoomsPerEvent() {
		double avg = 0;
		for ( int i = 0; i < nEvents; i++ ) {
			avg += roomsAvailableForEvent( i ).cardinality();
		}
		return avg / nEvents;
	}

	public double getAverageEventsPerStudent() {
		double avg = 0;
		for ( int i = 0; i < nStudents; i++ ) {
			avg += eventsAttendedByStudent( i ).cardinality();
		}
		return avg / nStudents;
	}

	public double getAverageStudentsPerEvent() {
		double avg = 0;
		for ( int i = 0; i < nEvents; i++ ) {
			avg += getNbStudentInEvent( i );
		}
		return avg / nEvents;
	}

	//----------------- BOOLEAN INSTANCE CHECKERS --------------------

	private boolean checkEventIndex( int event ) {
		return ( ( event >= 0 ) && ( event < nEvents ) );
	}

	private boolean checkRoomIndex( int room ) {
		return ( ( room >= 0 ) && ( room < nRooms ) );
	}

	private boolean checkFeatureIndex( int feature ) {
		return ( ( feature >= 0 ) && ( feature < nFeatures ) );
	}

	private boolean checkStudentIndex( int student ) {
		return ( ( student >= 0 ) && ( student < nStudents ) );
	}

	private boolean checkTimeslotIndex( int timeslot ) {
		return ( ( timeslot >= 0 ) && ( timeslot < N_TIMESLOTS ) );
	}

	//----------------------- PRECEDENCES ----------------------------------

	/**
	 * 
	 * Returns number of precedences
	 * 
	 */
	public int getNPrecedences() {
		return eventPrecedences.size();
	}

	/**
	 * 
	 * Returns Iterable object of event precedences
	 * 
	 */
	public Iterable<Precedence> eventPrecedences() {
		if ( evtPrec == null ) {
			evtPrec = new Iterable<Precedence>() {
				public Iterator<Precedence> iterator() {
					return eventPrecedences.iterator();
				}
				public String toString() {
					return basicToString();
				}
				private String basicToString() {
					return eventPrecedences.toString();
				}
				private String matrixToString() {
					return null;
				}
			};
		}
		return evtPrec;
	}

	/**
	 * 
	 * Returns true iff a precedence from the first event to the second event
	 * has been registered
	 * 
	 * @param firstEvent :
	 *            number of preceding event
	 * @param secondEvent :
	 *            number of succeeding event
	 * 
	 */
	public boolean precedes( int firstEvent, int secondEvent ) {
		assert checkEventIndex( firstEvent );
		assert checkEventIndex( secondEvent );

		// This scans the whole list, so each call takes time linear in the number of precedences.
		for ( Precedence p : eventPrecedences() ) {
			if ( p.firstEvent == firstEvent && p.secondEvent == secondEvent ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return true if those two events have a precedence constraint between
	 * them, in either direction.
	 */
	public boolean precedenceConstraint( int event1, int event2 ) {
		assert checkEventIndex( event1 );
		assert checkEventIndex( event2 );
		for ( Precedence p : eventPrecedences() ) {
			if ( p.firstEvent == event1 && p.secondEvent == event2 )
				return true;
			if ( p.firstEvent == event2 && p.secondEvent == event1 )
				return true;
		}
		return false;
	}

	/**
	 * Return String about room's sizes
	 */
	public String roomSizes() {
		return Arrays.toString( roomSizes );
	}

	/**
	 * This is the lighter conflict relation, covering shared students or a precedence. Room and
	 * timeslot conflicts are added only in allConflictsBetweenEvents.
	 */
	public boolean isConflictBetweenEvents( int event1, int event2 ) {
		return simpleConflictsBetweenEvents( event1, event2 );
	}

	protected boolean simpleConflictsBetweenEvents( int event1, int event2 ) {
		return ( eventsShareStudents( event1, event2 ) || precedenceConstraint(
				event1, event2 ) );
	}

	protected boolean allConflictsBetweenEvents( int event1, int event2 ) {
		return ( simpleConflictsBetweenEvents( event1, event2 )
				|| isRoomConflictBetweenEvents( event1, event2 ) || isTimeslotConflictBetweenEvents(
					event1, event2 ) );
	}

	/**
	 * Colour lists are seeded with each event's allowed timeslots. Edges join every unordered pair
	 * i < j that conflicts, so each pair is tested once. The build time is quadratic in nEvents.
	 */
	public ColourableConflictGraph getEventConflictGraph() {
		if ( colouredGraph == null ) {
			colouredGraph = new ColourableConflictGraph( nEvents, N_TIMESLOTS,
					nRooms );

			int c;
			for ( int i = 0; i < nEvents; i++ ) {
				BitSet tsl = timeslotsAssignableToEvent( i );
				for ( c = tsl.nextSetBit( 0 ); c > -1; c = tsl
						.nextSetBit( c + 1 ) )
					colouredGraph.colourList( i ).add( c );

			}
			for ( int i = 0; i < nEvents; i++ ) {
				for ( int j = 0; j < nEvents; j++ ) {
					if ( i < j && isConflictBetweenEvents( i, j ) ) {
						colouredGraph.addEdge( i, j );
					}
				}
			}
		}

		return colouredGraph;
	}

	public ColourableConflictGraph getFullConflictGraph() {
		// calculate the full graph only if it hasn't been calculated yet
		if ( colouredFullConflictGraph == null ) {
			resetFullConflictGraph();
		}
		// otherwise the local field directly returned
		return colouredFullConflictGraph;
	}

	/**
	 * This always rebuilds from the current data and replaces the cached full graph. It is the
	 * only way to refresh that graph after the instance changes.
	 */
	public ColourableConflictGraph resetFullConflictGraph() {
		// calculate or recalculate the full graph no matter.
		colouredFullConflictGraph = new ColourableConflictGraph( nEvents,
				N_TIMESLOTS, nRooms );

		int c;
		for ( int i = 0; i < nEvents; i++ ) {
			BitSet tsl = timeslotsAssignableToEvent( i );
			for ( c = tsl.nextSetBit( 0 ); c > -1; c = tsl.nextSetBit( c + 1 ) )
				colouredFullConflictGraph.colourList( i ).add( c );

		}
		for ( int i = 0; i < nEvents; i++ ) {
			for ( int j = 0; j < nEvents; j++ ) {
				if ( i < j && allConflictsBetweenEvents( i, j ) ) {
					colouredFullConflictGraph.addEdge( i, j );
				}
			}
		}

		return colouredFullConflictGraph;
	}

	public double getConflictDensity() {
		return getEventConflictGraph().getDensity();
	}

	public double getFullConflictDensity() {
		return getFullConflictGraph().getDensity();
	}

	/**
	 * Each call builds a new, uncached graph. It combines the simple conflicts with the
	 * single-shared-room conflict only.
	 */
	public double getRoomConflictDensity() {
		ConflictGraph graph = new ConflictGraph( nEvents );
		for ( int i = 0; i < nEvents; i++ ) {
			for ( int j = 0; j < nEvents; j++ ) {
				if ( i < j
						&& ( simpleConflictsBetweenEvents( i, j ) || isRoomConflictBetweenEvents(
								i, j ) ) ) {
					graph.addEdge( i, j );
				}
			}
		}
		return graph.getDensity();
	}

	public double getTimeslotConflictDensity() {
		ConflictGraph graph = new ConflictGraph( nEvents );
		for ( int i = 0; i < nEvents; i++ ) {
			for ( int j = 0; j < nEvents; j++ ) {
				if ( i < j
						&& ( simpleConflictsBetweenEvents( i, j ) || isTimeslotConflictBetweenEvents(
								i, j ) ) ) {
					graph.addEdge( i, j );
				}
			}
		}
		return graph.getDensity();
	}

	public String studentEventMatrix() {
		return bitsetToMatrix( studentEvent, nEvents );
	}

	public String roomFeatureMatrix() {
		return bitsetToMatrix( roomFeature, nFeatures );
	}

	public String eventFeatureMatrix() {
		return bitsetToMatrix( eventFeature, nFeatures );
	}

	public String eventTimeslotMatrix() {
		return bitsetToMatrix( eventTimeslot, N_TIMESLOTS );
	}

	public String eventRoomMatrix() {
		return bitsetToMatrix( eventRoom, nRooms );
	}

	private String bitsetToMatrix( BitSet[] bitset, int nCols ) {
		// The capacity estimate assumes each row has nCols digits, about nCols separators and one
		// newline. For example, 45 columns gives 91 characters per row.
		StringBuffer matrix = new StringBuffer( bitset.length
				* ( nCols * 2 + 1 ) );
		for ( int row = 0; row < bitset.length; row++ ) {
			// The tab flag puts a separator before every column except the first, so rows have no
			// leading tab.
			boolean tab = false;
			String sep = "";
			for ( int col = 0; col < nCols; col++ ) {
				if ( tab ) {
					matrix.append( sep );
				} else {
					tab = true;
				}
				if ( ( bitset[row] ).get( col ) == true ) {
					matrix.append( 1 );
				} else {
					matrix.append( 0 );
				}
				sep = "\t";
			}
			matrix.append( "\n" );
		}
		return matrix.toString();
	}

	public boolean is_hardcolorANDeasymatch() {
		// few rooms relative to the number of events
		double crit = (double) nRooms / nEvents;
		return ( crit <= 0.03 );
	}

	// speed parameters
	public static double[] speed = {0.07,0.12,0.15};
	public double getSoftSpeed() {
		// For example, 400 events, 1000 students and 10 rooms give 1 + 1 + 1 = 3. That is above 2,
		// so speed[2] is used. A score above 1.5 and up to 2 uses speed[1], and anything at or
		// below 1.5 uses speed[0].
		double score = (nEvents - 200.0) / 200; // higher with more events
		score += (nStudents - 300.0) / 700; // higher with more students
		score +=   1 - (nRooms - 10.0) / 10;  // higher with fewer rooms
		
		
		int res = 1;
		
		if( score <= 1.5 )
			res = 0;
		if(score > 2)
			res = 2;
		return speed[res];

	}

	//------------------------------------------------------------------
	//                              TEST ZONE
	//------------------------------------------------------------------

	private static void writeGraphs() throws Exception {
		for ( int i = 1; i <= 8; i++ ) {
			String instance1 = "comp-2007-2-" + i;
			// Opening instance
			TimetablingInstance ti = new InstanceReader(
					new FileInputStream( "./data/Track2/" + instance1 + ".tim" ) )
					.getInstance();
			ColourableConflictGraph graph = ti.getEventConflictGraph();
			ColourableConflictGraph completeGraph = ti.getFullConflictGraph();
			graph.writeRaw( new PrintStream( "./output/graphs/light/"
					+ instance1 + ".graph" ) );
			completeGraph.writeRaw( new PrintStream( "./output/graphs/heavy/"
					+ instance1 + ".graph" ) );
			System.out.println( "Graph " + instance1 + " written" );
		}
	}

	private static void printParameters() throws Exception {
		for ( int i = 1; i <= 16; i++ ) {
			TimetablingInstance ti = new InstanceReader( new FileInputStream(
					"./data/Track2/comp-2007-2-" + i + ".tim" ) )
					.getInstance();
			double avgRoomsPerEvent = ti.getAverageCompatibleRoomsPerEvent();
			System.out
					.printf(
							"%d & %d & %d & %d & %.2f & %.2f & %.2f & %.2f & %.2f & %.2f & %.2f & %.2f & %.2f\\\\%n",
							i, ti.getNEvents(), ti.getNStudents(), ti
									.getNRooms(), avgRoomsPerEvent,
							avgRoomsPerEvent / ti.getNRooms(), ti
									.getAverageEventsPerStudent(), ti
									.getAverageStudentsPerEvent(), ti
									.getAverageAvailableTimeslotsPerEvent(),
							ti.getConflictDensity(), ti
									.getTimeslotConflictDensity(), ti
									.getRoomConflictDensity(), ti
									.getFullConflictDensity() );
		}
	}

	public static void main( String[] args ) throws Exception {
		TimetablingInstance ins = new InstanceReader( new FileInputStream(
				"./data/Track2/comp-2007-2-1.tim" ) ).getInstance();
		MaxCliqueFinder mc = new MaxCliqueFinder( ins );

		mc.findCliques( true );
		CompoundClique[] cc = mc.getCliques();
		for ( CompoundClique clique : cc )
			System.out.println( clique );
	}
}
