package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardArrow;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.util.MultivaluedHashMap;

/**
 * Contents of a board diagram.
 * Use this to get the contents of the diagram.
 *
 */
public class Diagram implements GameConf {
	/**
	 * Board width
	 */
	private int sizeX;
	/**
	 * Board height
	 */
	private int sizeY;
	/**
	 * Type of diagram elements
	 */
	private DiagramElements elements = new DiagramElements(0);
	/**
	 * Number generator parameters
	 */
	private DiagramGeneration generation;
   /**
    * game configuration
    */
	private GameConf game;
	/**
	 * representations of board locations (can be subclassed for info)
	 */
	private BoardItem[][] boardImage;
	/**
	 * next move number (1 -> 1st move)
	 */
	private int fieldNextMoveNumber=1;
	/**
	 * next move color (0-> none)
	 */
	private int fieldNextMoveColor=0;
	/**
	 * keep move number parity?
	 */
	private boolean keepMoveNumberParity=false;
	/**
	 * Prisoners
	 */
	private int whitePrisoners;
	/**
	 * Prisoners
	 */
	private int blackPrisoners;
	/**
	 * Passes
	 */
	private int whitePass;
	/**
	 * Passes
	 */
	private int blackPass;
	/**
	 * translation between current and displayed numbers
	 */
	private int numberOffset;
	/**
	 * automatic label locations
	 */
	private final ArrayList<BoardLabel> autoLabels = new ArrayList<BoardLabel>();
	/**
	 * automatic label positions
	 */
	private final ArrayList<BoardPosition> autoPos = new ArrayList<BoardPosition>();
	/**
	 * automatic arrows
	 */
	private final ArrayList<BoardArrow> arrows = new ArrayList<BoardArrow>();
	/**
	 * automatic exceptions 
	 */
	private final ArrayList<BoardException> exceptions = new ArrayList<BoardException>();
	/**
	 * automatically references 
	 */
	private final ArrayList<BoardPosition> references = new ArrayList<BoardPosition>();
	/**
	 * checker for automatically references 
	 */
	private final HashMap<Object, BoardPosition> referencesCheck = new HashMap<Object, BoardPosition>();
	/**
	 * Figure root node
	 */
	private Node figureNode;
	/**
	 * diagram title
	 */
	private String diagramTitle;
	/**
	 * external name for diagram
	 */
	private String exportName;
	/**
	 * standard comments
	 */
	private ArrayList<TextComment> comments;
	/**
	 * Game information node
	 */
	private Node gameInfoNode;
	/**
	 * Game information
	 */
	private ValueInfo gameInfo;
	/**
	 * global minimum move number of figure
	 */
	private int firstMoveNumber=9999;
	/**
	 * global maximum move number of figure
	 */
	private int lastMoveNumber=-1;
	/**
	 * print area
	 */
	private BoardArea printBounds;
	/**
	 * print area was applied?
	 */
	private boolean printAreaApplied;
	/**
	 * Labeling character sequence
	 */
	private CharacterSequence labelSequence;
   /**
    * current state of generation
    */
   private final State genState = new State(this);
	/**
	 * last handled node
	 */
	private Node lastNode;
	/**
	 * last effective board setup
	 */
	private Node lastMove;
	/**
	 * second last effective board setup
	 */
	private Node previousMove;
	/**
	 * last node having a setup
	 */
	private Node lastSetup;
	/**
	 * last handled captured stone nodes
	 */
	private final MultivaluedHashMap<Node, BoardSetup> allCaptured = new MultivaluedHashMap<Node, BoardSetup>();
	/**
	 * last handled stone color
	 */
	private int lastColor;
	/**
	 * exception filter
	 */
	private ExceptionFilter exceptionFilter;
	/**
	 * Working storage (for Ko-detection, groups)
	 */
	private int[][] workStat;
	/**
	 * Base marker value of the current workStat pass
	 */
	private int workUsed=0;
	/**
	 * last capture count
	 */
	private int captureCount;
	/**
	 * re-capture location (if Ko occurs)
	 */
	private BoardPosition koPosition;

	/**
	 * Get board width.
	 */
	@Override
	public int getXSize() {
		return sizeX;
	}

	/**
	 * Get board height.
	 */
	@Override
	public int getYSize() {
		return sizeY;
	}
	
	/**
	 * get color of move. This only handles board stones, not markup etc.
	 * @param x column location
	 * @param y line location
	 * @return stone color, 0 if no stone
	 */
	public int getMoveColor(int x, int y) {
      final BoardItem bi=boardImage[x][y];
      if (bi.getStone()==null) {
         return 0;
      }
      return bi.getStone().getColor();
	}
	
	/**
	 * Clear contents from diagram
	 */
	public void clearContent() {
		// Without a game configuration the board arrays have not been allocated yet, so there is
		// nothing to clear.
		if (game==null) {
			return;
		}
		for (int x=0; x<sizeX; x++) {
			for (int y=0; y<sizeY; y++) {
				boardImage[x][y].clearItem();
			}
		}
		setNextMoveNumber(1);
		setNextMoveColor(1);
		setKeepMoveNumberParity(false);
		removeAutomaticLabels();
		removeArrows();
		removeExceptions();
		removeReferences();
		whitePrisoners = 0;
		blackPrisoners = 0;
		whitePass=0;
		blackPass=0;
		numberOffset = 0;
		printBounds = null;
		printAreaApplied=false;

		diagramTitle = null;
		exportName = null;
		comments = null;
		gameInfo = null;
		gameInfoNode=null;
		lastNode = null;
		lastMove = null;
		previousMove = null;
		lastSetup = null;
		allCaptured.clear();
		lastColor = 0;
		fieldNextMoveColor = 0;
		// These start values keep isMoveNumberSet false until a move number is recorded.
		firstMoveNumber = 9999;
		lastMoveNumber = -1;
	}
	
	/**
	 * Add exception
	 * @param e exception
	 */
	public void addException(BoardException e) {
		// Exceptions are dropped unless the element options enable them and any installed filter
		// accepts them.
		if (!elements.isExceptions()) {
			return;
		}
		if (exceptionFilter!=null) {
			if (!exceptionFilter.include(e)) {
				return;
			}
		}
		exceptions.add(e);
      final BoardObject bo=e.getTarget();
      final BoardPosition pos=bo.getPosition();
      // A reference is created only for a target placed on the board, never for a missing position
      // or a pass.
      if (pos!=null) {
         if (!pos.isPass()) {
            createReference(bo, pos);
         }
      }
	}
	
	/**
	 * Add arrow
	 * @param arrow arrow
	 */
	public void addArrow(BoardArrow arrow) {
		arrows.add(arrow);
	}
	
	/**
	 * Add automatic labels
	 * @param pos position
	 * @param mark label
	 */
	public void addAutomaticLabel(BoardPosition pos, BoardLabel mark) {
		autoLabels.add(mark);
		autoPos.add(pos);
	}

	/**
	 * Generate automatic labels
	 */
	public void generateAutoLabels() {
		if (labelSequence==null) {
			throw new NullPointerException("null CharacterSequence for auto labels");
		}
		final ArrayList<BoardPosition> pos=getAutoPos();
		final BoardItem[][] item=getBoard();
		char autoIndex=0;
		// The auto positions are labelled first, in the order they were added. The same index then
		// continues into the references, so reference labels follow the explicit ones.
		for (int ct=0; ct<pos.size(); ct++) {
			final BoardPosition p=pos.get(ct);
         final BoardItem b=item[p.getX()][p.getY()];
         if (b.getLabel()!=null) {
				if (b.getLabel().getLabel()==null) {
					b.setAutoLabel(labelSequence.getPresentation(autoIndex));
					autoIndex++;
				}
			}
		}
      for (int ct = 0; ct < references.size(); ct++) {
         final BoardPosition bpos=references.get(ct);
         final BoardItem b=item[bpos.getX()][bpos.getY()];
         // The auto-label test skips a reference already labelled in this pass, so a point
         // referenced twice gets one label. A stone that shows its own number needs no label.
         if (b.getLabel()==null&&b.getSymbol()==null&&b.getAutoLabel()==null) {
            if (b.getStone()==null||!b.isViewStoneNumber()) {
               b.setAutoLabel(labelSequence.getPresentation(autoIndex));
               autoIndex++;
            }
         }
      }
	}
	
	/**
	 * process move numbers for generation
	 */
	public void processMoveNumbers() {
		// Example: a first move of 153 with modulus 100 gives an offset of (152/100)*100 = 100, so
		// move 153 is shown as 53. A first move of 100 gives an offset of 0. The modulus must be
		// nonzero.
		if (getState().isScaleNumbers()) {
			final int min=getFirstMoveNumber();
			// 9999 is the "no move recorded" start value set by clearContent.
			if (min<9999) {
            final int m=getGeneration().getScaleNumberModulus();
            setNumberOffset(((min-1)/m)*m);
			}
		}
	}

	/**
	 * Get exceptions
	 */
	public ArrayList<BoardException> getExceptions() {
		return exceptions;
	}
	
	/**
	 * Get arrows
	 */
	public ArrayList<BoardArrow> getArrows() {
		return arrows;
	}
	
	/**
	 * Get locations which need auto labels
	 */
	public ArrayList<BoardPosition> getAutoPos() {
		return autoPos;
	}
	
	/**
	 * Get board BoardItems
	 */
	public BoardItem[][] getBoard() {
		return boardImage;
	}
	
	/**
	 * Get game config
	 */
	public GameConf getGameConf() {
		return game;
	}

   /**
    * Get next move color (0-> none)
    */
   public int getNextMoveColor() {
      return fieldNextMoveColor;
   }

	/**
	 * Get next move number
	 */
	public int getNextMoveNumber() {
		return fieldNextMoveNumber;
	}

	/**
	 * Get next number of 1st move
	 * @param col color for next move
	 */
	public int getNextMoveNumberForColor(int col) {
		// A stored value of 0 is treated as a start at move 1.
		int nro=fieldNextMoveNumber;
		if (nro==0) {
			nro=1;
		} else if (isKeepMoveNumberParity()&&!isExpectedMoveColor(col)) {
			nro++;
		}
		return nro;
	}

	/**
	 * Is move color as expected?
	 * @param col move color
	 */
	public boolean isExpectedMoveColor(int col) {
		// A next color of 0 accepts either color.
		if (getNextMoveColor()!=0) {
			return getNextMoveColor()==col;
		}
		return true;
	}

   /**
    * Get current generation state
    */
   public State getState() {
      return genState;
   }

	/**
	 * Remove exceptions
	 */
	public void removeExceptions() {
		exceptions.clear();
	}
	
	/**
	 * Remove implicit references
	 */
	public void removeReferences() {
		references.clear();
		referencesCheck.clear();
	}

	/**
	 * Remove arrows
	 */
	public void removeArrows() {
		arrows.clear();
	}
	
	/**
	 * Remove an automatic label
	 * @param label
	 */
	public void removeAutomaticLabel(BoardLabel label) {
		// autoLabels and autoPos are parallel lists, so the same index is removed from both.
		final int inx=autoLabels.indexOf(label);
		if (inx<0) {
			return;
		}
		autoLabels.remove(inx);
		autoPos.remove(inx);
	}

	/**
	 * Remove all automatic labels
	 */
	public void removeAutomaticLabels() {
		autoLabels.clear();
		autoPos.clear();
	}

	/**
	 * set game config
	 * @param g config
	 */
	public void setGameConf(GameConf g) {
		game=g;
		sizeX=g.getXSize();
		sizeY=g.getYSize();
		boolean redraw=false;
		// The arrays are reallocated only when missing or when the size changes. Otherwise the
		// existing items keep their contents.
		if (boardImage==null||workStat==null) {
			redraw=true;
		}
		if (!redraw&&(boardImage.length!=sizeX||workStat.length!=sizeX)) {
			redraw=true;
		}
		if (!redraw&&(boardImage[0].length!=sizeY||workStat[0].length!=sizeY)) {
			redraw=true;
		}
		if (redraw) {
			boardImage=new BoardItem[sizeX][sizeY];
			workStat=new int[sizeX][sizeY];
			workUsed=0;
			for (int x=0; x<sizeX; x++) {
				for (int y=0; y<sizeY; y++) {
					boardImage[x][y]=new BoardItemImpl();
				}
			}
		}
	}
	
	/**
	 * set next move color
	 * @param nextMoveColor
	 */
	public void setNextMoveColor(int nextMoveColor) {
		fieldNextMoveColor=nextMoveColor;
	}
	
	/**
	 * set next move number
	 * @param nextMoveNumber
	 */
	public void setNextMoveNumber(int nextMoveNumber) {
		fieldNextMoveNumber=nextMoveNumber;
	}

   /**
    * set a reference
    *
    * @param ref
    *           reference object
    *
    * @param pos position
    */
   public void createReference(Object ref, BoardPosition pos) {
      references.add(pos);
      referencesCheck.put(ref, pos);
   }

   /**
    * Get reference object for a position
    *
    * @param pos position
    * @return reference object of the location, the position itself if none,
    *         or null for a missing or pass position
    */
   public Object getReferenceObject(BoardPosition pos) {
      if (pos!=null&&!pos.isPass()) {
         // The position's own item is consulted. When that item holds no reference object, the
         // position itself is the reference.
         final BoardItem item=boardImage[pos.getX()][pos.getY()];
         final Object ref=item.getReferenceObject();
         if (ref!=null) {
            return ref;
         }
         return pos;
      }
      return null;
   }

   /**
    * Set number of prisoners for white.
    */
   public void setWhitePrisoners(int whiteCaptured) {
      whitePrisoners=whiteCaptured;
   }

   /**
    * Get number of prisoners for white.
    */
   public int getWhitePrisoners() {
      return whitePrisoners;
   }

   /**
    * Set number of prisoners for black.
    */
   public void setBlackPrisoners(int blackCaptured) {
      blackPrisoners=blackCaptured;
   }

   /**
    * Get number of prisoners for black.
    */
   public int getBlackPrisoners() {
      return blackPrisoners;
   }
   
   /**
    * Get white passes
    */
   public int getWhitePass() {
      return whitePass;
   }

   /**
    * Set white passes
    */
   public void setWhitePass(int pass) {
      whitePass=pass;
   }
   
   /**
    * Get black passes
    */
   public int getBlackPass() {
      return blackPass;
   }

   /**
    * Set black passes
    */
   public void setBlackPass(int pass) {
      blackPass=pass;
   }

	/**
	 * Get current PrintBounds
	 * @return printbounds or null if set to entire board
	 */
	public BoardArea getPrintBounds() {
		return printBounds;
	}

	/**
	 * Set current PrintBounds
	 * @param printBounds printbounds or null if set to entire board
	 */
	public void setPrintBounds(BoardArea printBounds) {
		this.printBounds = printBounds;
	}

	/**
	 * current report element options
	 */
	public DiagramElements getCurrentElem() {
		return elements;
	}

	/**
	 * report element options
	 */
	public DiagramElements getElements() {
		return elements;
	}

	/**
	 * set report element options
	 */
	public void setElements(DiagramElements e) {
		this.elements=e;
	}

	/**
	 * diagram generation parameters
	 */
	public DiagramGeneration getGeneration() {
		return generation;
	}

	/**
	 * diagram generation parameters
	 */
	public void setGeneration(DiagramGeneration generation) {
		this.generation=generation;
	}

	/**
	 * Get number offset (for displayed numbers)
	 */
	public int getNumberOffset() {
		return numberOffset;
	}

	/**
	 * Set number offset (for displayed numbers)
	 */
	public void setNumberOffset(int numberOffset) {
		this.numberOffset=numberOffset;
	}



	/**
	 * Get title for the diagram
	 *
	 * @return title (can be null)
	 */
	public String getDiagramTitle() {
		return diagramTitle;
	}

	/**
	 * Set title (can be null)
	 */
	public void setDiagramTitle(String diagramTitle) {
		this.diagramTitle=diagramTitle;
	}

	/**
	 * Get export name of the diagram
	 *
	 * @return export name (can be null)
	 */
	public String getExportName() {
		return exportName;
	}

	/**
	 * set export name of the diagram
	 */
	public void setExportName(String name) {
		this.exportName=name;
	}

	/**
	 * Get comments
	 *
	 * @return comment or null if not existing
	 */
	public ArrayList<TextComment> getComments() {
		return comments;
	}

	/**
	 * add comment
	 */
	public void addComment(TextComment txt) {
		if (comments==null) {
			comments=new ArrayList<TextComment>();
		}
		comments.add(txt);
	}

	/**
	 * Get label sequence
	 */
	public CharacterSequence getLabelSequence() {
		return labelSequence;
	}

	/**
	 * Set label sequence
	 */
	public void setLabelSequence(CharacterSequence labelSequence) {
		this.labelSequence=labelSequence;
	}

	/**
	 * Apply printBounds to diagram (attribute bit 2 is cleared on locations
	 * outside the print area)
	 *
	 * @param maskArea
	 *           true to mark only the print area, false to mark all
	 *           locations
	 */
	public void applyPrintBounds(boolean maskArea) {
		final int sx=boardImage.length;
		final int sy=boardImage[0].length;
		int cx;
		int cy;
		// Bit 2 marks a location as printable. With no bounds, every location gets it.
		if (printBounds==null) {
			for (cx=0; cx<sx; cx++) {
				for (cy=0; cy<sy; cy++) {
					boardImage[cx][cy].setAttributes((short)(boardImage[cx][cy].getAttributes()|2));
				}
			}
			return;
		}
		// The mask is first cleared everywhere, then set only on the points of the print area. The
		// other branch only sets bits and never clears them.
		if (maskArea) {
			for (cx=0; cx<sx; cx++) {
				for (cy=0; cy<sy; cy++) {
					boardImage[cx][cy].setAttributes((short)(boardImage[cx][cy].getAttributes()&~2));
				}
			}
         final Set<BoardPosition> pnts=printBounds.getAsPointSet();
			for (final Iterator<BoardPosition> iter=pnts.iterator(); iter.hasNext();) {
            final BoardPosition pos=iter.next();
				boardImage[pos.getX()][pos.getY()]
						.setAttributes((short)(boardImage[pos.getX()][pos.getY()].getAttributes()|2));
			}
		} else {
			for (cx=0; cx<sx; cx++) {
				for (cy=0; cy<sy; cy++) {
					boardImage[cx][cy].setAttributes((short)(boardImage[cx][cy].getAttributes()|2));
				}
			}
		}
	}

	/**
	 * Is print area applied to board (and should a mask be applied?)
	 */
	public boolean isPrintAreaApplied() {
		return printAreaApplied;
	}

	/**
	 * Set if print area applied
	 */
	public void setPrintAreaApplied(boolean printArea) {
		this.printAreaApplied=printArea;
	}

	/**
	 * Get Game information
	 * @return gameinfo or null
	 */
   public ValueInfo getGameInfo() {
      return gameInfo;
   }

	/**
	 * Get Game information node
	 * @return gameinfo or null
	 */
	public Node getGameInfoNode() {
		return gameInfoNode;
	}

	/**
	 * Set Game information node
	 * @param infoNode new node
	 */
	public void setGameInfoNode(Node infoNode) {
		this.gameInfoNode=infoNode;
      gameInfo=(ValueInfo)infoNode
            .getFamilyValue(FamilyInfo.getFamilyInfo());
	}
	
	/**
	 * Get first move number for figure
	 */
	public int getFirstMoveNumber() {
		return firstMoveNumber;
	}

	/**
	 * Set first move number for figure
	 */
	public void setFirstMoveNumber(int firstMoveNumber) {
		this.firstMoveNumber=firstMoveNumber;
	}

	/**
	 * Get last move number for figure
	 */
	public int getLastMoveNumber() {
		return lastMoveNumber;
	}

	/**
	 * Set last move number for figure
	 */
	public void setLastMoveNumber(int lastMoveNumber) {
		this.lastMoveNumber=lastMoveNumber;
	}

	/**
	 * move number set
	 */
	public boolean isMoveNumberSet() {
		return firstMoveNumber<=lastMoveNumber;
	}

	/**
	 * Keep move number parity?
	 */
	public boolean isKeepMoveNumberParity() {
		return keepMoveNumberParity;
	}

	/**
	 * Set "keep move number parity"
	 */
	public void setKeepMoveNumberParity(boolean keepMoveNumberParity) {
		this.keepMoveNumberParity=keepMoveNumberParity;
	}

	/**
	 * last handled node
	 */
	public Node getLastNode() {
		return lastNode;
	}

	/**
	 * Set last handled node
	 */
	public void setLastNode(Node lastNode) {
		this.lastNode=lastNode;
	}

	/**
	 * last handled stone color
	 */
	public int getLastColor() {
		return lastColor;
	}

	public void setLastColor(int lastColor) {
		this.lastColor=lastColor;
	}

	/**
	 * Set an optional filter for exceptions
	 *
	 * @param filter filter ifc or null
	 */
	public void setExceptionFilter(ExceptionFilter filter) {
		exceptionFilter=filter;
	}

	/**
	 * Get second last move
	 */
	public Node getPreviousMove() {
		return previousMove;
	}

	/**
	 * Set second last move
	 */
	public void setPreviousMove(Node previous) {
		this.previousMove=previous;
	}

	/**
	 * Get last true move
	 */
	public Node getLastMove() {
		return lastMove;
	}

	/**
	 * Set last true move
	 */
	public void setLastMove(Node last) {
		this.lastMove=last;
	}

	/**
	 * Get last setup node
	 */
	public Node getLastSetup() {
		return lastSetup;
	}

	/**
	 * create captured stones for node
	 */
   public Set<BoardSetup> createCapturedFor(Node n) {
      final Set<BoardSetup> cap=allCaptured.get(n);
		if (cap!=null) {
			return cap;
		}
      // An insertion-ordered set, so captured stones are listed in the order they were added.
      final LinkedHashSet<BoardSetup> lsh=new LinkedHashSet<BoardSetup>();
		allCaptured.put(n, lsh);
		return lsh;
	}

	/**
	 * Get last captured stones for last node
	 */
   public Set<BoardSetup> getLastCaptured() {
		return allCaptured.get(getLastNode());
	}

	/**
	 * get all captured stones
	 */
	public MultivaluedHashMap<Node, BoardSetup> getAllCaptured() {
		return allCaptured;
	}

	/**
	 * Set last setup node
	 */
	public void setLastSetup(Node last) {
		this.lastSetup=last;
	}

	/**
	 * Get figure root node (this is the top figure node)
	 */
	public Node getFigureNode() {
		return figureNode;
	}

	/**
	 * Set figure root node (this is the top figure node)
	 */
	public void setFigureNode(Node figureNode) {
		this.figureNode=figureNode;
	}

   //---------------- Board analysis
	/**
	 * Check if move is valid in Go, ie. field is empty and does not
	 * suicide the color
	 * @param color stone color
	 * @param x location
	 * @param y location
	 * @return true -> move is valid
	 */
	public boolean isValid(int color, int x, int y) {
		if (boardImage[x][y].getStone()!=null) {
			return false;
		}
		return !isSuicide(color, x, y);
	}
	
	/**
	 * Check if move is suicide in Go
	 * @param color stone color
	 * @param x location
	 * @param y location
	 * @return true -> move is suicide
	 */
	public boolean isSuicide(int color, int x, int y) {
		// Scratch state in workStat and workUsed is shared by every board analysis, so each
		// analysis holds the board lock while it runs.
		synchronized (boardImage) {
			if (boardImage[x][y].getStone()!=null) {
				return false;
			}
			// Cells whose marker is above workUsed count as visited in the current pass. A value
			// of workUsed+1 marks a group stone and workUsed+2 marks an empty point already seen.
			initWorkStat();
			try {
				// A temporary stone goes on the point so the group and liberty checks see the
				// board as it would be after the move. The finally block always removes it.
				boardImage[x][y].setStone(new BoardSetup(color, BoardPosition.getPosition(x, y)));
				// If the new stone's own group keeps a liberty, the move is not suicide and no
				// capture check is needed.
				if (getGroup(color, x, y)) {
					return false;
				}
            final int oppoColor=SGFUtil.getAlternateColor(color);
				// Raising the base by 2 turns every earlier marker into "unvisited", so each
				// neighbouring opponent group is traced from scratch.
				workUsed+=2;
				// A neighbouring opponent group with no liberty would be captured by this move,
				// which makes the move legal. A neighbour of the mover's own color makes isLiberty
				// return false.
				if (x>0&&isLiberty(oppoColor, x-1, y)) {
					return false;
				}
				workUsed+=2;
				if (x<sizeX-1&&isLiberty(oppoColor, x+1, y)) {
					return false;
				}
				workUsed+=2;
				if (y>0&&isLiberty(oppoColor, x, y-1)) {
					return false;
				}
				workUsed+=2;
				if (y<sizeY-1&&isLiberty(oppoColor, x, y+1)) {
					return false;
				}
			} finally {
				boardImage[x][y].setStone(null);
				// Leaves the markers from this call below the base, so the next analysis starts
				// clean.
				workUsed+=2;
			}
		}
		return true;
	}
	
	/**
	 * Execute capture moves for stone to be set. Get all captured stones.
	 * @param x location
	 * @param y location
	 * @param captured captured stones to add them
	 * @param removeSuicide if set, the group of the placed stone is removed
	 *        when it has no liberties left.
	 * @return re-capture location or null
	 */
	public BoardPosition captureMoves(int x, int y, boolean removeSuicide, Set<BoardSetup> captured) {
		synchronized (boardImage) {
         // Requires a stone already placed at (x, y), because its color is read here. Adjacent
         // groups of that color are skipped in the four checks below.
         final int ignoreColor=boardImage[x][y].getStone().getColor();
			captureCount=0;
			koPosition=null;
			captureGroup(x-1, y, ignoreColor, true, captured);
			captureGroup(x+1, y, ignoreColor, true, captured);
			captureGroup(x, y-1, ignoreColor, true, captured);
			captureGroup(x, y+1, ignoreColor, true, captured);
			// Ko is reported only when the four neighbour checks captured exactly one stone. The
			// result is then that stone's point. It is taken before the own-group check, so
			// removing a suicided group cannot change it.
			final BoardPosition koPos=(captureCount==1?koPosition:null);
			// Color 0 means no stone, so nothing is skipped and the placed stone's own group is
			// tested. It is removed only when removeSuicide is set.
			captureGroup(x, y, 0, removeSuicide, captured);
			return koPos;
		}
	}
	
	/**
	 * Remove stones of a group without liberties.
	 * @param x location
	 * @param y location
	 * @param igonoreColor ignore this captured color
	 * @param removeGrp remove the group if it has no liberties
	 * @param captured captured stones to add them
	 */
	private void captureGroup(int x, int y, int igonoreColor, 
			boolean removeGrp, Set<BoardSetup> captured) {
		if (x<0||x>=sizeX||y<0||y>=sizeY) {
			return;
		}
      final BoardSetup m=boardImage[x][y].getStone();
		if (m==null) {
			return;
		}
      final int color=m.getColor();
		if (color==igonoreColor) {
			return;
		}
		initWorkStat();
		try {
			// getGroup stops at the first liberty it finds, so its workUsed+1 marks are complete
			// only when it returns false. Removal therefore happens only in that case.
			if (!getGroup(color, x, y)) {
				if (removeGrp) {
					for (int cx=0; cx<sizeX; cx++) {
						for (int cy=0; cy<sizeY; cy++) {
							if (workStat[cx][cy]==workUsed+1) {
								// A captured stone of color 1 counts toward blackPrisoners. Any
								// other color counts toward whitePrisoners.
								if (boardImage[cx][cy].getStone().getColor()==1) {
									blackPrisoners++;
								} else {
									whitePrisoners++;
								}
								captureCount++;
								// The first removed stone is recorded as the possible ko point.
								// captureMoves uses it only when the total is one.
								if (captureCount==1) {
									koPosition=BoardPosition.getPosition(cx, cy);
								}
								if (captured!=null) {
									captured.add(boardImage[cx][cy].getStone());
								}
								boardImage[cx][cy].setStone(null);
								boardImage[cx][cy].setViewStoneNumber(false);
							}
						}
					}
				}
			}
		} finally {
			// Always advances the base, even when an exception is thrown, so markers from this
			// group never leak into the next check.
			workUsed+=2;
		}
	}
	
	/**
	 * Calculate group for a color
	 * @param color stone color
	 * @param x location
	 * @param y location
	 * @return true -> has liberty
	 */
	private boolean getGroup(int color, int x, int y) {
		if (x<0||x>=sizeX||y<0||y>=sizeY) {
			return false;
		}
		// Already visited in this pass: this stops the recursion from cycling around a group.
		if (workStat[x][y]>workUsed) {
			// return code not matter here
			return false;
		}
      final BoardSetup m=boardImage[x][y].getStone();
		if (m==null) {
			workStat[x][y]=workUsed+2;
			return true;
		}
		// A stone of another color is neither marked nor followed, so it only bounds the group.
		if (m.getColor()==color) {
			workStat[x][y]=workUsed+1;
			// Direct empty neighbours are checked before recursing, so a group with an adjacent
			// liberty is found without walking all of it.
			if (x>0&&boardImage[x-1][y].getStone()==null) {
				return true;
			}
			if (x<sizeX-1&&boardImage[x+1][y].getStone()==null) {
				return true;
			}
			if (y>0&&boardImage[x][y-1].getStone()==null) {
				return true;
			}
			if (y<sizeY-1&&boardImage[x][y+1].getStone()==null) {
				return true;
			}
			if (getGroup(color, x-1, y)) {
				return true;
			}
			if (getGroup(color, x+1, y)) {
				return true;
			}
			if (getGroup(color, x, y-1)) {
				return true;
			}
			if (getGroup(color, x, y+1)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check valid liberty for a location: Simple if location is free,
	 * more difficult if other and same color.
	 * @param color stone color
	 * @param x location
	 * @param y location
	 * @return true -> has liberty
	 */
	private boolean isLiberty(int color, int x, int y) {
      // An empty point is a liberty. A stone of another color is not. A stone of this color counts
      // only if its whole group has no liberty, meaning that group would be captured.
      final BoardSetup m=boardImage[x][y].getStone();
		if (m==null) {
			return true;
		}
		if (m.getColor()!=color) {
			return false;
		}
		return !getGroup(color, x, y);
	}
	
	private void initWorkStat() {
		// Markers grow by 2 per pass. Once they pass 10000 the array is zeroed and the base
		// restarts at 0, keeping the values bounded.
		if (workUsed>10000) {
			for (int cx=0; cx<sizeX; cx++) {
				for (int cy=0; cy<sizeY; cy++) {
					workStat[cx][cy]=0;
				}
			}
			workUsed=0;
		}
	}
	
	/**
	 * create BoardPosition set from workstat values
	 * @return BoardPosition
	 */
   private HashSet<BoardPosition> createWorkStatSet() {
      final HashSet<BoardPosition> res=new HashSet<BoardPosition>();
		for (int cx=0; cx<sizeX; cx++) {
         final int[] a=workStat[cx];
			for (int cy=0; cy<sizeY; cy++) {
            final int v=a[cy];
				if (v>0) {
					res.add(BoardPosition.getPosition(cx, cy));
					// Raises the base above every stored distance, so later liberty passes treat
					// these cells as unvisited without another clear.
					workUsed=Math.max(v+1, workUsed);
				}
			}
		}
		return res;
	}
	
	/**
	 * Get all connected board locations from an area.
    *
	 * @param filter filter for locations
	 * @param x leftmost stone for which to search connected stones
	 * @param y leftmost stone for which to search connected stones
	 * @return connected positions
	 */
	public Set<BoardPosition> getStoneSet(PositionFilter filter, int x, int y) {
		synchronized (boardImage) {
			for (int cx=0; cx<sizeX; cx++) {
				for (int cy=0; cy<sizeY; cy++) {
					// getGroupAll stores path distances rather than pass markers, so the array
					// must start from zero here.
					workStat[cx][cy]=0;
				}
			}
			workUsed=0;
			filter.initialize(boardImage[x][y], x, y);
         final Set<BoardPosition> res;
			try {
				// Starting at distance (1, 1) gives the origin the value 2. Every accepted cell
				// holds a value of 2 or more, and a rejected cell holds -1.
				getGroupAll(filter, x, y, 1, 1);
			} finally {
				// Built in finally, so the cells accepted so far are still collected if the filter
				// throws.
				res=createWorkStatSet();
			}
			return res;
		}
	}
	
	private void getGroupAll(PositionFilter filter, int x, int y, 
			int leftX, int leftY) {
		if (x<0||x>=sizeX||y<0||y>=sizeY) {
			return;
		}
		// A cell is entered when it is unvisited or when it is reached by a shorter path. It
		// therefore ends with its smallest dx+dy. A rejected cell keeps -1 and is never offered to
		// the filter again.
		if (workStat[x][y]==0||workStat[x][y]>leftX+leftY) {
			// Marked before the filter runs, so a rejecting filter leaves the cell excluded from
			// the result.
			workStat[x][y]=-1;
			if (!filter.accept(boardImage[x][y], x, y, leftX, leftY)) {
				return;
			}
			workStat[x][y]=leftX+leftY;
			getGroupAll(filter, x-1, y, leftX+1, leftY);
			getGroupAll(filter, x+1, y, leftX+1, leftY);
			getGroupAll(filter, x, y-1, leftX, leftY+1);
			getGroupAll(filter, x, y+1, leftX, leftY+1);
		}
	}

	/**
	 * Get neighborhood for positions
	 * @param pos origin locations
	 * @return locations in neighborhood (exclusive of origin)
	 */
   public Set<BoardPosition> getNeighborhood(Set<BoardPosition> pos) {
      final HashSet<BoardPosition> res=new HashSet<BoardPosition>();
		for (final BoardPosition p : pos) {
         final int x=p.getX();
         final int y=p.getY();
			if (x>0) {
				res.add(BoardPosition.getPosition(x-1, y));
			}
			if (y>0) {
				res.add(BoardPosition.getPosition(x, y-1));
			}
			if (x<sizeX-1) {
				res.add(BoardPosition.getPosition(x+1, y));
			}
			if (y<sizeY-1) {
				res.add(BoardPosition.getPosition(x, y+1));
			}
		}
		// Origin points are removed, so neighbouring origin positions never appear in the result.
		res.removeAll(pos);
		return res;
	}

	/**
    * Check if diagram has a given objects.
    *
	 * @param obj object
	 * @return BoardItem for given location (may be new object if a matching
    *         object is not found)
	 */
	public BoardItem findBoardObject(BoardObject obj) {
      final BoardPosition pos=obj.getPosition();
		// A match is looked for only at the object's board location. Otherwise, or for an
		// off-board position, a detached item wrapping the object is returned.
		if (pos.isBoard()) {
         final BoardItem item=boardImage[pos.getX()][pos.getY()];
			if (item.hasBoardObject(obj)) {
				return item;
			}
		}
      final BoardItem item=new BoardItemImpl();
		item.addBoardObject(obj);
		return item;
	}

	/**
	 * are moves of diagram the same?
	 */
	public boolean movesEqual(Diagram d) {
		// Diagrams of different sizes are never equal. Stones are then compared by presence and by
		// position identity.
		if (d.getXSize()==this.getXSize())
			if (d.getYSize()==this.getYSize())
				for (int cx=0; cx<sizeX; cx++) {
					for (int cy=0; cy<sizeY; cy++) {
                  final BoardSetup s1=boardImage[cx][cy].getStone();
                  final BoardSetup s2=d.boardImage[cx][cy].getStone();
						if (s1!=s2) {
							if (s1==null) {
								if (s2!=null) {
									return false;
								}
							} else {
								if (s2==null) {
									return false;
								}
								if (s1.getPosition()!=s2.getPosition()) {
									return false;
								}
							}
						}
					}
				}
			else
				return false;
		else
			return false;
		return true;
	}
	
	/**
	 * Return a location string
	 * @param opts diagram build options
	 * @param pos position
	 * @return string
	 */
	public String getLocationText(BoardViewOptions opts, BoardPosition pos) {
		return SgfTextUtil.getLocationText(this, pos, opts.isCoordinateJapanese());
	}
	
	/**
	 * get reference string for object
	 * @param opts diagram build options
	 * @param obj object to get reference for
	 * @param longForm use longform if true (may have no effect if not applicable)
	 */
	public String getReferenceString(BoardViewOptions opts, Object obj, boolean longForm) {
		if (obj==null) {
			return null;
		}
		if (obj instanceof BoardMove) {
         final BoardMove bm=(BoardMove)obj;
			if (longForm) {
				// Move numbers are reduced by the number offset, so a reference matches the number
				// shown on the board.
				return SgfTextUtil.getMoveReferenceLong(bm.getColor(), 
						bm.getCachedNumber()-getNumberOffset());
			}
			return SgfTextUtil.getMoveReference(bm.getColor(), 
					bm.getCachedNumber()-getNumberOffset());
		} else if (obj instanceof BoardSetup) {
         final BoardSetup bs=(BoardSetup)obj;
			return getLocationText(opts, bs.getPosition());
		} else if (obj instanceof BoardLabel) {
         final BoardLabel l=(BoardLabel)obj;
			return l.getLabel();
		} else if (obj instanceof BoardPosition) {
         final BoardPosition pos=(BoardPosition)obj;
			return getLocationText(opts, pos);
		}
		return obj.toString();
	}

	/**
	 * get reference string for object
	 * @param opts diagram build options
	 * @param obj object to get reference for
	 */
	public String getReferenceString(BoardViewOptions opts, Object obj) {
		return getReferenceString(opts, obj, false);
	}

   /**
    * Position filter
    */
	public interface PositionFilter {
		/**
		 * Initialize filter for a movement.
		 * @param bldStone the stone from where the area is expanded
		 * @param x location of stone
		 * @param y location of stone
		 */
		void initialize(BoardItem bldStone, int x, int y);

		/**
		 * Check location is accepted
		 * @param bi board item of the location
		 * @param x location
		 * @param y location
		 * @param dx horizontal expansion distance
		 * @param dy vertical expansion distance
		 * @return true to continue expanding area, else stopped
		 */
		boolean accept(BoardItem bi, int x, int y, int dx, int dy);
	}
	
}
