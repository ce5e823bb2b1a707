package alromex.gui.browse;

import alromex.gui.FrameManager;
import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.preview.PreviewCellRenderer;
import alromex.gui.view.FormattedProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.WeakHashMap;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.OverlayLayout;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameTreeChangeEvent;
import net.alromex.sgf.GameTreeChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.util.GamePosition;
import net.alromex.sgf.util.SimplePosition;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;
import net.alromex.util.WeakListener;
import net.alromex.util.WeakPropertyChangeListener;

public class GameColumnModel extends AbstractListModel implements ColumnModel
{
	/** game */
	private Game game;
	
	/** game position to support to control GUI changes */
	protected GamePosition gamePos;
	
	/** the variation within the game assigned to this column */
	protected Variation var;
	
	/**
	 * hash map for column models for each of the variations, used to save
	 * on recalculation of a variations.
	 * <p>
	 * Weak reference avoids lots of problems with a model not being used
	 */
	WeakHashMap<Variation,GameColumnModel> childCache
		= new WeakHashMap<Variation,GameColumnModel>();
	
	/** the state that defines our content */
	Content current = new Content();
	
	/** content of the column, used to re-calculate the list of childs */
	class Content
	{
		boolean sibling;
		Node focus;
		protected ArrayList<Object> childs = new ArrayList<Object>();
		protected ValueInfo gameInfo;
		protected int defaultIndex = -1;
		
		void init(Variation v, Node f)
		{
			focus = f;
			var = v;
			// Rebuilds the whole list; used again when the game, tree or variation style changes.
			init();
		}
		
		void init()
		{
			// variation style 1 lists comments after the variations
			sibling = getGame().getVariationStyle()==1;
			int[] normLen = new int[]{30};
			int[] focusLen = new int[]{3,10,30};
			childs.clear();
			Variation v = var;
			// split the variation at the focus node and at nodes with
			// variations, each part is combined into diagrams
			int sNode = 0;
			int fpos = -1;
			if (focus != null)
				fpos = v.getIndex(focus);
			for (int ct=0; ct<v.getChildCount(); ct++)
			{
				Node n = v.getNodeAt(ct);
				// A node that has variations starts a new run, so its variations are listed right
				// after the diagram that ends before it.
				boolean breakNode =
					ct==fpos || n.getChildCount() > 0;
				if (breakNode)
				{
					// The run starting at the focus node uses growing lengths, 3 then 10 then 30
					// nodes, so the focus gets a small diagram of its own.
					addDiagram(v,sNode==fpos?focusLen:normLen,
							sNode,ct,sNode==fpos);
					sNode = ct;
				}
			}
			// add the remaining set of nodes w/o breaks
			addDiagram(v,sNode==fpos?focusLen:normLen,sNode,
					+v.getChildCount(),sNode==fpos);
		}
		
		void addDiagram(Variation v, int[] lens, int startPos, int endPos,
				boolean focus)
		{
			int lenPos = 0;
			int len = lens[lenPos];
			// Example with lens 3,10,30 on nodes 0..20: diagrams cover 0-2, 3-12 and 13-20.
			for (int ct=startPos; ct<endPos; ct+=len)
			{
				// after the first diagram move on to the next length
				if (ct>startPos && lenPos+1<lens.length)
					len = lens[++lenPos];
				int eNode = Math.min(ct+len,endPos);
				childs.add(new DiagramDef(
						v.getNodeAt(ct),
						v.getNodeAt(eNode-1)));
				// Only the first diagram of the focus run becomes the default selection.
				if (focus)
				{
					defaultIndex = childs.size()-1;
					focus = false;
				}
				// create the list properties and variations
				for (int cn=ct; cn<eNode; cn++)
				{
					Node n = v.getNodeAt(cn);
					ValueComment vc = n.getValueComment();
					// Style 1 lists a commented node after its variations, other styles before
					// them.
					if (!sibling && vc != null && vc.getComment() != null)
						childs.add(n);
					for (int cc=0; cc<n.getChildCount(); cc++)
					{
						childs.add(n.getVariationAt(cc));
					}
					if (sibling && vc != null
							&& vc.getComment() != null)
						childs.add(n);
				}
			}
		}
	}
	
	protected void gameChanged()
	{
		current.init();
		// tree is changed, regenerate the list
		fireContentsChanged(this,0,current.childs.size());
	}
	
	/** Tree change listener to change changes related to the content for
	 * this column
	 */
	static class TreeChangeListener
		extends WeakListener<GameColumnModel>
		implements GameTreeChangeListener
	{
		public TreeChangeListener(GameColumnModel cm, Game g)
		{
			super(cm,GameTreeChangeListener.class, g);
		}
		
		public void gameTreeModified(GameTreeChangeEvent evt)
		{
			GameColumnModel cm = getTarget();
			if (cm != null)
			{
				Location p = evt.getParent();
				// Only changes to this variation or to its direct children rebuild the list.
				if (p != null && (p == cm.var || p.getParent() == cm.var))
					cm.gameChanged();
			}
		}
	}

	/** Game change listener to change changes related to the content for
	 * this column
	 */
	static class ChangeListener
		extends WeakListener<GameColumnModel>
		implements GameChangeListener
	{
		public ChangeListener(GameColumnModel cm, Game g)
		{
			super(cm,GameChangeListener.class,g);
		}
		
		public void gameModified(GameChangeEvent evt)
		{
			GameColumnModel cm = getTarget();
			if (cm != null)
			{
				HashSet<Location> mod = evt.getModifiedLocation();
				if (mod != null)
				{
					for (Location loc : mod)
						if (loc == cm.var || loc.getParent() == cm.var)
							cm.gameChanged();
				}
			}
		}
	}

	/** Definition for generation of a diagram */
	class DiagramDef implements DiagramSource
	{
		Node start;
		Node end;
		
		DiagramDef(Node n, Node nn)
		{
			start = n;
			end = nn;
		}

		public Diagram getDiagram()
		{
			return GameView.neutral.getBrowseDiagram(getGame(),start,end);
		}

		public BoardArea getSelected()
		{
			// normal diagram, nothing ever selected
			return null;
		}
		
		Node getStart()
		{
			return start;
		}

		public String getTitle()
		{
			return null;
		}
	}

	/**
	 * Constructor
	 *
	 * @param g game tree model
	 * @param v variation model
	 */
	public GameColumnModel(Game g, Variation v)
	{
		setGame(g);
		current.init(v, null);
	}

	/**
	 * Constructor, with a model for the focus
	 * 
	 * @param g game tree model
	 * @param v variation model
	 * @param focus node to focus on
	 */
	public GameColumnModel(Game g, Variation v, Node focus)
	{
		setGame(g);
		current.init(v, focus);
	}

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize()
    {
        return current.childs.size();
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int index)
    {
        return current.childs.get(index);
    }

	public boolean isChildLeaf(int index)
	{
		Object obj = current.childs.get(index);
		return !(obj instanceof Variation);
	}
	
	public ColumnModel getChildModel(int index)
	{
		Object obj = current.childs.get(index);
		if (obj instanceof Variation)
		{
			Variation v = (Variation)obj;
			// Cached per variation so reselecting returns the same model, which BrowsePanel uses
			// to keep its columns; weak keys drop models for removed variations.
			GameColumnModel gcm = childCache.get(v);
			if (gcm == null)
			{
				gcm = new GameColumnModel(getGame(),v);
				// Children share this column's game position so their double clicks open frames
				// too.
				gcm.setGamePos(getGamePos());
				childCache.put(v, gcm);
			}
			return gcm;
		}
		return null;
	}

	/** Access the game for this column
	 * @return game 
	 */
	public Game getGame()
	{
		return game;
	}

	/** Set the game used to detail this column
	 * 
	 * @param g new game for this column
	 */
	public void setGame(Game g)
	{
		game = g;
		// Listeners are wrapped weakly so the game does not keep this model alive; listeners from
		// an earlier game stay registered on it.
		if (game != null)
		{
			game.addGameChangeListener(new ChangeListener(this,g));
			game.addGameTreeChangeListener(new TreeChangeListener(this,g));
			game.addPropertyChangeListener(
					new WeakPropertyChangeListener(new PropertyChangeListener(){
						public void propertyChange(PropertyChangeEvent evt)
						{
							// changes in style require regeneration of list
							if (evt.getPropertyName().equals("variationStyle"))
								gameChanged();
						}
			}, g));
		}
	}
	
	public int getDefaultSelectionIndex()
	{
		return current.defaultIndex;
	}
	
	public void doubleClick(int index)
	{
		Object d = current.childs.get(index);
		Node n = null;
		// find the node that needs to be examined or edited, this is
		// either the node, or the start node.
		if (d instanceof Node)
			n = (Node)d;
		else if (d instanceof DiagramDef)
		{
			DiagramDef dia = (DiagramDef)d;
			n = dia.getStart();
		}
		// Without a game position double clicks do nothing; elements that are variations give no
		// node.
		if (gamePos != null && n != null)
		{
			SimplePosition pos = new SimplePosition(gamePos,n);
			FrameManager.getFrameManager().openGamePositionFrame(pos);
		}
	}
	
	public String getToolTip(int index)
	{
		// no tool tips for this model
		return null;
	}
	
	public BrowseCellRenderer getRenderer()
	{
		PreviewCellRenderer r = new PreviewCellRenderer(getGame());
		// Assumes the first element is a diagram; an empty variation gives no element 0 and the
		// call throws.
		r.setFixedSizeModel((DiagramSource)getElementAt(0));
		return r;
	}
	
	public JComponent getHeader(JList list)
	{
		FormattedProperty fp = new FormattedProperty(current.gameInfo,false);
		JTextArea area = new JTextArea(fp.formattedString());
		area.setLineWrap(true);
		area.setEditable(false);
		area.setFont(list.getFont());
		area.setAlignmentX(1f);
		area.setAlignmentY(1f);
		FormattedProperty html
			= new FormattedProperty(current.gameInfo,true);
		area.setToolTipText("<html>"+html.htmlString());
		JButton open = new JButton();
		open.setText(Utilities.getString("alromex/text/GuiText",
				"DIALOG_OPEN"));
		open.setAlignmentX(1f);
		open.setAlignmentY(1f);
		open.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						FrameManager.getFrameManager().openGamePositionFrame(
								gamePos);
					}
				}
		);
		JPanel cont = new JPanel();
		cont.setLayout(new OverlayLayout(cont));
		cont.add(open);
		cont.add(area);
		return cont;
	}
	
	/**
	 * Access the current game information property
	 *
	 * @return game information property
	 */
	public ValueInfo getGameInfo()
	{
		return current.gameInfo;
	}

	/**
	 * Set the game information property to use for this display
	 *
	 * @param gameInfo new value
	 */
	public void setGameInfo(ValueInfo gameInfo)
	{
		current.gameInfo = gameInfo;
	}

	/**
	 * Get the game position used to support GUI links
	 *
	 * @return position
	 */
	public GamePosition getGamePos()
	{
		return gamePos;
	}

	/**
	 * Set the game position used to support any GUI links
	 *
	 * @param gamePos new game position
	 */
	public void setGamePos(GamePosition gamePos)
	{
		this.gamePos = gamePos;
	}
}
