/*
 * Turns each GamePosition into one line of text, which the default list renderer then draws. The
 * line is the file name, prefixed by a similarity percentage when the entry is a search match, and
 * suffixed by a one-based game number after the first game in a file. Values that are not
 * positions pass through unchanged.
 */
package alromex.gui.database;

import alromex.gui.browse.BrowseCellRenderer;
import alromex.gui.util.DefaultListCellRendererOptimized;

import java.awt.Component;

import javax.swing.JList;

import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GamePosition;

/**
 * Renderer for game names.
 */
public class GamelistRenderer
        extends DefaultListCellRendererOptimized
        implements BrowseCellRenderer
{
    @Override
    public void setParentComponent(Component c) {
    }

    @Override
    public void configureList(JList list) {
        // A fixed 150-pixel width and a height of one font line let JList skip measuring each
        // cell.
        list.setFixedCellWidth(150);
        list.setFixedCellHeight(getFontMetrics(getFont()).getHeight());
    }
    
    private int scaleDiff(int diff) {
        // Maps a match difference to a percentage by exponential decay: a diff of 0 gives 100, a
        // diff of 139 gives round(100*e^-0.695) = round(49.9) = 50, and larger diffs approach 0.
        return (int)Math.round(100*Math.exp(-0.005*diff));
    }
    
    @Override
    public Component getListCellRendererComponent(
        JList list,
        @SuppressWarnings("hiding") Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus)
    {
        if (value instanceof GamePosition) {
            GamePosition gpos=(GamePosition)value;
            StringBuilder res=new StringBuilder();
            GameData data=gpos.getGameData();
            String name=data.getFileName();
            if (name == null) {
                res.append("<unable to get filename>");
            } else {
                if (gpos instanceof SearchMatchPosition) {
                    SearchMatchPosition spos=(SearchMatchPosition)gpos;
                    res.append(scaleDiff(spos.getDiff())).append("% ");
                }
                res.append(name);
                // Game numbers are zero-based, so the first game gets no suffix and index 2 shows
                // "(3)".
                if (data.getGameNro() > 0) {
                    res.append("(").append(data.getGameNro()+1).append(")");
                }
            }
            // The value is swapped for the built string so the superclass renders plain text.
            value=res.toString();
        }
        Component retValue=super.getListCellRendererComponent(
                list,
                value,
                index,
                isSelected,
                cellHasFocus);
        return retValue;
    }
}
