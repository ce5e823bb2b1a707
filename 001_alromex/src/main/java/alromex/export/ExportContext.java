/*
 * Provides the base for output contexts that render an export through a media context and name the
 * extra media files it writes. print first takes the output directory, relative path and base name
 * from the job, then draws the page into the media context's Graphics2D through the subclass's
 * print. getMediaOutputStream depends on that setup: it builds a unique, filesystem-friendly file
 * name per job, opens it in the output directory and records the path that the written document
 * should refer to.
 */
package alromex.export;

import alromex.gui.print.ExportJob;
import alromex.gui.view.BoardMetrics;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

import net.alromex.export.ExportContent;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.util.CodepointArray;

public abstract class ExportContext extends ExportContent<BoardMetrics> {
	private String baseName;
	private File relPath;
	private File dir;
	private String lastRelative;
	private String contextName;

	/**
	 * File names handed out since the last configOutname; used to keep names unique within one
	 * job.
	 */
	private final HashSet<String> usedNames = new HashSet<>();
	private static final String unsafe = ".;:/*?|%$& \\'\"";

	public abstract ExportGeneration getGeneration();

	public abstract int getPageCount(PageFormat pageFormat);

	public int print(ExportJob job, MediaContext mc, PageFormat pageFormat, 
			final int pnro) throws PrinterException {			
		configOutname(job);
		return printPage(job, mc, pageFormat, pnro);
	}

	public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat, 
			final int pnro) throws PrinterException {
		return print(mc.getGraphics2D(), pageFormat, pnro);
	}

	public abstract int print(Graphics graphics,
			PageFormat pageFormat, int pnro) throws PrinterException;

	public void setContextName(String cname) {
		contextName = cname;
	}

	/**
	 * Takes the output directory, relative media path and base name from the job's files.
	 */
	public void configOutname(ExportJob job) {
		File file = job.getCommentFile();
		File gr = job.getGraphicFile();
		// The relative path is taken between the graphics and comment directories, so the written
		// document can reach media files from its own location.
		relPath = SGFUtil.getRelativePath(gr.getParentFile(), file.getParentFile());
		dir = gr.getParentFile();
		baseName = SGFUtil.removeExtension(gr.getName());
		clearNumbering();
		usedNames.clear();
	}

	/**
	 * Works per code point, replacing the listed punctuation, space, DEL and control characters
	 * with an underscore; for example "a b/c" becomes "a_b_c".
	 */
	protected String getSafeName(String n) {
		if (n == null)
			return null;
		StringBuilder sb = new StringBuilder(n.length());
		for (Integer ch: new CodepointArray(n)) {
			if (unsafe.indexOf(ch) >= 0 || ch == 127 || ch < 32)
				sb.append('_');
			else
				sb.appendCodePoint(ch);
		}
		return sb.toString();
	}

	public OutputStream getMediaOutputStream(MediaContext mc, Diagram d, String rid)
			throws IOException {
		// An empty rid names the file after the inherited diagram counter, or after the diagram's
		// sanitized export name when that is non-empty; otherwise the name is rid followed by
		// nextRef(rid).
		String dName;
		if (rid.equals("")) {
			dName = Integer.toString(diagramNro);
			if(d != null) {
				String expName = getSafeName(d.getExportName());
				if(expName != null && expName.length() > 0)
					dName = expName;
			}
		} else
			dName = rid + nextRef(rid);
		String ext = mc.getConfiguration().getDefaultExtension();
		int noDup = 0;
		String bname = "";
		if (baseName != null && baseName.length() > 0)
			bname = baseName + "_";
		if(contextName != null && contextName.length() > 0)
			bname += contextName + "_";
		String fileName;
		// A taken name gets a counter suffix. For example, with base "game", context "main" and
		// diagram 3, the first request gives game_main_3.png and the next gives game_main_3_1.png.
		while (true) {
			fileName = bname + dName + ((noDup == 0) ? "" : "_" + noDup) + "." + ext;
			if (!usedNames.contains(fileName))
				break;
			noDup++;
		}
		usedNames.add(fileName);
		lastRelative = fileName;
		if (relPath != null)
			lastRelative = new File(relPath, fileName).getPath();
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		return out;
	}

	public String getLastMediaRelative() {
		return lastRelative;
	}
}
