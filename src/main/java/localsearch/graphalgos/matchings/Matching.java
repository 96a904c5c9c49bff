package localsearch.graphalgos.matchings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Stack;

import localsearch.SolutionSpace;
import localsearch.solvers.complete.HardSolver;

/**
 * Bipartite matching between events of one timeslot (left, indexed by position in the left list)
 * and rooms (right, indexed by room number), grown by DFS augmenting paths.
 */
public class Matching {
	/**
	 * reference to the solution space
	 */
	protected SolutionSpace space;
	/**
	 * External (not owned) structure keeping information on which events can be
	 * taken by which rooms.
	 */
	protected static Node [] events;
	private ArrayList<Node> left;
	private Node [] right;
	/**
	 * Current Maximal matching size
	 */
	protected int cmatchsize;
	/**
	 * stack for all nodes to be matched in a complete matching
	 */
	protected Stack<Node> unmatchedNodes;
	/**
	 * collect already considered right nodes during DFS
	 */
	protected BitSet markright;
	/**
	 * collect already considered left nodes during DFS
	 */
	protected BitSet markleft;
	/**
	 * used to do the DFS
	 * and store temporamily the augmenting path 
	 */
	protected Stack<Node> path;
	/**
	 * set to true when a solution is computed: the matching engine has solved the problem
	 */
	protected boolean matchingFound = false;
	/**
	 * keep track for incremental ; the last found matching (-1 if the event was not matched)
	 */
	protected int [] savedMatching;

	/**
	 * Must run before any init or addEvent, since those read the shared static events array; each
	 * event node gets as successors the rooms where roomFeas is 0.
	 */
	public static void initNodeEvents(SolutionSpace space){
		events = new Node[space.E];
		for(int i = 0 ; i < space.E ; i++){
			events[i] = new Node(i,-1,space);
			events[i].createLeftSucc(space);
		}
	}
	
	public Matching(SolutionSpace space){
		this.space = space;
		setRight(new Node[space.R]);
		for(int i = 0 ; i < space.R ; i++)
			getRight()[i] = new Node(i,i,space);
		markright = new BitSet(space.R);
		// This set is indexed by left position, not by room, so it is sized by R only as an
		// initial capacity; BitSet grows if there are more events.
		markleft = new BitSet(space.R);
		path = new Stack<Node>();
		unmatchedNodes = new Stack<Node>();
		savedMatching = new int[space.E];
		Arrays.fill(savedMatching, -1);
	}

	public int getMatchingCost(){
		// Number of events left without a room; with three events and two matched this is 1.
		return getLeft().size() - cmatchsize; 
	}
	
	public void resetRooms(){
		for(int i = 0 ; i < getRight().length ; i++){
			getRight()[i].succ.empty();
			getRight()[i].setMatchNode(-1);
		}
	}

	/**
	 * Rebuilds the graph from the events listed for this timeslot and the rooms they currently
	 * hold in space.
	 */
	public void init(int timeslot){
		init(space.listevts[timeslot],space.nbept[timeslot]);
	}
	/**
	 * reset the matching graph and initialize it according to events and rooms stored in space
	 * @param evts : events to allocate of one time period
	 * @param size : size of the evts array ; it might be less than space.listevts.length to save time
	 */
	public void init(int [] evts, int size){
		reinit();

		for(int i = 0 ; i < size ; i++){
			Node cnode = events[evts[i]];
			getLeft().add(cnode);			
			// The current room is kept as a starting match when it is free and feasible; other
			// events wait on the stack for augmenting paths.
			if(!cnode.initLeftNode(i,space.rooms[evts[i]],getRight())){
				unmatchedNodes.push(cnode);
			} else {
				cmatchsize++;
			}
		}
	}
	
	public void reinit(){
		resetRooms();
		cmatchsize = 0;
		unmatchedNodes.clear();
		setLeft(new ArrayList<Node>());
	}

	/**
	 * Compute a perfect matching or detect one is not possible, i.e. detect and there are no
	 * matching which have all events assigned to a room
	 * @return true if there is a perfect matching.
	 */
	public boolean computeLazyPerfectMatching(){
		Node v;
		// Stops at the first event that cannot be matched and pushes it back, so the stack still
		// lists every unmatched event for a later call.
		while(!unmatchedNodes.empty()){
			v = unmatchedNodes.pop();
			if(!findAugmentingPath(v)){
				unmatchedNodes.push(v);
				return false;
			} else {
				// cmatchsize is not incremented here, so getMatchingCost is only accurate after
				// computePerfectMatching.
				improveMatchingAlongPath();
			}
		}
		return true;
	}
	/**
	 * Compute a perfect matching or detect one is not possible, i.e. detect and there are no
	 * matching which have at least all events assigned to a room.
	 * In case no perfect matching is possible, the events that could not be matched
	 * are put in the remaining free rooms.
	 * @return true if there is a perfect matching.
	 */
	public boolean computePerfectMatching(){
		Node v;
		Stack<Node> difficultNodes = new Stack<Node>();
		while(!unmatchedNodes.empty()){
			v = unmatchedNodes.pop();
			if(findAugmentingPath(v)){
				improveMatchingAlongPath();
				cmatchsize++;
			} else {
				difficultNodes.push(v);
			}
		}
		// Events with no augmenting path get leftover free rooms without feasibility, which yields
		// a full assignment that still carries violations.
		if(cmatchsize != getLeft().size()){
			completeMatchingWithViolations(difficultNodes);
		}
		return (cmatchsize == getLeft().size());
	}
	
	/**
	 * Complete the matching by putting the remainings events in violations with free rooms
	 * @param remainingNodes
	 */
	public void completeMatchingWithViolations(Stack<Node> remainingNodes){
		for(int i = 0 ; i < getRight().length && !remainingNodes.isEmpty() ; i++){
			if(getRight()[i].getMatchNode() == -1){
				// Only the event side is set; the room keeps -1, so the right side no longer
				// mirrors the left after this.
				remainingNodes.pop().setMatchNode(i);
			}
		}		
	}
	/**
	 * Assume the graph has been fully initialized
	 * @return copy the matching found (an array of size getLeft().size() : matchingNode for each event idx
	 */
	public int [] getBestMatchingFound(){
		int [] match = new int[getLeft().size()];
		for(int i = 0 ; i < getLeft().size() ; i++){
			match[i] = getLeft().get(i).getMatchNode();
		}
		return match;
	}
	/**
	 * getMatch for the event evt
	 * @param i is the event index in 0...left.size()
	 * @return the room matched to the event, or -1 if the event is not matched
	 */
	public int getMatch(int i){
		return getLeft().get(i).getMatchNode();
	}
	
	public void improveMatchingAlongPath(){
		Node n1,n2;
		// Popping in pairs takes a room then the left node before it, so each popped pair becomes
		// matched; nodes already matched are simply rematched along the path.
		assert(path.size()%2 == 0); // the path alternates left and right nodes
		while(!path.isEmpty()){
			n1 = path.pop();
			n2 = path.pop();
			n1.setMatchNode(n2.idxInGraph);
			n2.setMatchNode(n1.idxInGraph);
		}
	}
	
	public boolean findAugmentingPath(Node v){
		// Marks and path are cleared per search, so each augmenting path search visits every node
		// at most once.
		path.clear();
		markright.clear();
		markleft.clear();
		return dfsFromLeft(v);
	}
	
	/**
	 * 
	 * @param node to expand
	 * test all succ nodes 
	 * When a path is found to a free node on the right, true is returned
	 * and path contains an augmenting path that can be used to
	 * augment the current matching.
	 * @return true if such a path is found.
	 */
	public boolean dfsFromLeft(Node node){

		path.push(node);
		markleft.set(node.idxInGraph);
		DoubleLinkedList succ = node.succ;
		succ.restart();
		int rn;
		while(succ.hasNext()){
			rn = succ.next();
			// The room already matched to this node is skipped because following it cannot extend
			// the path.
			if(node.getMatchNode() != rn && !markright.get(rn) && dfsFromRight(getRight()[rn])){
				return true;
			}
		}

		path.pop(); // path must contain only the current path
		return false;
	}

	public boolean dfsFromRight(Node node){
		int ln;
		markright.set(node.idxInGraph);
		path.push(node);

		// Reaching a free room ends the path, leaving it on the stack for
		// improveMatchingAlongPath.
		if(node.getMatchNode() == -1){ // get a free vertex
			return true;
		} else {
			ln = node.getMatchNode();
			if(!markleft.get(ln) && dfsFromLeft(getLeft().get(ln))){
				return true;
			}
		}
		path.pop();
		return false;
	}
	
	public boolean solve(){
		// Once found, the matching is reused until addEvent clears the flag; otherwise a saved
		// full matching from an earlier call is tried before searching.
		if(matchingFound || checkSolAlreadyKnown()){
			return (matchingFound = true);
		}
		assert(assertAll()); // after the regeneration, only checkSolAlreadyKnown is excuted to avoid many computations 
		matchingFound = computeLazyPerfectMatching();
		if(matchingFound){
			saveMatching();
		}
			
		return matchingFound;
	}

	public void saveMatching(){
		Arrays.fill(savedMatching, -1);
		for(Node node : getLeft()){
			// Saved by event reference, not by left position, so it survives reordering of the
			// left list.
			savedMatching[node.getRef()] = node.getMatchNode();
		}
	}
	
	public boolean checkSolAlreadyKnown(){
		if(getLeft() == null)
			return true;
		else {
			for(Node node : getLeft()){
				// Any event without a saved room forces a fresh search; the saved rooms are
				// restored only when every current event has one.
				if(savedMatching[node.getRef()] == -1){
					return false;
				}
			}
			for(Node node : getLeft()){
				node.setMatchNode(savedMatching[node.getRef()]);
				getRight()[savedMatching[node.getRef()]].setMatchNode(node.idxInGraph);
			}
			reinitUnMatchedNode();
			return true;
		}
	}

	public void addEvent(int evt){
		matchingFound = false;
		if(getLeft() == null)
			setLeft(new ArrayList<Node>());
		int freeposition = getLeft().size();
		Node evtnode = events[evt];
		// The shared static node may still hold a match from another Matching or an earlier
		// timeslot.
		evtnode.setMatchNode(-1); //just to be sure, can be removed
		getLeft().add(evtnode);
		evtnode.partialInitLeft(freeposition,getRight());
		// only one addition for an incremental matching is possible:
		// so there is no residual augmenting paths 
		unmatchedNodes.push(evtnode);
	}
	public void removeLastEvent(){
		// Detaches the node from its rooms' successor lists and frees its room before dropping it.
		getLeft().get(getLeft().size()-1).resetRightNodes(getRight());
		getLeft().remove(getLeft().size()-1);
		reinitUnMatchedNode();
	}
	public void removeInterval(int idx1, int idx2){
		int nbToRemove = (idx2-idx1)+1;
		
		Node event;
		for(int nbTcpt = nbToRemove;nbTcpt > 0;--nbTcpt){
			event = getLeft().get(idx1);
			event.resetRightNodes(getRight());
			getLeft().remove(idx1);
		}
		// Later events shift down by nbToRemove so idxInGraph stays equal to list position, which
		// the room successor lists and matches rely on; removing 2..2 from five events renumbers
		// 3,4 to 2,3, and their rooms are told the new positions.
		for(int i = idx1 ; i < left.size() ; i++){
			event = left.get(i);
			int room = event.getMatchNode();
			event.resetRightNodes(getRight());
			event.partialInitLeft(i, getRight());
			if(room != -1)
				getRight()[room].setMatchNode(i);
		}
		reinitUnMatchedNode();
	}
	
	public void reinitUnMatchedNode(){
		unmatchedNodes.clear();
		for(Node node : getLeft()){
			if(node.getMatchNode() == -1)
				unmatchedNodes.push(node);
		}
	}
	
	/**
	 * Always returns true so it can sit inside an assert; the checks run only with assertions
	 * enabled.
	 */
	public boolean assertAll(){
		/** if there is an unmatched node, it must be in the list*/
		for(Node node : unmatchedNodes){
			assert(node.getMatchNode() == -1);
			assert(left.contains(node));
		}
		if(left != null){
			Node event;
			for(int i = 0 ; i < left.size() ; i++){
				event = left.get(i);
				assert(event.idxInGraph == i);
				if(event.getMatchNode() == -1){
					assert(unmatchedNodes.contains(event));
				} else {
					assert(getRight()[event.getMatchNode()].getMatchNode() == i);
				}
			}
			Node room;
			for(int i = 0 ; i < getRight().length ; i++){
				room = getRight()[i];
				assert(room.idxInGraph == i);			
				if(room.getMatchNode() != -1)
					assert(left.get(room.getMatchNode()).getMatchNode() == i);
			}
		}
		return true;
	}

	public static void solveAndPrint(Matching malgo){
		boolean isMatch = malgo.solve();
		System.out.println(isMatch + " : " + malgo.getLeft() + " " + Arrays.toString(malgo.getBestMatchingFound()));
	}
	
	public static void testEmmanuel(){
		HardSolver s = new HardSolver("data/Track2/comp-2007-2-3.tim",0);
		Matching malgo = new Matching(s.space);

		malgo.addEvent(41);
		solveAndPrint(malgo);
		malgo.addEvent(57);
		solveAndPrint(malgo);
		malgo.addEvent(68);
		solveAndPrint(malgo);
		malgo.addEvent(13);
		solveAndPrint(malgo);
		solveAndPrint(malgo);
		malgo.removeInterval(2,2);
		solveAndPrint(malgo);
	}
	
	
	public static void main(String [] args){
		testEmmanuel();
	}
	
	/**
	 * @param left the left to set
	 */
	public void setLeft(ArrayList<Node> left) {
		this.left = left;
	}
	/**
	 * @return the left
	 */
	public ArrayList<Node> getLeft() {
		return left;
	}

	public int getLeftSize() {
		return left == null ? 0 : left.size();
	}

	/**
	 * @param right the right to set
	 */
	public void setRight(Node[] right) {
		this.right = right;
	}
	/**
	 * @return the right
	 */
	public Node[] getRight() {
		return right;
	}
}
