package localsearch.graphalgos.matchings;

import localsearch.SolutionSpace;

/**
 * Vertex of the matching graph; the same class serves events (left) and rooms (right).
 */
public class Node {
	/**
	 * space containing the hard constraints information
	 */
	protected SolutionSpace space;
	/**
	 * List of successors
	 */
	protected DoubleLinkedList succ;
	/**
	 * Reference to the same entity in a different datastructure
	 */
	private int ref;
	/**
	 * Position of this node on its side of the graph: the room number for
	 * right nodes, the position in the left list for event nodes. Default: -1.
	 * Field useful for the matching algorithm.
	 */
	protected int idxInGraph = -1;
	/**
	 * Position of the node on the other side this node is matched to in the
	 * current matching, or -1 if it is not matched.
	 */
	private int matchNode = -1;

	public Node(int ref,int idx,SolutionSpace space){
		setRef(ref);
		this.idxInGraph = idx;
		// Successor values are room numbers for left nodes and left positions for right nodes,
		// both bounded by R here.
		succ = new DoubleLinkedList(space.R);
		this.space = space;
	}

	public void createLeftSucc(SolutionSpace space){
		for(int i = 0 ; i < space.R ; i++){
			if(space.roomFeas[getRef()][i]==0)
				succ.addVal(i);
		}
	}

	public void partialInitLeft(int i, Node [] right){
		this.idxInGraph = i;
		// Registers this event's position in every compatible room's successor list, so rooms can
		// reach it; the position must be set first.
		initRightNodes(right);
	}
	/**
	 * initialize left vertex node
	 * if it match, then it alse matchs the right vertex
	 * @param i index of the node
	 * @param croom the room currently assigned to the event
	 * @param right the right nodes vector used to initialize the room
	 * @return true if it match
	 */
	public boolean initLeftNode(int i, int croom, Node[] right){
		partialInitLeft(i,right);
		// The room is checked as free before feasibility, so an infeasible current room leaves the
		// event unmatched.
		if(right[croom].getMatchNode() == -1 && // room is free and compatible
				space.roomFeas[getRef()][croom] == 0){
			setMatchNode(croom);
			right[croom].setMatchNode(i);
			return true;
		} else {
			setMatchNode(-1);
		}
		return false;
	}

	public void initRightNodes(Node [] rights){
		succ.restart();
		while(succ.hasNext()){
			rights[succ.next()].succ.addVal(idxInGraph);
		}

	}

	public void resetRightNodes(Node [] rights){
		// Only the room's side of the match is cleared; this node keeps its matchNode.
		if(getMatchNode() != -1)
			rights[matchNode].setMatchNode(-1);
		succ.restart();
		while(succ.hasNext()){
			rights[succ.next()].succ.removeVal(idxInGraph);
		}
	}
	@Override
	public String toString(){
		return "("+getRef()+","+idxInGraph+")";
	}
	/**
	 * @param matchNode the matchNode to set
	 */
	public void setMatchNode(int matchNode) {
		this.matchNode = matchNode;
	}
	/**
	 * @return the matchNode
	 */
	public int getMatchNode() {
		return matchNode;
	}
	/**
	 * @param ref the ref to set
	 */
	public void setRef(int ref) {
		this.ref = ref;
	}
	/**
	 * @return the ref
	 */
	public int getRef() {
		return ref;
	}
}
