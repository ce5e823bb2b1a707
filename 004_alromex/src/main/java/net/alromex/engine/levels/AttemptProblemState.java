/*
 * Turns an SGF go problem into a playable exercise. It tags every node of the game tree as
 * correct, incorrect, solved, refuted or user-added, and picks the start position, the human's
 * colour and the board area to show. initProblem must run first: it tags nodes through a
 * background editor and fills nodeStatus, which the is* queries and the findContinuation methods
 * then read. Moves played off the known tree are added by addHumanAttempt or
 * addNonhumanFreeBrowse, which tag their new nodes in the same map. prepareProblem is static and
 * only transforms the board before any of this.
 */
package net.alromex.engine.levels;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.SortedMap;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;

public class AttemptProblemState
{
    /**
     * Which marking convention the tree follows, TYPE_STD_SGF or TYPE_GOPROBLEMS; set by both
     * initProblem methods.
     */
    private int type=0;

    /**
     * Size of the tally array in findProblemType; the two TYPE constants are its indexes.
     */
    private static final int TYPE_COUNT=2;

    private static final int TYPE_STD_SGF=0;

    private static final int TYPE_GOPROBLEMS=1;

    private Game game;

    /**
     * Node the problem starts from; null until initProblem runs, which falls back to the root node
     * when no setup node is found.
     */
    private Node startPos=null;

    private BoardArea area;

    /**
     * Starts at 1, the same value initProblem() falls back to when no setup node yields a colour.
     */
    private int humanColor=1;

    /**
     * Shared by all instances and the static methods; it supplies the random transform in
     * prepareProblem and the random pick among continuations.
     */
    private static SecureRandom rnd=new SecureRandom();

    /**
     * Tag for each known node; a node missing from the map counts as neither correct nor incorrect
     * in every query.
     */
    private HashMap<Node,NodeStatus> nodeStatus=new HashMap<>();

    /**
     * isCorrect accepts CORRECT and SOLVED, and isIncorrect accepts INCORRECT and REFUTED; FORCED,
     * FORBIDDEN and ALTERNATE match none of the queries here.
     */
    public enum NodeStatus {USERADDED,CORRECT,SOLVED,INCORRECT,REFUTED,ALTERNATE,FORCED,FORBIDDEN};

    /**
     * Id of an unknown SGF property whose presence on a node makes isSgfBad treat that node as a
     * wrong move.
     */
    public static final String wrongId="WV";


    public static void prepareProblem( Game g , boolean rorate , boolean randomColor )
    {
        // Draws a fresh value from the shared generator, so orientation and colour swap differ
        // between calls.
        rotateProblem(g,rorate,randomColor,rnd.nextInt());
    }


    public static void prepareProblem( Game g , boolean rorate , boolean randomColor , int rnd )
    {
        // Same as the other overload, but the transform selector comes from the caller instead of
        // the generator; only its low four bits are used (see rotateProblem).
        rotateProblem(g,rorate,randomColor,rnd);
    }

    public AttemptProblemState( Game g )
    {
        setGame(g);
    }


    public AttemptProblemState( SGFFile f )
    {
        // A null file leaves the game null, so a later initProblem fails on its first access to
        // the game.
        if (f==null) setGame(null); else setGame(f.getGame(0));
    }


    public Game getGame() {
        return game;
    }


    public void setGame(Game g) {
        game = g;
    }


    public void initProblem( Node setupNode )
    {
        // Uses a setup node chosen by the caller. Only the variation holding that node and its
        // sub-variations are tagged, starting as correct, and the convention is always the
        // standard one.
        type=TYPE_STD_SGF;

        GameEditor editor=game.getBackgroundEditor();
        try
        {
            collectSgfStd(editor,setupNode.getParentVariation(),true);
            humanColor=determineHumanColor(editor,setupNode);
            startPos=setupNode;
        }
        finally
        {
            // Committing in finally flushes the tag edits made so far, even if tagging throws.
            editor.commit();
        }

        // A figure property on the start node supplies the visible area. If there is no figure, or
        // it has no area, the area is computed from the stones used.
        ValueFigure vf=startPos.getValueFigure();
        if (vf!=null) area=vf.getVisibleArea();
        if (area==null) determineVisibleArea();
    }


    public void initProblem()
    {
        GameEditor editor=game.getBackgroundEditor();
        try
        {
            // Tags the whole tree, after choosing the marking convention by which kind of marker
            // is more frequent.
            findProblemType(game,editor);
            Variation r=game.getRoot();
            // Scans the top-level nodes for setup nodes and stops at the first one that yields a
            // colour. Otherwise startPos ends as the last setup node seen, and the colour falls
            // back to 1. Example: with setups at indexes 0 and 2, where the first yields 0 and the
            // second yields 2, startPos is node 2 and the human plays colour 2.
            for (int ct=0;ct<r.getChildCount();ct++)
            {
                Node nn=r.getNodeAt(ct);
                if (nn.getValueSetup()!=null)
                {
                    startPos=nn;
                    humanColor=determineHumanColor(editor,nn);
                    if (humanColor!=0) break;
                }
            }
            if (humanColor==0) humanColor=1;
        }
        finally
        {
            editor.commit();
        }

        // With no setup node at the top level, the problem starts at the root.
        if (startPos==null) startPos=game.getRootNode();

        determineVisibleArea();
    }


    public int getHumanColor()
    {
        return humanColor;
    }


    public int getEngineColor()
    {
        return SGFUtil.getAlternateColor(humanColor);
    }


    public boolean isCorrect(Node n) {
        NodeStatus ns=nodeStatus.get(n);
        return (ns==NodeStatus.CORRECT) || (ns==NodeStatus.SOLVED);
    }


    public boolean isSolution(Node n) {
        NodeStatus ns=nodeStatus.get(n);
        return (ns==NodeStatus.SOLVED);
    }


    public boolean isIncorrect(Node n)
    {
        NodeStatus ns=nodeStatus.get(n);
        return (ns==NodeStatus.INCORRECT) || (ns==NodeStatus.REFUTED);
    }


    public boolean isRefuted(Node n)
    {
        NodeStatus ns=nodeStatus.get(n);
        return (ns==NodeStatus.REFUTED);
    }


    public boolean isUserAdded(Node n)
    {
        NodeStatus ns=nodeStatus.get(n);
        return (ns==NodeStatus.USERADDED);
    }


    boolean isHumanTurn( GameCursor cursor )
    {
        return (cursor.getNextMoveColor()==humanColor);
    }


    public void addNode( Node n , NodeStatus ns )
    {
        nodeStatus.put(n,ns);
    }


    /**
     * Gathers n's child moves into a map keyed by node, in insertion order, so a node reached
     * twice is stored once. If n's comment carries the private-reference flag, it also walks the
     * whole game in reading order. It adds the continuations of every move node whose snapshot has
     * moves equal to n's, so transposed positions share their replies.
     */
    public LinkedHashMap<Node,BoardMove> findContinuations( GameCursor cursor , Node n )
    {
        LinkedHashMap<Node,BoardMove> cont=new LinkedHashMap<>();

        Diagram d=new Diagram();
        Diagram dIter=new Diagram();
        n.getContinuationMoves(cont);

        // private reference: also collect continuations of every other node reaching the same position
        ValueComment vc=n.getValueComment();
        if ((vc!=null) && ((vc.getPositionFlags()&1)!=0))
        {
            cursor.getSnapshotDiagramFor(d,n);
            Iterator<Location> iter=cursor.getGame().getReadingOrderIterator();

            while (iter.hasNext())
            {
                Location loc=iter.next();
                if (loc instanceof Node)
                {
                    Node nn=(Node)loc;
                    // Nodes without a move are skipped before taking the more costly snapshot.
                    if (nn.getBoardMove()==null) continue;
                    cursor.getSnapshotDiagramFor(dIter,nn);
                    if (d.movesEqual(dIter)) nn.getContinuationMoves(cont);
                }
            }
        }

        return cont;
    }


    /**
     * Keeps the continuations of the given colour that are tagged correct (good true) or incorrect
     * (good false); continuations with no tag or any other tag are never returned.
     */
    public ArrayList<Node> findContinuation( GameCursor cursor , Node n , int color , boolean good )
    {
        LinkedHashMap<Node,BoardMove> cont=findContinuations(cursor,n);
        ArrayList<Node> candidate=new ArrayList<>();
        for (Node nn:cont.keySet())
        {
            BoardMove bm=nn.getBoardMove();
            if (bm.getColor()==color)
            {
                if (good)
                {
                    if (isCorrect(nn)) candidate.add(nn);
                }
                else
                {
                    if (isIncorrect(nn)) candidate.add(nn);
                }
            }
        }
        return candidate;
    }


    /**
     * Prefers a random correct reply, then a random incorrect one. It returns null when neither
     * exists, for example at the end of a line or when only user-added nodes follow.
     */
    public Node findContinuation( GameCursor cursor , Node n , int color )
    {
        ArrayList<Node> candidate=findContinuation(cursor,n,color,true);
        if (candidate.size()>0) return candidate.get(rnd.nextInt(candidate.size()));

        candidate=findContinuation(cursor,n,color,false);
        if (candidate.size()>0) return candidate.get(rnd.nextInt(candidate.size()));

        return null;
    }


    /**
     * Returns the first continuation, in the order findContinuations built, whose move has the
     * given colour and position, or null if there is none.
     */
    public Node findSelectedContinuation( GameCursor cursor , Node node , int color , BoardPosition pos )
    {
        LinkedHashMap<Node,BoardMove> cont=findContinuations(cursor,node);
        for (Node n:cont.keySet())
        {
            BoardMove bm=n.getBoardMove();
            if ((bm.getColor()==color) && (bm.getPosition()==pos)) return n;
        }
        return null;
    }


    /**
     * Reuses a matching existing node if one exists. Otherwise it creates a human attempt when it
     * is the human's turn, and a free-browse move for the other side when it is not.
     */
    public Node findCreateContinuation( GameCursor cursor , Node node , BoardPosition pos )
    {
        Node first=findSelectedContinuation(cursor,node,cursor.getNextMoveColor(),pos);
        if (first==null)
        {
            if (isHumanTurn(cursor))
                first=addHumanAttempt(cursor,node,new BoardMove(cursor.getNextMoveColor(),pos));
            else
                first=addNonhumanFreeBrowse(cursor,node,new BoardMove(cursor.getNextMoveColor(),pos));
        }
        return first;
    }


    /**
     * Adds a new variation under n holding the move with annotation 5, the value isSgfUserAdded
     * recognises. It tags the node USERADDED, so the tagging and the queries leave it outside the
     * problem.
     */
    public Node addNonhumanFreeBrowse( GameCursor cursor , Node n , BoardMove move )
    {
        Node nxt;
        GameEditor editor=game.getBackgroundEditor();

        try
        {
            nxt=editor.editAddVariation(n,null,false);
            ValueMove vm=new ValueMove(move);
            vm.setAnnotation(5);
            editor.editProperty(nxt,vm);
            addNode(nxt,NodeStatus.USERADDED);
        }
        finally
        {
            editor.commit();
        }

        return nxt;
    }


    /**
     * Works inside the caller's editor. The move gets annotation 1, which isSgfBad reads as a
     * wrong move, and the node is tagged REFUTED as a finished failed line.
     */
    private Node addBadMove( GameCursor cursor , GameEditor editor , Node n , BoardMove move )
    {
        Node nxt=editor.editAddVariation(n,null,false);

        ValueMove vm=new ValueMove(move);
        vm.setAnnotation(1);
        editor.editProperty(nxt,vm);

        addNode(nxt,NodeStatus.REFUTED);

        return nxt;
    }


    public Node addHumanAttempt( GameCursor cursor , Node n , BoardMove move )
    {
        Node nxt;
        GameEditor editor=game.getBackgroundEditor();

        try
        {
            // Any move off the known tree counts as wrong from the start.
            nxt=addBadMove(cursor,editor,n,move);

            // copy the engine's annotated replies as refutations of the new move
            LinkedHashMap<Node,BoardMove> cont=new LinkedHashMap<>();
            // Only n's own children are considered: engine-colour moves annotated 4 whose point is
            // still legal for the engine in n's current diagram. Each is copied under the new
            // attempt with its comment and tagged REFUTED, and the attempt is then downgraded to
            // INCORRECT because play continues. With no such reply, the attempt stays REFUTED.
            n.getContinuationMoves(cont);
            if (cont.size()>0)
            {
                Diagram d=cursor.getCurrentDiagramFor(n);
                for (Node nn:cont.keySet())
                {
                    ValueMove vnn=nn.getValueMove();
                    BoardMove bm=nn.getBoardMove();
                    if ((bm.getColor()!=getHumanColor()) && (vnn.getAnnotation()==4))
                    {
                        BoardPosition pos=bm.getPosition();
                        if (!d.isValid(getEngineColor(),pos.getX(),pos.getY())) continue;
                        // The move is cloned so the new node does not share its board move object
                        // with the original.
                        Node second=editor.editAddMove(nxt,new ValueMove((BoardMove)bm.clone()));
                        editor.editPropertyChange(second,new ValueComment(nn.getComment()));
                        addNode(second,NodeStatus.REFUTED);
                        addNode(nxt,NodeStatus.INCORRECT);
                    }
                }
            }
        }
        finally
        {
            editor.commit();
        }

        return nxt;
    }


    public Node getStartPos()
    {
        return startPos;
    }


    /**
     * Returns the setup's own next-to-play colour when it is set. Otherwise it looks ahead in the
     * same variation for the first move, returns that move's colour and writes it into the setup
     * property. It returns 0 if another setup node comes first or no move follows.
     */
    protected int determineHumanColor( GameEditor editor , Node n )
    {
        ValueSetup vs=n.getValueSetup();
        if (vs.getNextToPlay()!=0) return vs.getNextToPlay();

        // take the colour of the first move after the setup node and store it in the setup
        Variation var=n.getParentVariation();
        for (int pos=var.getIndex(n)+1;pos<var.getChildCount();pos++)
        {
            Node nn=var.getNodeAt(pos);
            BoardSetup bm=nn.getBoardMove();
            if (bm!=null)
            {
                int color=bm.getColor();
                if (color!=vs.getNextToPlay())
                {
                    vs.setNextColor(color);
                    editor.editPropertyChange(n,vs);
                }
                return color;
            }
            else if (nn.getValueSetup()!=null) return 0;
        }

        return 0;
    }


    protected void determineVisibleArea()
    {
        Node n=getStartPos();
        // The area covers the stones used in the start node's variation, widened by adjustArea
        // with fixed parameters; it is null if nothing is used.
        area=game.findUsedArea(n.getParentVariation(),true);
        if (area!=null) area=game.adjustArea(area,3,1,1,0.135F);
    }


    public BoardArea getVisibleArea()
    {
        return area;
    }


    private void markSgfBad( GameEditor editor , Node n )
    {
        // Sets the annotation isSgfBad looks for; the editor is not used, so the property is
        // changed in place.
        ValueMove vm=n.getValueMove();
        if (vm!=null) vm.setAnnotation(1);
    }


    private boolean isUnknown( Node n , String id )
    {
        // True only when the node has an unknown property whose text values contain the id as a
        // key.
        ValueUnknown vu=n.getValueUnknown();
        if (vu!=null)
        {
            SortedMap<String,String> val=vu.getTextValues();
            if (val!=null) return val.containsKey(id);
        }
        return false;
    }


    // removes every occurrence of txt from the node comment; true if any was found
    private boolean checkTxt( GameEditor editor , Node n , String txt )
    {
        String t=n.getComment();
        if (t==null) return false;
        int inx=t.indexOf(txt);
        if (inx<0) return false;
        int tl=txt.length();

        // Example: "RIGHT move RIGHT" with "RIGHT" becomes " move RIGHT", then " move ". The
        // result is written back through the editor, and a comment value is created if the node
        // has none.
        do
        {
            if (inx==0) t=t.substring(tl); else
            if (inx+tl==t.length()) t=t.substring(0,inx); else
                t=t.substring(0,inx)+t.substring(inx+tl);
            inx=t.indexOf(txt);
        }
        while (inx>=0);

        ValueComment vc=n.getValueComment();
        if (vc==null) vc=new ValueComment();
        vc.setComment(t);
        editor.editPropertyChange(n,vc);

        return true;
    }


    /**
     * Go-problems convention, where markers are plain words in comments and are stripped as they
     * are found. A node marked RIGHT or CORRECT makes its whole variation correct. A sub-variation
     * that returns true makes the nodes up to its branch node correct. Returns true if any node
     * here is correct.
     */
    private boolean collectGoProb( GameEditor editor , Variation var , boolean allCorrect )
    {
        int lastCorrect=-1;
        for (int ct=0;ct<var.getChildCount();ct++)
        {
            Node n=var.getNodeAt(ct);

            boolean correct=checkTxt(editor,n,"RIGHT") || checkTxt(editor,n,"CORRECT");
            checkTxt(editor,n,"CHOICE");
            if (correct) { allCorrect=true; lastCorrect=var.getChildCount()-1; }
            if (checkTxt(editor,n,"NOTTHIS")) nodeStatus.put(n,NodeStatus.FORBIDDEN);
            if (checkTxt(editor,n,"FORCE"))   nodeStatus.put(n,NodeStatus.FORCED);

            for (int cc=0;cc<n.getChildCount();cc++)
            {
                boolean corr=collectGoProb(editor,n.getVariationAt(cc),allCorrect);
                if (corr && (lastCorrect<ct)) lastCorrect=ct;
            }
        }

        // Second pass: nodes up to index lastCorrect are CORRECT and the rest INCORRECT. The first
        // move whose correctness differs from the previous move's, counting from correct, is
        // annotated wrong. Example: with 4 nodes and only the sub-variation under node 1 correct,
        // lastCorrect is 1. Nodes 0–1 are CORRECT, nodes 2–3 INCORRECT, and node 2 is annotated if
        // it holds a move.
        Node lastMove=null;
        boolean lastMoveCorrect=true;
        for (int ct=0;ct<var.getChildCount();ct++)
        {
            Node n=var.getNodeAt(ct);
            boolean corr=(ct<=lastCorrect);
            if (n.getBoardMove()!=null)
            {
                if (lastMoveCorrect!=corr)
                {
                    markSgfBad(editor,n);
                }
                lastMove=n;
                lastMoveCorrect=corr;
            }
            nodeStatus.put(n,(corr?NodeStatus.CORRECT:NodeStatus.INCORRECT));
        }
        // The last move of the variation ends the line: SOLVED if correct, REFUTED if not.
        if (lastMove!=null) nodeStatus.put(lastMove,(lastMoveCorrect?NodeStatus.SOLVED:NodeStatus.REFUTED));

        return (lastCorrect>=0);
    }


    /**
     * Bit 0 of the comment's position flags marks a private reference; findContinuations then
     * shares continuations by position for such nodes.
     */
    private boolean isPrivateRef( Node n )
    {
        ValueComment vc=n.getValueComment();
        if (vc!=null) return ((vc.getPositionFlags()&1)!=0);
        return false;
    }


    private boolean isSgfUserAdded( Node n )
    {
        ValueMove vm=n.getValueMove();
        return ((vm!=null) && (vm.getAnnotation()==5));
    }


    /**
     * A node counts as wrong if its move has annotation 1, if it has the wrongId property, or if
     * it has markup symbol 3 on its own move's point. Matching markup is deleted when an editor is
     * given, and a move with annotation 0 is set to 1. With a null editor the markup stays, but
     * the annotation is still changed.
     */
    private boolean isSgfBad( GameEditor editor , Node n )
    {
        boolean found=false;
        ValueMove vm=n.getValueMove();
        found|=(vm!=null) && (vm.getAnnotation()==1);
        found|=isUnknown(n,wrongId);
        BoardMove m=n.getBoardMove();
        ValueMark mk=n.getValueMark();
        ArrayList<BoardMarkup> del=new ArrayList<>();
        if ((m!=null) && (mk!=null) && (mk.getMarkup()!=null))
        {
            BoardObjectArray<BoardMarkup> boa=mk.getMarkup();
            for (BoardMarkup mark:boa)
            {
                if ((mark.getSymbol()==3) && (m.getPosition().equals(mark.getPosition())))
                {
                    del.add(mark);
                    found=true;
                }
            }
        }
        if ((editor!=null) && (del.size()>0)) editor.editDeleteBoardObject(del);
        if (found)
        {
            ValueMove valMove=n.getValueMove();
            if ((valMove!=null) && (valMove.getAnnotation()==0))
            {
                valMove.setAnnotation(1);
            }
        }
        return found;
    }


    /**
     * Standard convention, where correctness flows down the tree. Once a node is wrong or
     * user-added, every later node in that line and its sub-variations is tagged INCORRECT, except
     * user-added nodes, which are tagged USERADDED.
     */
    private void collectSgfStd( GameEditor editor , Variation var , boolean correct )
    {
        Node lastMove=null;
        for (int ct=0;ct<var.getChildCount();ct++)
        {
            Node n=var.getNodeAt(ct);

            if (isSgfUserAdded(n))
            {
                correct=false;
                nodeStatus.put(n,NodeStatus.USERADDED);
            }
            else
            {
                correct&=!isSgfBad(editor,n);
                nodeStatus.put(n,(correct?NodeStatus.CORRECT:NodeStatus.INCORRECT));
                if (n.getBoardMove()!=null) lastMove=n;
            }
            // Each sub-variation receives the correctness as it stands at its branch node.
            for (int cc=0;cc<n.getChildCount();cc++) collectSgfStd(editor,n.getVariationAt(cc),correct);
        }

        // After the loop, correct covers the whole line, so the last move is SOLVED only if
        // nothing on the way was wrong. Private references and user-added moves keep their earlier
        // tags.
        if (lastMove!=null && !isPrivateRef(lastMove) && !isSgfUserAdded(lastMove))
        {
            nodeStatus.put(lastMove,(correct?NodeStatus.SOLVED:NodeStatus.REFUTED));
        }
    }


    /**
     * Over the whole subtree, counts wrong-move markers for the standard convention, and nodes
     * whose comment contains RIGHT or CORRECT, once per node, for the go-problems convention. The
     * null editor keeps markup in place.
     */
    private void searchType( Variation var , int[] types )
    {
        for (int ct=0;ct<var.getChildCount();ct++)
        {
            Node n=var.getNodeAt(ct);
            if (isSgfBad(null,n)) types[TYPE_STD_SGF]++;
            String c=n.getComment();
            if (c!=null)
            {
                if (c.indexOf("RIGHT")>=0) { types[TYPE_GOPROBLEMS]++; } else
                if (c.indexOf("CORRECT")>=0) { types[TYPE_GOPROBLEMS]++; }
            }
            for (int cc=0;cc<n.getChildCount();cc++) searchType(n.getVariationAt(cc),types);
        }
    }


    private void findProblemType( Game g , GameEditor editor  )
    {
        int[] types=new int[TYPE_COUNT];
        searchType(g.getRoot(),types);

        // A tie, including no markers at all, selects the standard convention.
        if (types[TYPE_GOPROBLEMS]>types[TYPE_STD_SGF])
        {
            type=TYPE_GOPROBLEMS;
            collectGoProb(editor,g.getRoot(),false);
        }
        else
        {
            type=TYPE_STD_SGF;
            collectSgfStd(editor,g.getRoot(),true);
        }
    }


    /**
     * Applies one transform to every board object of every node, in a single committed edit.
     */
    private static void rotateProblem( Game g , boolean rotate , boolean randomColor , int affine )
    {
        // bits 0-2 select the board orientation, bit 3 the colour swap
        affine=affine%16;
        // Example: 13 with rotate false keeps 8, a colour swap without reorientation; with
        // randomColor also false it becomes 0.
        if (!rotate) affine&=~7;
        if (!randomColor) affine&=~8;

        BoardTransform trans=new BoardTransform(affine,g);
        ArrayList<BoardObject> sel=g.getAllBoardObjects();
        Collection<Node> nodes=g.getAllNodes();
        GameEditor editor=g.getBackgroundEditor();
        try
        {
            editor.editMoveBoardObject(nodes,sel,trans);
        }
        finally
        {
            editor.commit();
        }
    }


}
