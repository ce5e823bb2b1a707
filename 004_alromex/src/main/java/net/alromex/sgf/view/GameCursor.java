package net.alromex.sgf.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GamePreChangeEvent;
import net.alromex.sgf.GamePreChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.util.EventMulticaster;

/**
 * The cursor holds information about various dynamic properties of game.
 * This is a base class suitable for both editor and viewer as default cursor.
 */
public class GameCursor implements GamePreChangeListener, GameChangeListener, StopEditListener {

// ====================== constants =========================================

	public static final String PROPERTY_GAME = "game";
	public static final String PROPERTY_CURRENT_NODE = "currentNode";
	public static final String PROPERTY_CURRENT_LOCATION = "currentLocation";
	public static final String PROPERTY_CURRENT_PATH = "currentPath";
	public static final String PROPERTY_NEXT_MOVE_COLOR = "nextMoveColor";
	public static final String PROPERTY_MODE_LABEL_AUTOINC = "labelEditModeAutoInc";
	public static final String PROPERTY_MODE_LABEL_NEXT = "labelEditModeNext";
	public static final String PROPERTY_GENERATION = "generation";
	public static final String PROPERTY_ELEMENTS = "elements";

	/** a cursor without a game and with default settings, for diagrams outside an editor */
	public static final GameCursor neutral = new GameCursor();

// ====================== fields ============================================

	/** the game that we are working with */
	protected Game fieldGame;

	private int gameVersion = -1;

	/** uniquely selected location of the game */
	protected Location selectedLocation;

	/** uniquely selected node of the game */
	protected Node selectedNode;

	/**
	 * The linear sequence of nodes for current selected location **/
	private List<Node> currentPath;

	/** user selection */
	private final UserSelection selection = new UserSelection();

	/** coded color (B or W) of the next move at current location or 0 if not apply */
	protected int nextMoveColor;

	/** the generation patters are changed, we need to regenerate the diagram */
	private boolean regenerate = true;

	/** the diagram for current position */
	protected Diagram currentDiagram;

	/** generation settings of current editor */
	protected DiagramGeneration generation = new DiagramGeneration(0);

    /** Settings for current editor */
    protected DiagramElements elements = new DiagramElements(0);

	/** Snapshot diagram generation - for the figure around selected move */
    private final DiagramGeneration snapShowGeneration = new DiagramGeneration(0);

	/** mode turn label next - the label, that can be assigned by user click */
	private String editLabelNext = "A";

	/** mode turn label autoincrement - if true then the current label next will always increment
	 *  after its use */
	private boolean editLabelAutoinc = true;

	/** cached object for generating edit labels */
	private BoardCharSequence editCurrentSequence = null;

	/** listeners list, look EventMulticaster for details */
	private final transient EventMulticaster listenerList = new EventMulticaster();

	/** the listeners for different property changes */
	private transient PropertyChangeSupport propertyChange;


    // ======================= methods ======================================

	public GameCursor() {
        currentDiagram = createEmptyDiagram();
	}


	// ------------------------current location management--------------------

	/** get the game */
	public Game getGame() {
		return fieldGame;
	}

	/** get the current location in the game, maybe null */
	public Location getCurrentLocation() {
		return selectedLocation;
	}

	/** get the current node in the game (a node, not variation) */
	public Node getCurrentNode() {
		return selectedNode;
	}

	/**
	 * Get the linear sequence of nodes for current location.
	 */
	public List<Node> getCurrentPath() {
		return currentPath;
	}

	/**
	 * Get the user selection handler associated with this cursor.
	 * All nodes and objects selected by the user are present here.
	 */
	public UserSelection getSelection() {
		return selection;
	}

	/** Get the instance of game editor that can edit the current location */
	public GameEditor getGameEditor() {
		return fieldGame.getGameEditor(getCurrentLocation());
	}

	/** called in response of game modification */
	@Override
	public void gamePreModification(GamePreChangeEvent ect) {
		// Follows the replacement chain to its end, so a location replaced several times in one
		// change lands on the final survivor; an unreplaced location stays as it is.
		Location n = selectedLocation;
		while (true) {
			Location nn = ect.getReplacement(n);
			if (nn==null) break;
			n = nn;
		}

		// Compares the resolved location with the selected node, not the selected location; a
		// selected variation therefore always takes the reselect branch and fires the full set of
		// change events.
		if (n != selectedNode) {
			this.setCurrentLocation(n); // will fire all needed events
		} else {
			// When the selection survives unchanged, only the deleted locations are dropped from
			// the user selection, so no navigation events are fired.
			this.selection.deleteNodes(ect.getDeletedLocations());
		}

	}

	private void setCurrentPath(Node loc) {
		List<Node> oldPath = this.currentPath;

		// The path is built from the node's parent variation, so every node of one variation maps
		// to the same path.
		List<Node> newPath = getGame().getDynamicSequence(loc.getParentVariation());

		// keep the old path and fire nothing when the new one has the same nodes
		if (oldPath!=null && oldPath.size()==newPath.size()) {
			// Walks the paths from the end back to index 0 comparing node identity; reaching index
			// 0 with every pair equal means the paths match, so the old list is kept and no event
			// fires. Two empty paths skip the loop and are treated as changed.
			int ct = oldPath.size()-1;
			while (ct>=0) {
				if (oldPath.get(ct) != newPath.get(ct))
					break;
				if (ct==0) return;
				ct--;
			}
		}

		this.currentPath = newPath;

		firePropertyChange(PROPERTY_CURRENT_PATH, oldPath, currentPath);
	}

	public boolean isInCurrentPath(Node n) {
		return currentPath.contains(n);
	}

	public void resetCurrentPath() {
		setCurrentPath(this.selectedNode);
	}

	/** set the new current location */
	public void setCurrentLocation(Location currentLocation) {
		if (currentLocation==null) return;
		Node newNode;
		if (currentLocation instanceof Node) {
			newNode = (Node)currentLocation;
		} else {
			newNode = (Node)currentLocation.getChildAt(0);
		}

		setNodeLocation(currentLocation, newNode);
	}

	/** set the new current node */
	public void setCurrentNode(Node currentNode) {
		if (currentNode!=null) {
		    setNodeLocation(currentNode, currentNode);
		}
	}

	/** set the current location together with the node we work from */
    public void setNodeLocation(Location loc, Node node) {
    	setCurrentLocationRange(node, loc, loc);
    }

    /** Range selection */
    public void setCurrentRange(Location[] loc) {
        if (loc==null) return;
        setCurrentRange(loc[0], loc[1]);
    }

    /**
     * Ranges are related to location.
     * Be sure to check the result for correct range.
     */
    public void setCurrentRange(Location loc, Location endLoc) {
        assert loc.getParent()==endLoc.getParent();

        Node node;
        if (loc instanceof Node) {
            node = (Node)loc;
        } else {
            node = (Node)loc.getChildAt(0);
        }

        setCurrentLocationRange(node, loc, endLoc);
    }


	/**
	 * Set the new current location and node. Node must be related to location
	 * when the location is variation (level 3), then the node must be located
	 * under this variation (level 4), or to one of its children (levels 5, 6)
	 */
	public void setCurrentLocationRange(Node node, Location loc, Location endLoc) {

        // Stops editing first, so pending edits finish against the old node before the selection
        // changes.
        fireStopEditEvent();

		// workaround and root selection
		if (loc==getGame().getRoot()) {
			loc = node;
			if (loc == null) loc = getGame().getRootNode();
			endLoc = loc;
		}

		Node oldNode = this.selectedNode;
		Location oldLocation = this.selectedLocation;
		// Any selection change invalidates the cached diagram and the explicit next color; both
		// are recomputed lazily from the new node.
		this.regenerate = true;
		this.nextMoveColor = 0;

		this.selectedNode = node;
		this.selectedLocation = loc;

		// The path is rebuilt only when there is none yet or the new node lies outside it; moving
		// within the current line keeps the path, so listeners of the path property see no event
		// for plain stepping.
		boolean resCurr = currentPath==null;
		if (!resCurr) {
			resCurr = !currentPath.contains(selectedNode);
		}
		if (resCurr) resetCurrentPath();

		// Edit label state is refreshed only when the node actually changes, not when only the
		// location or range changes.
		if (oldNode != node) {
			resetNodeEditing();
		}

		userSelected(loc, endLoc);

		firePropertyChange(PROPERTY_CURRENT_NODE, oldNode, node);
		firePropertyChange(PROPERTY_CURRENT_LOCATION, oldLocation, loc);
		// Fired with null values so listeners always get it, because the next color depends on the
		// diagram rather than a stored value.
		fireNextColorChange();
	}


	/**
	 * This method will be called when a new node is selected
	 */
	public void resetNodeEditing() {
		// reset editing label mode
		this.findFreeEditLabel();
	}

	/**
	 * Start and end must share one parent; the selection is stored as an index range under that
	 * parent. Each variation in the range contributes the board objects of its first node.
	 */
	public void userSelected(Location start, Location end) {
		getSelection().clearSelection(this.getCurrentLocation());
		Location p  = start.getParent();
		getSelection().setLocationSelection(p, p.getIndex(start), p.getIndex(end));

		ArrayList<Location> allNodes = getSelection().getLocations();
		ArrayList<BoardObject> obj = new ArrayList<BoardObject>();
		ArrayList<BoardObject> invisible = new ArrayList<BoardObject>();
		for (Iterator<Location> iter = allNodes.iterator(); iter.hasNext();) {
			Location l = iter.next();
			Node n;
			if (l instanceof Node) {
				n = (Node)l;
			} else {
				n = (Node)l.getChildAt(0);
			}
			n.getBoardObjects(fieldGame, obj, invisible);
		}
		getSelection().setObjects(obj);
		getSelection().fireUserSelectionModified();
	}


	// ------------------------ event processing -----------------------------


	public int getNextMoveColor(){
		return getNextMoveColor(1);
	}

	/** get the color of the move that should appear next from current editing position */
	public int getNextMoveColor(int defColor){
        // An explicitly set color wins; otherwise the last setup node's cached color is used, then
        // the diagram's, then the given default. Getting this may regenerate the diagram.
        if (nextMoveColor!=0) return nextMoveColor;

		Diagram d = getCurrentDiagram();

		Node sn = d.getLastSetup();
		if (sn!=null) {
			ValueSetup setup = sn.getValueSetup();
			if (setup!=null) {
				int color = setup.getCachedNextColor();
				if (color!=0) return color;
				//TODO: add onSetupChanged to disable caching for Next or last move props
			}
		}
		int col = d.getNextMoveColor();
		if (col!=0) return col;

		return defColor;
	}

	/** set the next color */
	public void setNextMoveColor(int next) {
		int oldNextMoveColor = this.nextMoveColor;
		this.nextMoveColor = next;
		getPropertyChange().firePropertyChange(PROPERTY_NEXT_MOVE_COLOR, oldNextMoveColor, nextMoveColor);
	}


// ===============================
    /**
     * Get the next node in the linear moves sequence - siblings not counted.
     * @param steps the number of steps forward
     * @param clip behaviour at the end of sequence - to position at the last
     *              current node or remain at current
     * @return the selected node or null, if no change occur
     */
	public Node gotoNextCurrentNode(int steps, boolean clip) {
	    List<Node> curr = getCurrentPath();
		int inx = curr.indexOf(getCurrentNode());

		// With assertions off, a node outside the path rebuilds the path; the step count drops by
		// one there, so one step from a rebuilt path returns the node at the found index.
		assert inx>=0;

		if (inx<0) {
			resetCurrentPath();
			curr = getCurrentPath();
			inx = curr.indexOf(getCurrentNode());
			steps--;
		}

		// Already at the last node: null means no move. For example, with 5 nodes, index 3 and
		// steps 4, the result is the last node when clipping, else null.
		if (inx==curr.size()-1) return null;

		if (inx+steps<curr.size()) {
			return curr.get(inx+steps);
		} else {
			return clip ? curr.get(curr.size()-1):null;
		}
	}

	/**
	 * Get the prev node in the linear moves sequence - siblings not counted.
	 * @param steps the number of steps backward
	 * @param clip behaviour at the end of sequence - to position at the first
	 *              current node or remain at current
	 * @return the selected node or null, if no change occur
	 */
	public Node gotoBackCurrentNode(int steps, boolean clip) {
	    List<Node> curr = getCurrentPath();
		int inx = curr.indexOf(getCurrentNode());

		assert inx>=0;

		if (inx<0) {
			resetCurrentPath();
			curr = getCurrentPath();
			inx = curr.indexOf(getCurrentNode());
			steps--;
		}

		// Already at the first node: null means no move. For example, with index 2 and steps 5,
		// the result is node 0 when clipping, else null.
		if (inx==0) return null;

		if (inx - steps>=0) {
			return curr.get(inx - steps);
		} else {
			return clip ? curr.get(0):null;
		}
	}

	/**
	 * Go to location to select different variation, in "backward" direction.
	 */
	public Location gotoChangeVariationPrev() {
		// Variation order 1 selects the sibling style of child lookup used by the getChildCount
		// and getChildAt overloads below.
		boolean sib = fieldGame.getVariationOrder()==1;
		Node currentNode = getCurrentNode();
		Location currentLoc= getCurrentLocation();
		if (currentLoc instanceof Variation) {
			Location newLocation = (Variation)currentLoc.getPrevious();
			// Before the first variation, the move goes up to the parent.
			if (newLocation==null) newLocation = currentLoc.getParent();
			return newLocation;
		} else {
			Node prev = (Node)currentNode.getPrevious();
			// Entering from a node goes to the last child variation of the previous node, or else
			// one node back.
			if (prev!=null && prev.getChildCount(sib)>0) {
				return prev.getChildAt(sib, prev.getChildCount(sib)-1);
			} else return gotoBackCurrentNode(1, true);
		}

	}

	/**
	 * Go to location to select different variation, in "forward" direction.
	 */
	public Location gotoChangeVariationNext() {
		boolean sib = fieldGame.getVariationOrder()==1;
		Node currentNode = getCurrentNode();
		Location currentLoc= getCurrentLocation();
		if (currentLoc instanceof Variation) {
			Variation var = (Variation)currentLoc;
			Location newLocation = var.getNext();
			if (newLocation == null) {
				// Past the last variation, the move continues with the next node after the parent
				// node.
				Node p = var.getParentNode(sib);
				if (p!=null) return p.getNext();
			}
			return newLocation;
		} else {
			if (currentNode.getChildCount(sib)>0) {
				return currentNode.getChildAt(sib, 0);
			} else return gotoNextCurrentNode(1, true);
		}
	}


	/**
	 * Return markers for showing  diamond or triangle use
	 * @param n node for which we are making resources
	 * @return 0, if current node must be marked by a diamond, 1.. if an arrow shall point to the child variation
	 * with index +1 and -1 if no markings required for current node sibling variations.
	 */
	public int getCurrentNodeSiblingMarker(Node n) {
		// A first node in its variation is marked with the parent variation's index plus one under
		// the grandparent; a later node whose previous node has children gets the diamond, 0.
		Node prev = (Node)n.getPrevious();
		if (prev==null) {
			Node gp = n.getGrandParentNode();
			if (gp!=null) return gp.getIndex(n.getParentVariation())+1;
		} else if (prev.getChildCount()>0)
			return 0;
		return -1;
	}


	/**
	 * Return markers for showing  diamond or triangle use
	 * @param n node for which we are making resources
	 * @return 0, if current node must be marked by a diamond, 1.. if an arrow shall point to the child variation
	 * with index +1 and -1 if no markings required for current node child variations.
	 */
	public int getCurrentNodeChildMarker(Node n) {
		if (n.getChildCount()>0) {
		    List<Node> lst = getCurrentPath();
			int inx = lst.indexOf(n);

			// The last node of the path has no follower and yields -1. When the following node is
			// in the same variation, 0 is returned; otherwise the result is the index of its
			// variation plus one.
			if (inx<lst.size()-1) {
			    Node next =  lst.get(inx+1);
				if (next.getParent()== n.getParent()) return 0;
				return n.getIndex(next.getParent())+1;
			}
		}
		return -1;
	}


	/**
	 * Check if variation markers must be drawn in current position.
	 */
	public HashMap<BoardPosition, String> getVariationMarkers() {
		if (fieldGame==null || !fieldGame.getShowVariationLabel()) return null;
		// Null means no markers, either because no game is set or because variation labels are
		// turned off.
		return getVariationMarkers(fieldGame.getVariationPositions(getCurrentNode(), 2));
	}

    /**
     * Make the variation markers for the given variation positions.
     * If some variations get the same position, the marker is placed only once.
     */
    public static LinkedHashMap<BoardPosition, String> getVariationMarkers(LinkedHashMap<Node, BoardPosition> vars) {
        // Null or empty input gives null, not an empty map. Each entry uses one marker index even
        // when skipped, so labels keep matching variation order: for positions P, null and P, only
        // P gets marker 0, and indexes 1 and 2 are used up.
        if (vars==null|| vars.size()==0) return null;
        LinkedHashMap<BoardPosition, String> res = new LinkedHashMap<>();
        Map.Entry<Node,BoardPosition> ent;
        int marker=0;
        for (Map.Entry<Node,BoardPosition> entry : vars.entrySet()) {
            ent = entry;
            BoardPosition pos = ent.getValue();
            if (pos==null) {marker++; continue;}
            if (res.containsKey(pos)) {marker++; continue;}
            String lbl = SgfTextUtil.variation2Char(marker);
            // A null label from the converter leaves that position unmarked.
            if (lbl!=null) res.put(pos, lbl);
            marker++;
        }
        return res;
    }



    /** Configure the settings of diagram according with diagram constants */
    public void configureDefault(Diagram d) {
        d.setLabelSequence(BoardCharSequence.characterSequenceFactory(1));
    }

    public void configurePrintDefault(Diagram d) {
        configureDefault(d);
        d.setGeneration(new DiagramGeneration(2));
        d.setElements(new DiagramElements(1));
    }

    public void configurePreviewDefault(Diagram d) {
        configureDefault(d);
        d.setGeneration(new DiagramGeneration(1));
        d.setElements(new DiagramElements(1));
    }

    public void configureDiagram(Diagram d){
        configureDefault(d);
        d.setGeneration(getGeneration());
        d.setElements(this.elements);
    }

    public Diagram createEmptyDiagram() {
        Diagram d = new Diagram();
        configureDiagram(d);
        return d;
    }


    /** Create an empty diagram with proper settings */
    public Diagram createPrintDiagram() {
        Diagram d = new Diagram();
        configurePrintDefault(d);
        return d;
    }

    public Diagram createPreviewDiagram() {
        Diagram d = new Diagram();
        configurePreviewDefault(d);
        return d;
    }

    protected void generateDiagram(Diagram d,
            Game g, List<Node> lin, Node figStart, ValueFigure vFig, boolean figElements, BoardArea area) {
        // The game is reassigned only when it differs from the diagram's current one.
        if (d.getGameConf()!=g) {
            d.setGameConf(g);
        }
        g.generateDiagram(d, lin, figStart, vFig, figElements, area);
    }

    protected void generateCurrentDiagram(Diagram d, Node pos, BoardArea area ) {
        configureDiagram(d);
        Node figStart = null;
        List<Node> lin = Game.getLinearSequence(pos, pos);
        // Print generation starts the sequence at the figure start, so the diagram holds only the
        // moves of the current figure.
        if (d.getGeneration().isPrintGeneration()) {
            figStart = getGame().findFigureStart(lin);
            lin = Game.getLinearSequence(figStart, pos);
        }

        generateDiagram(d, getGame(), lin, figStart, null, false, area);
    }

    /**
     * Preview the diagram content in a dialog before generation final version
     * @param g The game
     * @param fig the figure settings
     * @param figElements whether the figure elements are used
     * @param startNode the figure start node
     * @param endNode the figure end node
     */
    public Diagram getPreviewDiagram(Game g, ValueFigure fig, boolean figElements, Node startNode, Node endNode) {
        if (g==null) return null;
        List<Node> lin = Game.getLinearSequence(endNode, endNode);
        Diagram d = createPreviewDiagram();
        generateDiagram(d, g, lin, startNode, fig, figElements, null);
        return d;
    }

    /** Generate print diagram for given positions */
    public Diagram createPrintDiagram(Game g, Node figureStart, Node figureEnd) {
        Diagram d = createPrintDiagram();
        List<Node> lin = Game.getLinearSequence(figureStart, figureEnd);

        // The print settings are applied a second time here, on top of those already applied by
        // the diagram factory.
        configurePrintDefault(d);
        ValueFigure fval = null;
        if (figureStart != null) {
            fval = figureStart.getValueFigure();
        }
        generateDiagram(d, g, lin, figureStart, fval, true, null);
        return d;
    }

    /** Create diagram with print format */
    public Diagram createPrintDiagram(Game g, Node includeNode) {
        // The included node is first moved to its figure end; the figure start is then found from
        // it, and the end is found again from that start.
        Node pos = g.findFigureEnd(includeNode);
        List<Node> lin = Game.getLinearSequence(pos, pos);
        Node figureStart = g.findFigureStart(lin);
        Node figureEnd = g.findFigureEnd(figureStart);

        //TODO envision smart logic deciding what to show
        return createPrintDiagram(g, figureStart, figureEnd);
    }

    public Diagram getCurrentDiagram() {
        if (getGame()!=null) {
            // Regenerates only when the game version changed or a setting marked the diagram
            // stale; otherwise the cached diagram is returned as is.
            if (fieldGame.getVersion()!=gameVersion || regenerate) {
                // The flag and version are recorded before generation starts.
                regenerate = false;
                gameVersion = fieldGame.getVersion();
                getCurrentDiagramFor(this.currentDiagram, getCurrentNode());
            }
		}
	    return currentDiagram;
	}

	protected void getCurrentDiagramFor(Diagram d, Node n) {
	    if (getGame()!=null) {
            d.setGeneration(getGeneration());
            d.setElements(this.elements);
	        generateCurrentDiagram(d, n, null);
		}
	}


	/**
	 * Generate a new diagram for the given node
	 * @param n the node
	 */
	public Diagram getCurrentDiagramFor(Node n){
	    Diagram d = createEmptyDiagram();
		getCurrentDiagramFor(d, n);
	    return d;
	}

    public void getSnapshotDiagramFor(Diagram d, Node n) {
        if (getGame()!=null) {
            // Uses the cursor's own snapshot generation rather than the editor's, but the same
            // elements.
            d.setGeneration(snapShowGeneration);
            d.setElements(this.elements);
            //TODO if we have a valid area - use it, otherwise make nucleus
            generateCurrentDiagram(d, n, null);
        }
    }


	/** initial parameters of diagram generation for the editor - the same as view by default */
	public DiagramGeneration getGeneration() {
		return generation;
	}

	public void setGeneration(DiagramGeneration generation) {
		DiagramGeneration oldGeneration = this.generation;
		this.generation = generation;
		this.regenerate = true;
		// Changing generation marks the diagram stale even when the same object is passed in.
		getPropertyChange().firePropertyChange(PROPERTY_GENERATION, oldGeneration, generation);
	}

	@Override
	public void gameModified(GameChangeEvent evt) {
		//TODO this shall work much better if used when editing
		selection.deleteDeletedBoardObjects();
        fireNextColorChange();
	}

	protected void fireNextColorChange(){
        getPropertyChange().firePropertyChange(PROPERTY_NEXT_MOVE_COLOR, null, null);
	}

	protected void updateGeneration() {
		this.regenerate = true;
		// Old value null makes the event always fire, so listeners rebuild after in-place
		// generation changes.
		getPropertyChange().firePropertyChange(PROPERTY_GENERATION, null, generation);
	}

	// ============ game setting =============================================

	/** set the current game */
	public void setGame(Game game) {
	    // Stops editing, then unhooks the old game before switching, so its events no longer reach
	    // this cursor.
	    fireStopEditEvent();
		Game oldValue = fieldGame;
		if (fieldGame!=null) {
			fieldGame.removeGamePreChangeListener(this);
			fieldGame.removeGameChangeListener(this);
			fieldGame.removeStopEditListener(this);
		}

		fieldGame = game;
		this.regenerate = true;

		// The selection is cleared before the root node is selected, so listeners see the move
		// from null to the root.
		this.selectedNode = null;
		this.selectedLocation = null;

		if (game!=null) {
			this.currentDiagram.setGameConf(game);
            // The new game is selected before listeners are attached, so the initial selection is
            // not driven by game change events.
            setCurrentLocation(game.getRootNode());
			game.addGamePreChangeListener(this);
			game.addGameChangeListener(this);
			game.addStopEditListener(this);
		}

		firePropertyChange(PROPERTY_GAME, oldValue, game);
	}


    // ----------------- editing events --------------------------------------

   /** fire stop edit event, so all current edit actions can be stopped/completed */
    public void fireStopEditEvent(){
        // Listeners run from last to first; only stop-edit listeners are called.
        if (listenerList.getListenerCount()==0) return;
        StopEditEvent event = new StopEditEvent(this);
        for (int i = listenerList.getListenerCount()-1; i>=0; i--) {
            StopEditListener listener = listenerList.getIfType(i, StopEditListener.class);
            if (listener!=null) {
                listener.editingStopped(event);
            }
        }
    }

    /** Analagous listener is attached to game, therefore to cursor */
    @Override
    public void editingStopped(StopEditEvent evt) {
        fireStopEditEvent();
    }

    public void addStopEditListener(StopEditListener listener) {
        listenerList.add(StopEditListener.class, listener);
    }

    public void removeStopEditListener(StopEditListener listener) {
        listenerList.remove(StopEditListener.class, listener);
    }

    // ----------------- property change support ---------------------------------

	protected PropertyChangeSupport getPropertyChange() {
        // Created on first use because the field is transient and may be null.
        if (propertyChange == null) {
            propertyChange = new PropertyChangeSupport( this );
        }
        return propertyChange;
    }

	/**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param listener  The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    	getPropertyChange().removePropertyChangeListener(listener);
    }


    /**
     * Adds a PropertyChangeListener for a specific property.  The listener
     * will be invoked only when a call on firePropertyChange names that
     * specific property.
     *
     * @param propertyName  The name of the property to listen on
     * @param listener  The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(String propertyName,
						       PropertyChangeListener listener) {
    	getPropertyChange().addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Checks if there is any listener for a specific property.
     *
     * @param propertyName  The name of the property.
     * @return true if there are one or more listeners for the given property
     */
    public synchronized boolean hasListeners(String propertyName) {
        return getPropertyChange().hasListeners(propertyName);
    }

    /**
     * Removes a PropertyChangeListener for a specific property.
     *
     * @param propertyName  The name of the property that was listened on
     * @param listener  The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(String propertyName,
						 PropertyChangeListener listener) {
    	getPropertyChange().removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Reports a bound property update to listeners
     * that have been registered to track updates of
     * all properties or a property with the specified
     * name.
     *
     * No event is fired if old and new are equal and non-null.
     *
     * @param evt  The property change event.
     */
    public void firePropertyChange(PropertyChangeEvent evt) {
        getPropertyChange().firePropertyChange(evt);
    }


    /**
     * Reports a bound property update to listeners that have registered
     * for the property and to listeners that have registerent the property.
     */
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Reports a bound property update to listeners that have registered
     * for the property and to listeners that have registerent the property.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Reports a bound property update to listeners that have registered
     * for the property and to listeners that have registerent the property.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
    }


    // -----------------------   Edit modes actions -----------------------------

	/**
     * @return the next edit label
     */
    public String getEditLabelNext() {
        return editLabelNext;
    }

    /**
     * @param label the next edit label to set
     */
    public void setEditLabelNext(String label) {
        // Null-safe equality check: an equal label neither resets the cached sequence nor fires an
        // event.
        if (label==editLabelNext || label!=null && editLabelNext!=null && label.equals(editLabelNext))
            return;
        String oldLabel = editLabelNext;
        this.editLabelNext = label;
        // The cached sequence is dropped so the next call builds it from the new label.
        this.editCurrentSequence = null;
        firePropertyChange(PROPERTY_MODE_LABEL_NEXT, oldLabel, editLabelNext);
    }
    
    /** Get the current character sequence, createing it if it has not be yet */
    public BoardCharSequence getEditLabelSequence(){
        if (editCurrentSequence == null)
            editCurrentSequence = BoardCharSequence.characterSequence(getEditLabelNext());
        return editCurrentSequence;
    }

    /**
     * @return the mode
     */
    public boolean isEditLabelAutoinc() {
        return editLabelAutoinc;
    }

    /** set the label editing mode - autoincrement the symbols or keep the symbol after click*/
    public void setEditLabelAutoinc(boolean autoinc) {
        if (autoinc == editLabelAutoinc) return;
        boolean oldAutoinc = editLabelAutoinc;
        this.editLabelAutoinc = autoinc;
        firePropertyChange(PROPERTY_MODE_LABEL_AUTOINC, oldAutoinc, autoinc);
    }

    public void incrementEditLabel() {
        String lbl = getEditLabelNext();
        String nxt =BoardCharSequence.characterSequenceNext(lbl);
        // A null or empty result leaves the label unchanged.
        if (nxt != null && nxt.length()>0)
            setEditLabelNext(nxt);
    }

    public void decrementEditLabel() {
        String lbl = getEditLabelNext();
        String nxt =BoardCharSequence.characterSequencePrevious(lbl);
        if (nxt != null && nxt.length()>0)
            setEditLabelNext(nxt);
    }

    public void restartEditLabel(){
        String lbl = getEditLabelNext();
        String nxt =BoardCharSequence.characterSequenceFirst(lbl);
        if (nxt != null && nxt.length()>0)
            setEditLabelNext(nxt);
    }

    public void findFreeEditLabel() {
        // Falls back to restarting the sequence when no free label is found for the current node.
        String lbl = CharacterSequence.nextFreeNodeLabel(getCurrentNode(), getEditLabelNext());
        if (lbl!=null) {
            setEditLabelNext(lbl);
        } else {
            restartEditLabel();
        }
    }

}
