/*
 * An accessory panel for a JFileChooser that, for the selected file, shows preview text and a
 * small board image read through FastPreview. setChooser registers the panel on the chooser,
 * propertyChange reacts to selection changes while the panel is showing, and updatePreview passes
 * the chooser's selected file to previewData. A charset combo at the top supplies the default
 * charset for reading; its first entry stands for automatic detection, and changing the selection
 * reruns the preview. The child components are created lazily by private getters, so every call
 * shares the same instances.
 */
package alromex.gui.fileio;

import alromex.gui.FileOperations;
import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.preview.FastPreview;
import alromex.gui.setting.TypographyCollection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;

/** This is customized preview component for JFileChooser dialog. this class
 * can generate board image and show text from game collection files (SGFs,...)
 */
public class Preview extends javax.swing.JPanel implements PropertyChangeListener
{
    private javax.swing.JLabel boardIcon = null;
    private javax.swing.JTextArea commentText = null;
    private javax.swing.JFileChooser chooser = null;
    private javax.swing.JComboBox charsetCombo = null;

    /**
     * Board size argument passed to previewImage.
     */
    private static final int previewBoardSize = 7;

    private static final int width = 180;
    private static final int iconHeight = 138;
    private static final int textHeight = 80;
    /**
     * The panel is 180 wide and 138 + 80 = 218 tall: board image above, text below.
     */
    private static final int height = iconHeight+textHeight;

    /**
     * A single reader, reused for every previewed file.
     */
    private FastPreview preGen = new FastPreview();
    
    /**
     * Background taken from the look and feel's "window" color.
     */
    private Color bkColor = javax.swing.UIManager.getColor("window");

    public void propertyChange (java.beans.PropertyChangeEvent evt)
    {
        if (evt.getPropertyName ().equals (
                "SelectedFileChangedProperty"))
        {
            // Failures are logged instead of propagating into the chooser's event handling.
            try
            {
                // Skips reading files while the panel is not on screen.
                if (isShowing ())
                    updatePreview ();
            }
            catch (Exception e)
            {
                SGFUtil.logInternal ("Preview internal exception" + e);
            }
        }
    }

    public Preview ()
    {
        super ();
        try
        {
            setBackground (bkColor);
            java.awt.Dimension d = new java.awt.Dimension (width, height);
            setMinimumSize (d);
            setPreferredSize (d);
            setBorder (javax.swing.BorderFactory.createEtchedBorder ());
            setLayout (new java.awt.BorderLayout ());
            setAlignmentY (Component.TOP_ALIGNMENT);
            setAlignmentX (Component.LEFT_ALIGNMENT);
            add (getCharsetCombo (), java.awt.BorderLayout.NORTH);
            javax.swing.JPanel texts = new javax.swing.JPanel(new java.awt.BorderLayout() );
            texts.setBackground(bkColor);
            texts.add (getBoardIcon (), java.awt.BorderLayout.NORTH);
            texts.add (getCommentText (), java.awt.BorderLayout.CENTER);
            add (texts, java.awt.BorderLayout.CENTER);
            texts.setFocusable (false);
            texts.setRequestFocusEnabled (false);
        }
        catch (Exception e)
        {
            SGFUtil.logInternal ("Preview internal exception" + e);
        }
    }

    public boolean isFocusCycleRoot ()
    {
        return false;
    }

    /** Clear preview (according to "no file is selected" state)
     */
    public void clearSelection ()
    {
        getCommentText ().setText (Utilities.getString ("PREVIEW_NO_FILE"));
        getBoardIcon ().setIcon (null);
    }

    /** Retrieves currently preferred charset
     */
    public String getCharset ()
    {
        // Index 0 is the automatic entry added first in getCharsetCombo, so it, and a combo not
        // yet built, both give null.
        if (charsetCombo != null && charsetCombo.getSelectedIndex () > 0)
        {
            return charsetCombo.getSelectedItem ().toString ();
        }
        else
        {
            return null;
        }
    }

    private javax.swing.JLabel getBoardIcon ()
    {
        if (boardIcon == null)
        {
            boardIcon = new javax.swing.JLabel ();
            boardIcon.setFocusable (false);
            boardIcon.setText ("");
            boardIcon.setRequestFocusEnabled (false);
            boardIcon.setBackground (bkColor);
        }
        return boardIcon;
    }

    public javax.swing.JFileChooser getChooser ()
    {
        return chooser;
    }

    private javax.swing.JTextArea getCommentText ()
    {
        if (commentText == null)
        {
            commentText = new javax.swing.JTextArea ();
            // Fixed at 180 by 80 so the text sits under the image in the panel's layout.
            Dimension d = new java.awt.Dimension (width, textHeight);
            commentText.setMinimumSize (d);
            commentText.setPreferredSize (d);
            commentText.setFocusable (false);
            commentText.setLineWrap(true);
            commentText.setAlignmentY (Component.TOP_ALIGNMENT);
            commentText.setText (Utilities.getString ("PREVIEW_NO_FILE"));
            commentText.setAlignmentX (Component.LEFT_ALIGNMENT);
            commentText.setEditable (false);
            commentText.setRequestFocusEnabled (false);
            commentText.setBackground (bkColor);
            commentText.setFont(new java.awt.Font("Sans-serif", 0, 10));
        }
        return commentText;
    }

    private javax.swing.JComboBox getCharsetCombo ()
    {
        if (charsetCombo == null)
        {
            charsetCombo = new javax.swing.JComboBox();
            ArrayList<String> sets = GuiUtil.getCharsets ();
            charsetCombo.addItem (Utilities.getString ("PREVIEW_AUTOCHARSET"));
            for (int ct = 0; ct < sets.size (); ct++)
            {
                charsetCombo.addItem (sets.get (ct));
            }
            // The first selection change creates the combo, then each later change triggers
            // updatePreview; a JComboBox fires an ItemEvent for both the deselected and the
            // selected item, so the preview is rebuilt twice per change.
            charsetCombo.addItemListener (new java.awt.event.ItemListener ()
            {
                public void itemStateChanged (java.awt.event.ItemEvent e)
                {
                    updatePreview ();
                }
            });
            charsetCombo.setFont(new java.awt.Font("Sans-serif", 0, 10));
        }
        return charsetCombo;
    }

    /**
     * vals fills the pattern's numbered placeholders; previewData puts the file name at 0 and, on
     * a read error, the exception text at 1.
     */
    void setFormattedMessageText (String msg, Object[] vals)
    {
        getCommentText ().setText (java.text.MessageFormat.format (msg, vals));
    }

    /** Update all, even selected file etc
     */
    public void updatePreview ()
    {
        previewData (chooser.getSelectedFile ());
        repaint ();
    }

    /** Preview some data found in file
     * @param f target file
     */
    public void previewData (File f)
    {
        // Starts from the "no file" state, which is also what a null file leaves on screen.
        clearSelection ();
        if (f == null)
            return;
        Object[] msgTmp = new Object[2];
        msgTmp[0] = f.getName ();
        if (f == null || !f.exists ())
        {
            setFormattedMessageText (Utilities.getString ("PREVIEW_NO_EXISTS"), msgTmp);
            return;
        }
        if (f.isDirectory ())
        {
            setFormattedMessageText (Utilities.getString ("PREVIEW_IS_DIRECTORY"), msgTmp);
            return;
        }
        if (FileOperations.isLinkType (f))
        {
            setFormattedMessageText (Utilities.getString ("PREVIEW_IS_LINK"), msgTmp);
            return;
        }
        // Shown while the file is read.
        setFormattedMessageText (Utilities.getString ("PREVIEW_READING_PREVIEW"), msgTmp);
        FileInputStream fins = null;
        try
        {
            // Set before reading; null leaves charset detection to the reader.
            preGen.setDefaultCharset (getCharset ());
            fins = new FileInputStream (f);
            // The file type tells the reader which format to parse.
            preGen.readStream (fins, SGFFile.getFileType (f));
        }
        catch (Exception e)
        {
            msgTmp[1] = e.toString ();
            setFormattedMessageText (Utilities.getString ("PREVIEW_READING_ERROR"), msgTmp);
            SGFUtil.logInfo ("Preview exception");
        }
        finally
        {
            // The stream is closed in finally; an IOException from close is ignored.
            if (fins!=null)
            {
                try
                {
                    fins.close ();
                }
                catch (IOException e)
                {}
            }
        }
        String txt = preGen.previewText ();
        // A null preview text is shown as empty; the tooltip repeats it, HTML-encoded.
        if (txt == null)
        {
            txt = "";
        }
        getCommentText ().setText (txt);
        setToolTipText ("<html>"+GuiUtil.encodeHTMLString (txt, true, true));
        // Uses the default typography's board color so the thumbnail matches the board settings.
        Color color = TypographyCollection.getDefault ()
                .getBoardAreaSettings ().getBoardColor ();
        // Requests a 138 by 138 image; a null result leaves no icon.
        java.awt.Image preImage = preGen.previewImage (previewBoardSize,
                color, iconHeight, iconHeight, false, true);
        if (preImage != null)
        {
            getBoardIcon ().setIcon (new javax.swing.ImageIcon (preImage));
        }
        else
        {
            getBoardIcon ().setIcon (null);
        }
    }

    public void setChooser (javax.swing.JFileChooser newValue)
    {
        // Moves the listener from the old chooser to the new one; passing the current chooser
        // again does nothing.
        if (chooser != newValue)
        {
            if (chooser != null)
                chooser.removePropertyChangeListener (this);
            chooser = newValue;
            if (chooser != null)
                chooser.addPropertyChangeListener (this);
        }
    }

}
