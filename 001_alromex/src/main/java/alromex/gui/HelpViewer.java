/*
 * Loads JavaHelp content on demand and shows a help topic, through one shared viewer. Components
 * can be registered with a help ID and a host; when the viewer receives an action from one of
 * them, it looks up both and calls showHelp. showHelp hands loading to GuiUtil.executeBlocking, so
 * the help set is read on a worker thread while the host's window is blocked, and the help window
 * opens afterward on the event thread, attached to the host's window.
 */
package alromex.gui;

import alromex.gui.util.PostExecution;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;

import net.alromex.sgf.SGFUtil;

public class HelpViewer implements ActionListener
{
	private static HelpViewer viewer = null;
	private HelpSet helpSet = null;
	private HelpBroker helpBroker = null;
	private ActionListener helpFromSource;
	private HashMap <Component, String> pendingCompHelpID;
	/**
	 * Maps each registered component to the host given with it; filled and emptied together with
	 * pendingCompHelpID.
	 */
	private HashMap <Component, Component> CompWindow;

	protected HelpViewer()
	{}

	public static HelpViewer getHelpViewer()
	{
		if (viewer == null)
			viewer = new HelpViewer();
		return viewer;
	}

	public boolean isHelpLoaded()
		{ return helpSet != null; }

	/**
	 * Returns true at once after a successful load, so the help set is read only once. It is found
	 * by name through this class's class loader, and the broker and the source-based display
	 * listener are built from it.
	 */
	public boolean loadHelp()
	{
		if (isHelpLoaded())
			return true;
		try
		{
			//creating the helpSet from url
			URL hsURL = HelpSet.findHelpSet(
				getClass().getClassLoader(), "AlroMex");
			if (hsURL == null)
			{
				SGFUtil.printLog("AlroMex help URL not found.");
				return false;
			}
			//create a new helpset
			helpSet = new HelpSet(null, hsURL);

			// The merged helpset
			URL sgfURL = HelpSet.findHelpSet(
				getClass().getClassLoader(), "sgf4");
			// The sgf4 help set is optional. When it is missing, only the AlroMex help is shown.
			if (sgfURL != null)
				helpSet.add(new HelpSet(null, sgfURL));
			else
				SGFUtil.printLog("SGF4 help not found.");

			//create HelpBroker on the fly!!
			if (helpSet != null)
				helpBroker = helpSet.createHelpBroker();
			if (helpBroker != null)
				helpFromSource = new CSH.DisplayHelpFromSource(helpBroker);

		}
		catch (NoClassDefFoundError ee)
		{
			// An absent JavaHelp library surfaces as this error rather than an exception, so it is
			// caught separately and reported as help not found.
			SGFUtil.printLog("AlroMex help not found:\n" + ee);
			return false;
		}
		catch (Exception ee)
		{
			SGFUtil.printLog("AlroMex help configuration failure:\n" + ee);
			return false;
		}
		return isHelpLoaded();
	}


	public void addHelpIDString(Component host, Component comp, String helpID)
	{
		// Both maps are created together, so CompWindow exists whenever pendingCompHelpID does.
		if (pendingCompHelpID == null)
		{
			pendingCompHelpID = new HashMap<Component, String>();
			CompWindow = new HashMap<Component, Component>();
		}
		pendingCompHelpID.put(comp, helpID);
		CompWindow.put(comp, host);
	}


	public void removeHelpIDString(Component comp)
	{
		if (pendingCompHelpID != null)
			pendingCompHelpID.remove(comp);
		if (CompWindow != null)
			CompWindow.remove(comp);
	}

private Window getWindow(Component comp)
{
	while (comp != null)
	{
		if (comp instanceof Window)
			return (Window)comp;
		comp = comp.getParent();
	}
	return null;
}

	public void showHelp(
		final Component host, final Component comp, final String id)
	{
		// do the loading in a separate thread
		GuiUtil.executeBlocking(host, new PostExecution()
			{
				// Set on the worker thread in run and read in runAfter, on the event thread, after
				// the task has ended.
				boolean loadOk = false;
				public void run()
				{
					if (loadHelp())
						loadOk = true;
				}
				// placed in runnable
				public void runAfter()
				{
					if (loadOk)
					{
						final Window w = getWindow(host);
						if (w != null)
						{
							// The broker is hidden before its activation window changes and shown
							// again below, so the help opens against the host's window.
							helpBroker.setDisplayed(false);
							DefaultHelpBroker db = (DefaultHelpBroker)helpBroker;
							db.setActivationWindow(w);
						}

						helpBroker.setCurrentID(id);
						helpBroker.setDisplayed(true);
					}
				}
			});
	}

	/**
	 * comp serves as both the host whose window is blocked and the component asking for help.
	 */
	public void showHelp(Component comp, String id)
	{
		showHelp(comp, comp, id);
	}

	//listening to all help related action events
	public void actionPerformed(ActionEvent evt)
	{
		if (pendingCompHelpID != null)
		{
		    //evt.getSource() return Component that fired the action
			Component comp = (Component)evt.getSource();
			Object src = evt.getSource();
			// The event source is the key into both maps, giving the host and help ID registered
			// for it.
			showHelp(CompWindow.get(src), comp,
				pendingCompHelpID.get(src).toString());
		}
	}

	/** Main method so we can use stand-alone for testing
         */
	public static void main(String[] args)
	{
		//Start HelpViewer, show help
		new HelpViewer().showHelp(null, null, "alromex.top");
	}
}
