/*
 * Shared static helpers for the Swing windows: version and configuration-file constants, a lazily
 * created per-user configuration directory, cached window icons, window placement and restore,
 * parent-chain lookups, a blocking background runner, a charset list and HTML escaping. The
 * directory and the icons are built on first use inside synchronized methods, so each is made once
 * and then reused. executeBlocking needs its steps in a fixed order: it blocks input through the
 * glass pane, runs the task on a new thread, and then returns to the event thread for the task's
 * post step and to unblock the pane.
 */
package alromex.gui;

import alromex.gui.util.MonitoredExecution;
import alromex.gui.util.PostExecution;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.ProgressMonitor;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.alromex.sgf.SGFUtil;

public class GuiUtil
{
	// production, beta
	private static final String production = "";
	private static final String beta = " Beta ";
	private static final String dev = " Development Version ";

	public static final String name = "AlroMex 2";

	// Integer values only
	public static final String fileVersionMinor = "5";
	/**
	 * Joins the fixed major part, the minor number above and the status suffix into the string
	 * that getVersion returns.
	 */
	private static final String version = "3.0." + fileVersionMinor + production;

	public static final String fileVersion = "30";

	public static final String swStatus = production;

	/**
	 * An instance kept only so static code has a Class to load classpath resources from.
	 */
	private static GuiUtil util = new GuiUtil();
	public static String getVersion()
		{ return version; }

	// Fallback may not be implemented by everything
	public static String getConfigurationFallback()
		{ return configurationFallback; }
		
	public static String getConfigurationFile()
	{
		return configurationFile;
	}
	
	/**
	 * Pixel sizes of the icon images, largest first; loadImages builds one file name per entry in
	 * this order, so the first entry decides which image Frame.setIconImage gets.
	 */
	private static final int[] iconSizes = { 128, 48, 32 };
	private static java.util.List<Image> alromexIcons = null;
	private static java.util.List<Image> searchIcons = null;
	private static java.util.List<Image> sgfIcons = null;
	private static ImageIcon sgfIconSmall = null;

	// do not change filename
	private static final String configurationFile = "alromex30.cfg";
	private static final String configurationFallback = null;
	private static final String configurationDir = ".alromex";
	private static File confDir = null;

	/** synchronous */
	public static synchronized File getConfDir()
	{
		// Built from the user.home system property on the first call and cached. The method is
		// synchronized so that two first calls create only one File. mkdir does nothing when the
		// directory already exists.
		if (confDir == null)
		{
			String home = System.getProperty("user.home");
			confDir = new File(home, configurationDir);
			confDir.mkdir();
		}
		return confDir;
	}

	/**
	 * Adds one image per entry of iconSizes to the given list, in the same order, and also returns
	 * the ImageIcons; title becomes each icon's description.
	 */
	private static ImageIcon[] loadImages(
		java.util.List<Image> images, String baseName, String title)
	{
		Class cls = util.getClass();
		ImageIcon[] icons = new ImageIcon[iconSizes.length];
		for (int i=0; i<iconSizes.length; i++)
		{
			// Loads, for example, "/alromex/alromex128.png". The first entry of iconSizes becomes
			// the single Frame icon.
			icons[i] = new ImageIcon(cls.getResource("/alromex/" +
					baseName + iconSizes[i] + ".png"), title);
			images.add(icons[i].getImage());
		}
		return icons;
	}

	private static void setIcon15(
		Window w, java.util.List<Image> icons)
	{
		if (w == null) return;
		
		// A Frame gets a single image first, so it still has an icon when the multi-image call
		// below is unavailable.
		if (w instanceof Frame)
			((Frame)w).setIconImage(icons.get(0));
		try
		{
			// The method is looked up by reflection, so setIconImages(List) is called only when
			// the runtime's window class has it. Any failure, including a missing method, is
			// logged and the single icon stays.
			Method method = w.getClass().getMethod(
				"setIconImages", new Class[] { java.util.List.class });
			method.invoke(w, new Object[] { icons });
		}
		catch (Exception e)
		{
			// not ready
			SGFUtil.printLog("setIconImages no available.");
		}
	}

	public static synchronized void setAlromexIcon(Window w)
	{
		// multi-image
		if (alromexIcons == null)
		{
			// The list is filled once and then reused for every window; because the method is
			// synchronized, two first calls cannot load it twice.
			alromexIcons = new ArrayList<Image>();
			loadImages(alromexIcons, "alromex", "AlroMex");
		}
		setIcon15(w, alromexIcons);
	}

	public static synchronized void setSearchIcon(Window w)
	{
		// multi-image
		if (searchIcons == null)
		{
			searchIcons = new ArrayList<Image>();
			loadImages(searchIcons, "search", "AlroMex Search");
		}
		setIcon15(w, searchIcons);
	}

	public static synchronized ImageIcon getSGfIconSmall()
	{
		if (sgfIconSmall == null)
		{
			Class cls = util.getClass();
			sgfIconSmall = new ImageIcon(cls.getResource("/alromex/sgf16.png"), "SGF file");
		}
		return sgfIconSmall;
	}

	public static void restoreFrame(Frame f)
	{
		if (f.isVisible())
			f.toFront();
		else
			f.setVisible(true);
		// Clearing only the ICONIFIED bit leaves the other state bits as they were, so a frame
		// that was maximized comes back maximized.
		if ((f.getState() & Frame.ICONIFIED) != 0)
			f.setState(f.getState() & ~Frame.ICONIFIED);
	}

	/**
	 * Sizes a window that is not yet shown to its preferred size, trims any dimension larger than
	 * the screen, and centres it on parent. For example, a packed 900x1200 dialog on a 1280x1024
	 * screen becomes 900x1024.
	 */
	public static void adjustWindowPosition(
		Component parent, Window child)
	{
		// Only when no position was set
		if (child.isVisible())
			return;

		child.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = child.getSize();
		boolean adjSize = false;

		// Resize to fit
		if (size.height > screenSize.height)
			{ size.height = screenSize.height; adjSize = true; }
		if (size.width > screenSize.width)
			{ size.width = screenSize.width; adjSize = true; }
		if (adjSize)
			child.setSize(size);
		child.setLocationRelativeTo(parent);
	}


	/**
	 * Removes the whole content, then inserts txt at offset zero with no attributes;
	 * BadLocationException is ignored because both offsets come from the document's own length.
	 */
	public static void replaceDocumentText(Document doc, String txt)
	{
		int len = doc.getLength();
		try
		{
			if (len > 0)
				doc.remove(0, len);
			doc.insertString(0, txt, null);
		}
		catch (BadLocationException e) {}
	}

	/**
	 * Walks up the parent chain starting at comp itself and returns the first root pane container,
	 * or null when there is none or comp is null.
	 */
	public static RootPaneContainer getRootPaneContainer(Component comp)
	{
		while (comp != null)
		{
			if (comp instanceof RootPaneContainer)
				return (RootPaneContainer)comp;
			comp = comp.getParent();
		}
		return null;
	}

	public static Window getWindow(Component comp)
	{
		while (comp != null)
		{
			if (comp instanceof Window)
				return (Window)comp;
			comp = comp.getParent();
		}
		return null;
	}

	/**
	 * Returns null when there is no enclosing window or it is not a JDialog.
	 */
	public static JDialog getDialog(Component comp)
	{
		Window w = getWindow(comp);
		if (w instanceof JDialog) return (JDialog)w;
		return null;
	}

	// execute task only
	private static KeyListener eatKeys = null;
	private static MouseListener disabledMouse = null;
	/**
	 * Starts task on a new thread and returns at once. While the task runs, the glass pane of
	 * comp's root pane container shows a wait cursor and holds listeners and focus, so clicks and
	 * keys do not reach the components beneath it. A null comp skips the blocking.
	 */
	public static void executeBlocking(Component comp, Runnable task)
	{
		final Component glass =
			comp != null ? getRootPaneContainer(comp).getGlassPane() : null;
		if (glass != null)
		{
			if (eatKeys == null)
				eatKeys = new KeyListener() {
					public void keyTyped(KeyEvent e) {}
					public void keyPressed(KeyEvent e) {}
					public void keyReleased(KeyEvent e) {} };

			if (disabledMouse == null)
				disabledMouse = new MouseListener() {
					public void mouseClicked(MouseEvent e) {}
					public void mousePressed(MouseEvent e) {}
					public void mouseReleased(MouseEvent e) {}
					public void mouseEntered(MouseEvent e) {}
					public void mouseExited(MouseEvent e) {} };
			glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			glass.addKeyListener(eatKeys);
			glass.addMouseListener(disabledMouse);
			glass.setVisible(true);
			glass.requestFocus();
		}

		final MonitoredExecution mon;
		// A MonitoredExecution is reset and its progress monitor created here, on the caller's
		// thread, before the worker starts.
		if (task instanceof MonitoredExecution)
		{
			mon = (MonitoredExecution)task;
			mon.clear();
			mon.createMonitor(comp);
		}
		else
			mon = null;

		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					task.run();
				}
				catch (ThreadDeath err)
				{
					// ThreadDeath is what a thread stopped through Thread.stop throws, so it is
					// logged as an interruption rather than a failure.
					SGFUtil.logInfo("User interrupted.");
				}
				catch (Throwable err)
				{
					SGFUtil.logWarning("executeBlocking run exception", err);
				}
				finally
				{
					if (mon != null)
					{
						ProgressMonitor pmon = mon.getMonitor();
						if (pmon != null)
							pmon.close();
					}
					// The post step and the unblocking both touch Swing components, so they are
					// posted to the event dispatch thread. runAfter runs first, which keeps input
					// blocked until it finishes.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								if (task instanceof PostExecution)
								{
									PostExecution postTask = (PostExecution)task;
									postTask.runAfter();
								}
							}
							catch (Throwable err)
							{
								SGFUtil.logWarning("executeBlocking runAfter exception", err);
							}
							finally
							{
								// Remove after assigned (may throw exception)
								if (glass != null)
								{
									glass.setCursor(null);
									glass.setVisible(false);
									glass.removeKeyListener(eatKeys);
									glass.removeMouseListener(disabledMouse);
									eatKeys = null;
									disabledMouse = null;
								}
							}
						}
					});
				}
			}
		};
		thread.start();
	}

	/**
	 * Returns the preferred encodings this runtime supports, in the listed order, followed by all
	 * other available charset names in sorted order, minus the preferred ones.
	 */
	public static ArrayList<String> getCharsets()
	{
		ArrayList<String> all = new ArrayList<String>();
		// UNICODE, UTF-8, SJIS, EUC-JP, EUC-KR, GB18030
		all.add("ISO8859-1");
		all.add("UTF-8");
		all.add("SJIS");
		all.add("EUC-JP");
		all.add("EUC-KR");
		all.add("GB18030");
		for (Iterator iter = all.iterator(); iter.hasNext(); )
		{
			// Not available - remove
			String c = (String)iter.next();
			if (!Charset.isSupported(c))
				iter.remove();
		}

		SortedMap<String,Charset> map = Charset.availableCharsets();
		Set<String> keys = new TreeSet<String>(map.keySet());
		keys.removeAll(all);
		all.addAll(keys);
		return all;
	}


	/**
	 * With escapeAll false, only '&' is escaped and newlines stay as they are.
	 */
	public static String encodeHTMLString(
		String txt, boolean escapeAll)
	{
		return encodeHTMLString(txt, escapeAll, false);
	}

	// Maximum 1 new-line for 1 break
	public static String encodeHTMLString(
		String txt, boolean escapeAll, boolean parag)
	{
		// not covering all special html chars (like &nbsp; &diam; &lsqb;)
		int lineLength = 0;
		// The buffer is created only at the first character that needs escaping, with the earlier
		// text copied in; when nothing needs escaping, the original string is returned unchanged.
		StringBuffer sb = null;
		for (int i=0; i<txt.length(); i++)
		{
			char ch = txt.charAt(i);
			++lineLength;
			if (ch == '&' || (escapeAll &&
					(ch == '<' || ch == '>' || ch == '\n')))
			{
				if (sb == null)
				{
					sb = new StringBuffer(txt.length() + 20);
					if (i > 0)
						sb.append(txt.substring(0, i));
				}
				switch (ch)
				{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;"); break;
				case '>':
					sb.append("&gt;"); break;
				case '\n':
					// lineLength counts characters since the last break, newline included, so a
					// value of 1 means this newline directly follows another newline or starts the
					// text, and it becomes a space. For "a\n\nb", the first newline gives " <br/>"
					// and the second gives " ", yielding "a <br/> b".
					if (lineLength <= 1)
						sb.append(" ");
					else
						sb.append(parag ? " <p>" : " <br/>");
					lineLength = 0;
					break;
				}
			}
			else
			{
				if (sb != null)
					sb.append(ch);
			}
		}
		if (sb != null)
			txt = sb.toString();
		return txt;
	}

	/**
	 * Full escaping with <br/> for breaks; the paragraph form below uses <p>.
	 */
	public static String encodeHTMLString(String txt)
		{ return encodeHTMLString(txt, true, false); }
	public static String encodeHTMLStringParagraph(String txt)
		{ return encodeHTMLString(txt, true, true); }
}
