package alromex.gui.print;

import alromex.export.ExportConfiguration;
import alromex.export.ExportContext;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.util.SettingGroup;
import alromex.gui.view.GraphicStyle;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.UncheckedIOException;

/**
 * A "printer" job that writes an export instead of printing: the text part goes to the comment
 * file (e.g. game.html) and the graphics are written next to the graphic file, named after its
 * base name (e.g. game_1.png). The export generation, its configuration and the graphic medium
 * come from the graphic style given with setStyle, which must be called first.
 */
public class ExportJob extends PrinterJob {
	private ExportGeneration generation;
	private ExportConfiguration exportConfiguration;
	private Media media;
	private MediaConfiguration graphicsConfiguration;

	private ExportContext context;
	private PageFormat pageFormat;

	private File commentFile;
	private File graphicFile;

	private int copies = 1;
	private String jobName;
	/**
	 * Volatile so that a cancel from another thread is seen by the print loop before its next
	 * page.
	 */
	private volatile boolean cancelled;

	public ExportJob() {
	}

	/**
	 * Takes the generation (e.g. HTML), its configuration and the graphic medium with its default
	 * configuration from the style.
	 */
	public void setStyle(GraphicStyle s) {
		MediaFactory mf = MediaFactory.getFactory();
		// Unknown ids fall back to the first generation, configuration and medium.
		generation = mf.getExportGenerationById(s.getGeneration());
		exportConfiguration = generation.getConfiguration(s.getGenerationOption());
		media = generation.getExportMedia(s.getActiveFormat());
		// The medium's chosen option is kept as the default id of its configuration group.
		SettingGroup sg = media.getConfiguration();
		int inx = sg.getById(sg.getDefaultId());
		// getById gives a negative index for an id the group does not hold; the group's first
		// setting is then used.
		if (inx < 0)
			inx = 0;
		graphicsConfiguration = (MediaConfiguration) sg.getSetting(inx);
	}

	public ExportConfiguration getExportConfiguration() {
		return exportConfiguration;
	}

	public MediaConfiguration getGraphicsConfiguration() {
		return graphicsConfiguration;
	}

	/**
	 * Creates the export context of the style's generation; it becomes the content this job
	 * writes.
	 */
	public ExportContext createContext() {
		context = generation.getContext(exportConfiguration);
		return context;
	}

	public File getCommentFile() {
		return commentFile;
	}

	public void setCommentFile(File f) {
		commentFile = f;
	}

	public File getGraphicFile() {
		return graphicFile;
	}

	public void setGraphicFile(File f) {
		graphicFile = f;
	}

	/**
	 * The painter must be an export context; it replaces the one from createContext.
	 */
	@Override
	public void setPrintable(Printable painter) {
		// A painter that is no ExportContext fails here with a ClassCastException.
		context = (ExportContext) painter;
	}

	@Override
	public void setPrintable(Printable painter, PageFormat format) {
		context = (ExportContext) painter;
		pageFormat = format;
	}

	/**
	 * An export is one document, so only the first page's painter and format are used.
	 */
	@Override
	public void setPageable(Pageable document) throws NullPointerException {
		// A null document throws the declared NullPointerException.
		setPrintable(document.getPrintable(0), document.getPageFormat(0));
	}

	/**
	 * There is no printer to choose; the output files are chosen in the export dialog, so the job
	 * may always go ahead.
	 */
	@Override
	public boolean printDialog() {
		return true;
	}

	/**
	 * The page format only shapes paged documents (OpenDocument, PDF); it is edited with the
	 * platform's page dialog.
	 */
	@Override
	public PageFormat pageDialog(PageFormat page) {
		return PrinterJob.getPrinterJob().pageDialog(page);
	}

	/**
	 * The platform's default paper, as a printer job would use it.
	 */
	@Override
	public PageFormat defaultPage(PageFormat page) {
		return PrinterJob.getPrinterJob().defaultPage(page);
	}

	@Override
	public PageFormat validatePage(PageFormat page) {
		return PrinterJob.getPrinterJob().validatePage(page);
	}

	/**
	 * Writes the export: the context is asked for page after page until it has no more. Each page
	 * writes to the comment file and the media files, so the files must be set before.
	 */
	@Override
	public void print() throws PrinterException {
		// Reset so that a job cancelled before can print again.
		cancelled = false;
		// Every print gets a new media context for the chosen graphics configuration.
		MediaContext mc = media.createContext(graphicsConfiguration);
		// Without a format from setPrintable, the platform's default paper is used.
		PageFormat pf = (pageFormat != null) ? pageFormat : defaultPage();
		try {
			// Pages are numbered from 0, and cancel is checked before each one.
			for (int pnro = 0; !cancelled; pnro++) {
				// The first page the context does not report as existing ends the export.
				if (context.print(this, mc, pf, pnro) != Printable.PAGE_EXISTS)
					break;
			}
		} catch (UncheckedIOException e) {
			// A medium that failed to write in endPaint, which cannot throw IOException
			PrinterException pe = new PrinterException(e.getCause().getLocalizedMessage());
			// The IOException is kept as the cause, so callers can still reach it.
			pe.initCause(e.getCause());
			throw pe;
		}
	}

	/**
	 * Only kept for the job's description; an export writes its files once.
	 */
	@Override
	public void setCopies(int copies) {
		this.copies = copies;
	}

	@Override
	public int getCopies() {
		return copies;
	}

	@Override
	public String getUserName() {
		return System.getProperty("user.name");
	}

	@Override
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	@Override
	public String getJobName() {
		return jobName;
	}

	/**
	 * Stops the export before its next page.
	 */
	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}
