/*
 * Pairs an array of events with the room chosen for each at the same index, and finds an event's
 * room by linear search.
 */
package localsearch.graphalgos;

public class MatchingSolution {
    int matching[];
    int evts[];


    public MatchingSolution(){}
    public MatchingSolution (int[] mat, int[] es){
        matching = new int[mat.length];
        System.arraycopy(mat, 0, matching, 0, mat.length);
        evts = new int[es.length];
        System.arraycopy(es, 0, evts, 0, es.length);
    };

    /**
     * Stores the given arrays directly, unlike the copying constructor.
     */
    public void set(int[] mat,int[] es){
        matching = mat;
        evts=es;
    }

    public int[] getEvts(){ return evts; }
    public int[] getMatching(){ return matching; }
    /**
     * Returns -1 when evt is absent.
     */
    public int getRoom(int evt){
        for(int i=0;i<evts.length;i++)
            if(evts[i]==evt)
                return matching[i];
        assert(false);
        return -1;
    }
}
