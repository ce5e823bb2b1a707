/*
 * A Swing panel that shows and edits one text property, by default "C" in the comment family, of
 * the current node of a GameView's game. Changes to the view's current node or game, and any game
 * modification, reload the text area through updateText. Edits flow back through textChanged and
 * setTextValue after every eleventh document event, on focus loss, or on a stop-edit event from
 * the view. The commentUpdateLock flag keeps loading and saving from re-entering each other, and
 * editChangeCounter counts edits since the last load or save. Both directions do nothing until
 * setGameView supplies a non-null view.
 */
package alromex.gui.editor;

import alromex.gui.GameView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.SortedMap;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.PropertyFactory;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyComment;

public class TextEdit extends javax.swing.JPanel implements GameChangeListener, DocumentListener
{
    private GameView gameView;
    private Game game;
    /**
     * Family that holds the edited text; setTextId replaces it with the family of the new id so
     * the two stay consistent.
     */
    private FamilyDef family = FamilyComment.getFamilyComment();
    /**
     * Key looked up in the family value's long-value map.
     */
    private String textId="C";

    /**
     * When true, updateText hides the panel for nodes without this text and shows it again for
     * nodes that have it.
     */
    private boolean autoHide = false;
    private GameViewListener gameViewListener = new GameViewListener ();
    /**
     * Set while updateText or textChanged runs, so document and game events they trigger return
     * early instead of recursing.
     */
    private boolean commentUpdateLock = false;
    /**
     * Document events since the last load or save; textChanged resets it to 0 before writing.
     */
    private int editChangeCounter=0;

    class GameViewListener implements PropertyChangeListener, StopEditListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // A node change reloads the area with the new node's text.
            if (evt.getPropertyName().equals("currentNode"))
            {
                updateText ();
            }
            else if (evt.getPropertyName().equals("game"))
            {
                // Moves the game change listener to the new game before reloading.
                setGame (gameView.getGame ());
                updateText ();
            }
        }

        public void editingStopped(StopEditEvent evt)
        {
            // Ignores stop-edit events raised while this panel is loading or saving.
            if (commentUpdateLock)
                return;
            // Saves only if the area was edited since the last load.
            if (editChangeCounter>0)
                textChanged();
        }
    }

    public void removeUpdate(DocumentEvent documentEvent)
    {
        // Saving every eleventh event stores long typing in batches: typing 11 characters raises
        // the counter to 11, which is above 10, so textChanged saves and resets it to 0.
        if (++editChangeCounter>10)
            textChanged();
    }

    public void insertUpdate(DocumentEvent documentEvent)
    {
        if (++editChangeCounter>10)
            textChanged();
    }

    public void changedUpdate(DocumentEvent documentEvent)
    {
        if (++editChangeCounter>10)
            textChanged();
    }


    /**
     * When the change comes from this panel's own save, the lock is still held and updateText
     * returns without touching the area.
     */
    public void gameModified(GameChangeEvent evt)
    {
        updateText ();
    }

    /** Creates new text editor panel */
    public TextEdit()
    {
        initComponents ();
        // Registered after initComponents because CommentText is created there.
        Document doc = CommentText.getDocument ();
        doc.addDocumentListener (this);
    }

    private void initComponents()
    {
        CommentScroll = new javax.swing.JScrollPane();
        CommentText = new javax.swing.JTextArea();
        jPanel1 = new javax.swing.JPanel();
        titleText = new javax.swing.JLabel();

        FormListener formListener = new FormListener();

        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.MatteBorder(new java.awt.Insets(1, 0, 0, 0), new java.awt.Color(0, 0, 0)));
        CommentScroll.setBorder(null);
        // 31 and 22 are the Swing constants for "horizontal scrollbar never" and "vertical
        // scrollbar always"; word wrapping below makes horizontal scrolling unnecessary.
        CommentScroll.setHorizontalScrollBarPolicy(31);
        CommentScroll.setVerticalScrollBarPolicy(22);
        CommentScroll.setAlignmentY(0.0F);
        CommentText.setFont(new java.awt.Font("SansSerif", 0, 12)); // NOI18N
        CommentText.setLineWrap(true);
        CommentText.setRows(2);
        CommentText.setWrapStyleWord(true);
        CommentText.addFocusListener(formListener);

        CommentScroll.setViewportView(CommentText);

        add(CommentScroll, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(2, 2, 0, 0)));
        jPanel1.add(titleText, java.awt.BorderLayout.WEST);

        add(jPanel1, java.awt.BorderLayout.NORTH);

    }

    private class FormListener implements java.awt.event.FocusListener
    {
        FormListener() {}
        public void focusGained(java.awt.event.FocusEvent evt)
        {
            if (evt.getSource() == CommentText)
            {
                CommentTextFocusGained(evt);
            }
        }

        public void focusLost(java.awt.event.FocusEvent evt)
        {
            if (evt.getSource() == CommentText)
            {
                CommentTextFocusLost(evt);
            }
        }
    }

    private void CommentTextFocusGained(java.awt.event.FocusEvent evt)
    {
    }

    private void CommentTextFocusLost(java.awt.event.FocusEvent evt)
    {
        // Leaving the area saves any pending edits.
        if (editChangeCounter>0)
            textChanged();
    }

    public GameView getGameView ()
    {
        return gameView;
    }

    public void setGameView (GameView gameView)
    {
        // Both listener registrations move from the old view to the new one; passing null only
        // detaches.
        GameView oldGameView = this.gameView;
        this.gameView = gameView;
        if (oldGameView!=null)
        {
            oldGameView.removePropertyChangeListener (gameViewListener);
            oldGameView.removeStopEditListener (gameViewListener);
        }
        if (gameView!=null)
        {
            gameView.addPropertyChangeListener (gameViewListener);
            gameView.addStopEditListener (gameViewListener);
        }
        // The game and the text follow the new view; with a null view, setGame(null) detaches, and
        // updateText returns early.
        setGame ((gameView!=null?gameView.getGame():null));
        updateText();
    }

    private void setGame(Game g)
    {
        // Keeps this panel registered on at most the current game.
        if (game!=null)
            game.removeGameChangeListener (this);
        game=g;
        if (game!=null)
            game.addGameChangeListener (this);
    }


    /**
     * Returns null for a null node, a node without the family, or a family value without textId.
     * For example, a value holding {"C"="hello"} with textId "C" yields "hello".
     */
    String getTextValue (Node n)
    {
        if (n==null)
            return null;
        FamilyValue vc = n.getFamilyValue (family);
        if (vc==null) return null;
        SortedMap<String,String> map = vc.getLongValues ();
        return map.get(textId);
    }

    void setTextValue (Node n, String text)
    {
        if (n==null)
            return;
        // A node without the family gets a fresh value from the family so the text can be stored.
        FamilyValue familyValue = n.getFamilyValue (family);
        if (familyValue==null)
        {
            familyValue = family.getNewValue ();
        }
        // Needs gameView set; the only caller, textChanged, returns early when it is null.
        GameEditor editor = gameView.getGameEditor ();
        try
        {
            // The change is bracketed by editPropertyEditStart and commit; commit sits in finally
            // so the edit is closed even if a step throws.
            editor.editPropertyEditStart (n);
            SortedMap<String,String> map = familyValue.getLongValues ();
            map.put(textId, text);
            editor.editPropertyChange (n, familyValue);
            // If storing the text leaves the value empty, the whole property is removed from the
            // node.
            if (familyValue.isEmpty ())
            {
                editor.editDeleteProperty (n, family);
            }
        }
        finally
        {
            editor.commit ();
        }
    }


    void updateText()
    {
        if (commentUpdateLock || gameView==null)
            return;
        // Reset before setText, because setText fires document events that bump the counter.
        editChangeCounter=0;
        try
        {
            commentUpdateLock = true;
            Node n = gameView.getCurrentNode ();
            CommentText.setText ("");
            String text = getTextValue (n);
            if (text==null)
            {
                if (autoHide)
                    setVisible (false);
                CommentText.setText ("");
            }
            else
            {
                if (autoHide)
                    setVisible (true);
                CommentText.setText (text);
            }
            // Discards the counts from this method's own setText calls; the textChanged calls they
            // triggered returned early because of the lock.
            editChangeCounter=0;
            // Shows the start of long text rather than the end.
            CommentText.setCaretPosition (0);
        }
        finally
        {
            commentUpdateLock = false;
        }
    }

    void textChanged()
    {
        if (commentUpdateLock || gameView==null)
            return;
        editChangeCounter=0;
        try
        {
            commentUpdateLock = true;
            Node n = gameView.getCurrentNode ();
            String text = getTextValue (n);
            String newText = CommentText.getText ();
            // A missing value counts as empty, so an empty area on a node without text writes
            // nothing.
            if (text==null) text="";
            // Returning inside try still runs finally, which releases the lock.
            if (text.equals (newText))
                return;
            // Holding the lock here makes the resulting gameModified reload return early, so the
            // area is not reset mid-edit.
            setTextValue (n, newText);
        }
        finally
        {
            commentUpdateLock = false;
        }
    }

    public void requestFocus()
    {
        CommentText.requestFocus ();
    }


    public String getTextId ()
    {
        return textId;
    }

    public void setTextId (String textId)
    {
        // Switches to the family of the new property id, then reloads the text for the current
        // node.
        this.textId = textId;
        GenericProperty def = PropertyFactory.getProperty(textId);
        family = def.getPropertyFamily ();
        updateText ();
    }

    private javax.swing.JScrollPane CommentScroll;
    private javax.swing.JTextArea CommentText;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel titleText;

    /**
     * Getter for property autoHide.
     * @return Value of property autoHide.
     */
    public boolean isAutoHide ()
    {
        return autoHide;
    }

    /**
     * Setter for property autoHide.
     * @param autoHide New value of property autoHide.
     */
    public void setAutoHide (boolean autoHide)
    {
        // Visibility changes only on the next updateText call.
        this.autoHide = autoHide;
    }

    /**
     * Getter for property title.
     * @return Value of property title.
     */
    public String getTitle ()
    {
        return titleText.getText ();
    }

    /**
     * Setter for property title.
     * @param title New value of property title.
     */
    public void setTitle (String title)
    {
        titleText.setText (title);
    }

    /**
     * Setter for property icon.
     * @param icon New value of property icon.
     */
    public void setIcon (javax.swing.Icon icon)
    {
        titleText.setIcon (icon);
    }

}
