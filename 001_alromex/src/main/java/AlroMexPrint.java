/*
 * Runs a headless command-line batch that prints or exports Go game records (SGF files) using the
 * desktop program's print and export machinery. main hands the arguments to parseCommandLine,
 * which collects option values into a slot array and the remaining words into a file list, then
 * calls executePrint. executePrint applies an optional layout and format file, then for each file
 * reads it, optionally runs a saved wizard configuration, and either sends the first game to a
 * printer or writes it to an output directory. The shared State holds the selection of what to
 * print and the graphic style used by both paths.
 */
import alromex.export.ExportConfiguration;
import alromex.export.MediaConfiguration;
import alromex.gui.GameView;
import alromex.gui.editor.BaseState;
import alromex.gui.editor.BaseWizardException;
import alromex.gui.print.ExportJob;
import alromex.gui.print.ExportSelectionState;
import alromex.gui.print.PrintContext;
import alromex.gui.print.wizard.PrintWizardState;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.UiCallbacks;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicStyle;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;

/**
 * The ARG_ constants index the option-value array built by parseCommandLine; ARG_COUNT sizes it
 * and ARG_NONE marks that the next plain word is a file name.
 */
public class AlroMexPrint {
	public static final int ARG_NONE = -1;
	public static final int ARG_WIZARD_CONFIG = 0;
	public static final int ARG_EXPORT_CONFIG = 1;
	public static final int ARG_FORMAT = 2;
	public static final int ARG_GRAPHICS = 3;
	public static final int ARG_OUTPUT_FILE = 4;
	public static final int ARG_COUNT = 5;

	/**
	 * Settings for a batch run, stored under the name "BatchPrint"; init must run before use,
	 * because selection and style are otherwise null.
	 */
	public static class State extends BaseState {

		ExportSelectionState selection;
		GraphicStyle style;

		void init() {
			selection = new ExportSelectionState();
			style = new GraphicStyle(3);
		}

		@Override
		protected String getStorageName() {
			return "BatchPrint";
		}

		public ExportSelectionState getSelection() {
			return selection;
		}

		public void setSelection(ExportSelectionState selection) {
			this.selection = selection;
		}

		public GraphicStyle getStyle() {
			return style;
		}

		public void setStyle(GraphicStyle s) {
			this.style = s;
		}
	}

	/**
	 * Replaced in executePrint when a -format file is given, so print and export see the loaded
	 * settings.
	 */
	State state = new State();

	public AlroMexPrint() {
		state.init();
	}

	public static void main(String[] argc) {
		// Set before anything touches AWT, so printing and rendering run without a display.
		System.setProperty("java.awt.headless", "true");
		// Texts of the SGF library (move references, results) come from the program's resources.
		SGFUtil.setUiCallbacks(new UiCallbacks());
		AlroMexPrint print = new AlroMexPrint();
		print.parseCommandLine(argc);
	}

	/**
	 * Returns null instead of throwing when the file does not exist, which lets the caller report
	 * it and go on with the next file.
	 */
	SGFFile read(String name) throws SGFReadError, IOException {
		File sgf = new File(name);
		if (!sgf.exists())
			return null;
		SGFFile f = new SGFFile();
		f.readFile(sgf);
		return f;
	}

	/**
	 * Loads the wizard's base state from the given configuration file for a view on the first game
	 * and completes the wizard; a wizard error is printed, and the batch continues.
	 */
	void wizard(SGFFile sgf, String conf) {
		GameView view = new GameView();
		view.setGame(sgf.getGame(0));
		System.out.println("reading " + conf);
		PrintWizardState pws = new PrintWizardState(view);
		pws.setBaseState(pws.getBaseState().loadNewFile(new File(conf)));
		try {
			pws.finish();
		} catch (BaseWizardException ex) {
			System.err.println(ex);
		}
	}

	/**
	 * Writes the comment output and the graphics output into the same directory, each named after
	 * the SGF file plus that configuration's default extension. For example, game.sgf with
	 * extensions html and png gives out/game.html and out/game.png; a null extension leaves the
	 * bare base name.
	 */
	void export(SGFFile sgf, String exportPath, State state)
			throws IOException, PrinterException, SGFReadError {
		File sgfFile = sgf.getFile();
		String baseName = SGFUtil.removeExtension(sgfFile.getName());
		File cpath = new File(exportPath);
		File gpath = cpath;
		ExportJob job = new ExportJob();
		job.setStyle(state.style);
		ExportConfiguration expConf = job.getExportConfiguration();
		MediaConfiguration grafConf = job.getGraphicsConfiguration();
		String cExt = expConf.getDefaultExtension();
		String gExt = grafConf.getDefaultExtension();
		File commentFile = new File(cpath, (cExt != null) ? baseName + "." + cExt : baseName);
		File graphicsFile = new File(gpath, (gExt != null) ? baseName + "." + gExt : baseName);

		BoardMetrics met = new BoardMetrics();
		met.setStyle(state.style);
		Game game = sgf.getGame(0);
		// Only the first game in the file is added to the job.
		state.selection.addSelected(met, job.createContext(), game);
		job.setCommentFile(commentFile);
		job.setGraphicFile(graphicsFile);
		job.print();
	}

	/**
	 * Sends the first game to the system's default printer job, with the filled PrintContext as
	 * the printable pages.
	 */
	void print(SGFFile sgf, State state) throws IOException, PrinterException, SGFReadError {
		PrinterJob job = PrinterJob.getPrinterJob();
		BoardMetrics met = new BoardMetrics();
		met.setStyle(state.style);
		Game game = sgf.getGame(0);
		PrintContext context = new PrintContext();
	 	state.selection.addSelected(met, context, game);
		job.setPrintable(context);
		job.print();
	}

	public void executePrint(String[] par, boolean print, ArrayList<String> files) {
		TypographyCollection typos = TypographyCollection.getDefaultCollection();
		Typography stored = typos.getDefaultTypography();
		// Par indices 0, 2 and 3 are the wizard, format and graphics slots.
		try {
			if (par[3] != null) {
				System.err.println("graphics " + par[3]);
				// The layout is for this run only; the user's stored layouts stay as they were.
				Typography typo = new Typography();
				typo.read(new File(par[3]));
				typos.useDefaultTypography(typo);
			}
			if (par[2] != null) {
				System.err.println("format " + par[2]);
				state = (State) state.loadNewFile(new File(par[2]));
			}
			for (String filename : files) {
				// Errors are caught per file, so one unreadable or unprintable file does not stop
				// the rest of the batch.
				try {
					SGFFile sgf = read(filename);
					if (sgf == null) {
						System.err.println("file not found " + filename);
						continue;
					}
					if (par[0] != null)
						wizard(sgf, par[0]);
					if (print) {
						System.out.println("Printing " + filename);
						print(sgf, state);
					} else if (par[ARG_OUTPUT_FILE] == null) {
						System.err.println("no -output given for " + filename);
					} else {
						System.out.println("Exporting " + filename + " to " + par[ARG_OUTPUT_FILE]);
						export(sgf, par[ARG_OUTPUT_FILE], state);
					}
				} catch (IOException ex) {
					System.err.println(ex);
				} catch (PrinterException ex) {
					System.err.println(ex);
				} catch (SGFReadError ex) {
					System.err.println(ex);
				}
			}
		} catch (IOException ex) {
			System.err.println(ex);
		} finally {
			// Puts back the layout that was the default before the run, even after an error.
			typos.useDefaultTypography(stored);
		}
	}

	public void parseCommandLine(String[] argc) {
		ArrayList<String> files = new ArrayList<String>();
		String[] par = new String[ARG_COUNT];
		boolean saveopt = false;
		boolean print = false;
		int argNro = ARG_NONE;
		// An option word chooses a slot, and the next plain word fills it and clears the choice.
		// For example, "-output out a.sgf b.sgf" puts "out" in par[4] and both names in files.
		// Unknown options are ignored, and a second option before a value replaces the first.
		for (int ct = 0; ct < argc.length; ct++) {
			String p = argc[ct];
			if (p.length() == 0)
				continue;
			if (p.startsWith("-")) {
				if (p.equalsIgnoreCase("-wizard"))
					argNro = ARG_WIZARD_CONFIG;
				else if (p.equalsIgnoreCase("-print")) {
					// The value after -print goes to the same slot as after -export; print only
					// switches the mode from export to printer.
					argNro = ARG_EXPORT_CONFIG;
					print = true;
				} else if (p.equalsIgnoreCase("-export"))
					argNro = ARG_EXPORT_CONFIG;
				else if (p.equalsIgnoreCase("-format"))
					argNro = ARG_FORMAT;
				else if (p.equalsIgnoreCase("-graphics"))
					argNro = ARG_GRAPHICS;
				else if (p.equalsIgnoreCase("-saveopt"))
					saveopt = true;
				else if (p.equalsIgnoreCase("-output"))
					argNro = ARG_OUTPUT_FILE;
			} else {
				if (argNro == ARG_NONE)
					files.add(p);
				else
					par[argNro] = p;
				argNro = ARG_NONE;
			}
		}
		// This runs before executePrint loads any -format file, so the saved state is the one
		// built in the constructor; with no -format value the name becomes "null.new".
		if (saveopt) {
			System.out.println("saving " + par[ARG_FORMAT] + ".new");
			state.saveFile(new File(par[ARG_FORMAT] + ".new"));
		}
		executePrint(par, print, files);
	}
}
