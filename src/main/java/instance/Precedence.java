package instance;

/**
 * A skeletal container for a precedence constraint between two events.
 */
public class Precedence {

    /**
     * Stored as given; nothing here checks the two events differ.
     */
    public int firstEvent;
    public int secondEvent;

    public Precedence(int before, int after){
	firstEvent = before;
	secondEvent = after;
	return;
    }

    @Override
    public String toString(){
	return "" + firstEvent + " < " + secondEvent;
    }
}
