package alromex.gui.editor;

import alromex.gui.GameView;

import net.alromex.sgf.Node;

/** methods of content panels dependent on current state
e.g. currently selected node of game tree.
 */
public interface BaseDialogContext {


	/** set new Go game view or node.
	* @param view game view with root node and subtree
	* @param n node in this view
	*/
	public void setContext(GameView view, Node n);
 
}
