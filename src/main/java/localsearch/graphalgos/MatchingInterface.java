/*
 * Places the events of one time slot of a SolutionSpace into rooms as a bipartite matching. A
 * setTimeSlot or setPartialTimeSlot variant first fills evts and nbEvt from the slot's event list,
 * optionally adding or swapping an event. One solver then runs on evts: the Matching lazy or full
 * perfect matching, the Hungarian method on roomFeas costs, or fastSolve, which only places the
 * last event in a room. Results are read with the getter that matches the solver used.
 */
package localsearch.graphalgos;

import java.util.ArrayList;
import java.util.Arrays;

import localsearch.SolutionSpace;
import localsearch.graphalgos.matchings.Matching;
import localsearch.graphalgos.matchings.Node;

public class MatchingInterface {

    public SolutionSpace space; // instance to solve
    public int evts[]; // the events of the current time slot
    public int leftEvts[]; // evts not feasible for their room
    public int timeslot; // the studied time slot
    public int nbEvt; // the number of events for the time slot
    public Hongrois HungarishAlgo; // hungarish Algo
    public Matching matchingAlgo; // Perfect Matching Algorithm
    protected MatchingSolution[][] matchsol;
    /**
     * Square R by R table: row i holds the roomFeas values of evts[i], and rows from nbEvt on are
     * zero padding.
     */
    public int[][] rcosts;
    public int room;

    public MatchingInterface (SolutionSpace space){
        this.space = space;
        rcosts = new int[space.R][space.R];
        matchingAlgo = new Matching(space);
    }

    public boolean solve() {
        return                solveLazyMatching();
    }

    public int[] getMatching(){return matchingAlgo.getBestMatchingFound();}
    public int getMatchingCost(){return matchingAlgo.getMatchingCost();}

    public MatchingSolution getMatchingSolution(){
        return new MatchingSolution(getMatching(),evts);
    }

    /**
     * Appends leftEvts after evts and gives them, in order, the indices of right nodes the last
     * matching left unmatched; needs setPartialTimeSlot and a solve on the current evts, and
     * stores the new arrays into msol as they are.
     */
    public MatchingSolution getMatchingSolutionWithLeftEvts(MatchingSolution msol){
        int[] newmatch = new int[evts.length+leftEvts.length];
        int[] newevts = new int[newmatch.length];
        int[] match = getMatching();
        System.arraycopy(evts, 0, newevts, 0, evts.length);
        System.arraycopy(leftEvts, 0, newevts, evts.length, leftEvts.length);
        System.arraycopy(match, 0, newmatch, 0, match.length);
        Node[] right = matchingAlgo.getRight();
        int cpt=match.length;
        for(int i=0;i<right.length&&cpt<newmatch.length;i++)
            if(right[i].getMatchNode()==-1){
                newmatch[cpt]=i;
                cpt++;
            }
        msol.set(newmatch,newevts);
        return msol;
    }

    public void setTimeSlot(int i) {
        timeslot = i;
        nbEvt = space.nbept[i];
        evts = new int[nbEvt];
        System.arraycopy(space.listevts[i], 0, evts, 0, nbEvt);
    }

    /**
     * Appends evt, which must not already sit in slot i, and returns its index, the last position.
     */
    public int setTimeSlot(int i, int evt) {
        assert (i <= space.T);
        assert (i >= 0);
        assert (space.timeslot[evt] != i);
        timeslot = i;
        nbEvt = space.nbept[i] + 1;
        evts = new int[nbEvt];
        System.arraycopy(space.listevts[i], 0, evts, 0, nbEvt - 1);
        evts[nbEvt - 1] = evt;
        return nbEvt-1;
    }

    /**
     * Puts e2 at e1's position and returns that position, or -1 if e1 is not in slot i, in which
     * case the list is unchanged.
     */
    public int setTimeSlot(int i, int e1, int e2) {
        assert (i <= space.T);
        assert (i >= 0);
        assert (space.timeslot[e2] != i);
        int idxtoret=-1;
        timeslot = i;
        nbEvt = space.nbept[i];
        evts = new int[nbEvt];
        for(int j=0;j<nbEvt;j++){
            int evt=space.listevts[i][j];
            if(evt!=e1)
                evts[j] =evt;
            else {
                evts[j] =e2;
                idxtoret=j;
            }
        }
        return idxtoret;
    }

    /**
     * Skips e1 and e2; events with roomFeas 0 in their current room go to evts, the others to
     * leftEvts, then e1 is appended unless it is -1, so e2 never appears.
     */
    public void setPartialTimeSlot(int i, int e1, int e2) {
        assert (i <= space.T);
        assert (i >= 0);
        timeslot = i;
        ArrayList<Integer> mevts=new ArrayList<>();
        ArrayList<Integer> levts=new ArrayList<>();
        for(int j=0;j<space.nbept[i];j++){
            int evt=space.listevts[i][j];
            if(evt==e2||e1==evt)
                continue;
            else {
                if(space.roomFeas[evt][space.rooms[evt]]==0){
                    mevts.add(evt);
                }
                else{
                    levts.add(evt);
                }
            }
        }
        if(e1!=-1)
            mevts.add(e1);
        evts=new int[mevts.size()];
        nbEvt=evts.length;
        leftEvts=new int[levts.size()];
        for(int j=0;j<evts.length;j++)
            evts[j]=mevts.get(j);
        for(int j=0;j<leftEvts.length;j++)
            leftEvts[j]=levts.get(j);
    }



    public boolean solveLazyMatching(){
        matchingAlgo.init(evts,evts.length);
        return matchingAlgo.computeLazyPerfectMatching();
    }
    public boolean solveMatching(){
        matchingAlgo.init(evts,evts.length);
        return matchingAlgo.computePerfectMatching();
    }

    /**
     * Needs nbEvt at most space.R, since rcosts has R rows.
     */
    public void computeMatrixCost() {
        for (int i = 0; i < nbEvt; i++) {
            for (int j = 0; j < space.R; j++) {
                int evt = evts[i];
                rcosts[i][j] = space.roomFeas[evt][j];
            }
        }
        // Completing Matrix
        for (int i = nbEvt; i < space.R; i++) {
            Arrays.fill(rcosts[i], 0);
        }
    }

    /**
     * Hongrois shuffles rows, so getAffectedTask maps each event back; true means every event got
     * a room with roomFeas 0, while one event whose best room costs 1 gives cost 1 and false.
     */
    public boolean solveHungarian() {
        computeMatrixCost();
        HungarishAlgo = new Hongrois(rcosts, space);
        HungarishAlgo.solve();
        int cost = 0;
        for (int i = 0; i < nbEvt; i++) {
            cost += rcosts[i][HungarishAlgo.getAffectedTask(i)];
        }
        return (cost == 0);
    }

    /**
     * Only the last event of evts is placed: the first room r with roomFeas 0 whose matrix entry
     * for this slot is -1 is stored in room.
     */
    public boolean fastSolve() {
        int evt=evts[nbEvt-1];
        for(int r=0;r<space.R;r++)
            if((space.roomFeas[evt][r]==0)&&(space.matrix[timeslot][r]==-1)){
                room=r;
                return true;
            }

        return false;
    }

    /**
     * The other events keep their rooms from space.rooms and the last takes room, so fastSolve
     * must have returned true first.
     */
    public int[] getFastMatching() {
        int[] match=new int[nbEvt];
        for(int i=0;i<nbEvt-1;i++) match[i]=space.rooms[evts[i]];
        match[nbEvt-1]=room;
        return match;
    }

}
