/*
 * A Swing TreeModel over game Locations that also receives game and game-tree change events, maps
 * locations to tree paths, and lists the extra locations shown alongside a node.
 */
package alromex.gui.tree;

import java.util.ArrayList;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameTreeChangeEvent;
import net.alromex.sgf.Location;

public interface GameTreeModel extends TreeModel {


	void gameTreeModified(GameTreeChangeEvent event);

	void gameModified(GameChangeEvent event);

	TreePath getPath(Location loc);

	Location[] getPathToRoot(Location node);

	ArrayList<Location> getPresented(Location loc);

	void nodesChanged(Location location);

	Location getRootLocation();

}
