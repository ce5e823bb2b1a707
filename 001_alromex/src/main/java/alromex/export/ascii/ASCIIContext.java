/*
 * Writes a game's comments and diagrams into one UTF-8 text file, using the markup strings of the
 * configured FormatVariation. printPage opens the comment file, keeps the writer in asciiOut and
 * then calls iterate. The writing methods below all go through asciiOut, so they work only while
 * printPage has it set. For each node, ValueInfo comments are written first, then the node's
 * diagram, then the other comments. The flags makeBreak and makeRef carry state between outputText
 * calls.
 */
package alromex.export.ascii;

import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.print.PrintContext;
import alromex.gui.view.BoardMetrics;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

import net.alromex.export.NodeComments;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

public class ASCIIContext extends PrintContext {
  private final ASCIIConfiguration conf;
  /**
   * Set by printPage before iteration starts. writeTag and writeString both write through it.
   */
  private transient Writer asciiOut;
	/**
	 * Requests a blank line. After a value is written it is set, and outputText clears it again
	 * before returning.
	 */
	private transient boolean makeBreak;
	/**
	 * True while the reading reference for the current node's later comments has not been written
	 * yet. It is cleared after the first reference.
	 */
	private transient boolean makeRef;

  ASCIIContext(ASCIIConfiguration c) {
  	assert(c != null);
  	conf=c;
  }
  
  /**
   * Escapes text for the variation: each char found in getQuoteChars is preceded by the char at
   * the same index in getAddToQuote. For example, quote chars "*_" with add chars "\\" turn "a*b"
   * into "a\*b". getAddToQuote must be at least as long as getQuoteChars, or charAt throws.
   */
  String encASCII(String txt) {
  	FormatVariation v = conf.getFormatVariation();
  	StringBuilder sb = new StringBuilder();
  	for (int ct=0;ct < txt.length();ct++) {
  		char ch = txt.charAt(ct);
  		int qinx = v.getQuoteChars().indexOf(ch);
  		if (qinx >= 0) {
  			sb.append(v.getAddToQuote().charAt(qinx));
  		  sb.append(ch);
  		} else {
  			sb.append(ch);
  		}
  	}
  	return sb.toString();
  }
  
	/**
	 * The whole export counts as a single page, so printPage runs only for page 0.
	 */
	public int getPageCount(PageFormat pageFormat) {
		return 1;
	}

	public ExportGeneration getGeneration() {
		return ASCIIGeneration.getASCIIGeneration();
	}

	protected Rectangle2D printDiagram(MediaContext mc,OutputStream out,
			Diagram diag,BoardItem item) throws IOException {
		// With flag value 4, the board goes to the given stream. Otherwise, if flag value 8 is set
		// after outputBoard, the text rendered by the context is appended to the comment file.
		int outputs = mc.getOutputOptions();
		BoardMetrics metrics = diagramMetrics.get(diag);
		if ((outputs & 4) != 0) {
			mc.setStream(out);
		}
		Rectangle2D rect = mc.outputBoard(diag,metrics,item);
		if ((outputs & 4) == 0 &&
				(mc.getOutputOptions() & 8) != 0) {
			asciiOut.write(mc.outputText());
		}
    mc.deletePaint();
		return rect;
	}

	protected void writeGraphics(MediaContext mc,String defTitle,
			String rid,Diagram d,BoardItem item) throws IOException {
		// Renders the diagram into its own media file and writes an embed tag into the text. The
		// stream is closed in finally even when rendering throws.
		OutputStream out = null;
		try {
			out = getMediaOutputStream(mc,d,rid);
			String relName = getLastMediaRelative();
			Rectangle2D rect = printDiagram(mc,out,d,item);
			out.flush();
			String title="";
			// Only a whole-diagram graphic (item null) gets a title: the merged range title, or
			// defTitle when that is null or empty.
			if (item == null) {
				title = SgfTextUtil.mergeDiagramRangeTitle(d);
				if (title == null || title.length() == 0) {
					title = defTitle;
				}
			}
			// The size is rounded up and is 0 when there is no rectangle; for example, 120.3 by 80
			// becomes 121.0 by 80.0.
			double w=(rect!=null)?Math.ceil(rect.getWidth()):0;
			double h=(rect!=null)?Math.ceil(rect.getHeight()):0;
			// The embed pattern takes the relative name, title, width and height in that order.
			// Width and height are doubles, so their conversions must accept a double, such as %f
			// or %s.
			writeTag(String.format(conf.getFormatVariation().getImageEmbedText(),
					relName,title,w,h));
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	protected void writeDiagram(MediaContext mc,String defTitle,String rid,
			Diagram d,BoardItem item)	throws IOException {
		writeTag(conf.getFormatVariation().getDiagramStart());
		// ASCII media draw the board through printDiagram with no stream, while any other media
		// produce a separate graphic file.
		if (mc.getMedia() instanceof ASCIIMedia) {
			printDiagram(mc,null,d,item);
		} else {
			writeGraphics(mc,defTitle,rid,d,item);
		}
		writeTag(conf.getFormatVariation().getDiagramEnd());
	}

	protected void writeTag(String txt) throws IOException {
		asciiOut.write(txt);
	}

	protected void writeString(String txt) throws IOException {
		asciiOut.write(txt);
	}

	/**
	 * Writes nothing when checkDiagramReference returns null.
	 */
	protected void writeDiaRef(Diagram d,String preDstr,String postStr) throws IOException {
  	String s = checkDiagramReference(d);
  	if (s != null) {
  		writeString(preDstr + s + postStr);
  	}
	}
	
  /**
   * Writes one property in this order: an optional stone reference, the key name, the diagram
   * reference, the value, then a blank line. A null or blank value writes nothing.
   */
  protected void outputText(MediaContext mc,Diagram d,
  		String key,String value,BoardObject bobj) throws IOException {
    String keyName = getPropertyKeyText(key);
    if (value != null && value.trim().length() > 0) {
      if (makeBreak) {
        writeTag("\n\n");
        makeBreak = false;
      }
      // A reference needs a board object and metrics for the diagram. When the diagram has no
      // metrics, no reference is written and makeRef stays true for the next value.
      if (makeRef && bobj!=null) {
        BoardMetrics metrics=null;
        if (d != null) {
        	metrics = diagramMetrics.get(d);
        }
				if (d != null && metrics!=null) {
					// With graphic references on, a stone showing its number is named by colour
					// and number; a white stone numbered 12 gives " W12 ". Otherwise the text from
					// getReferenceString is written.
					if (conf.isGraphicReferences()) {
		        BoardItem bi = d.findBoardObject(bobj);
		        if (bi != null) {
		          BoardSetup stone = bi.getStone();
		          if (stone != null && bi.isViewStoneNumber()) {
		            // color 2 is white
		            writeTag(" " + ((stone.getColor() == 2) ? "W" : "B")
		                + stone.getCachedNumber() + " ");
		            makeRef = false;
		          }
		        }
					}
					if (makeRef) {
						String ref = d.getReferenceString(metrics,bobj,true);
						writeString(ref);
						writeDiaRef(d," ","");
						writeString(": ");
						makeRef = false;
					}
        }
      }
      if (keyName != null && keyName.length()>0) {
      	writeString(keyName);
      	writeDiaRef(d," ","");
      	if (value.length()>0) {
      		writeString(": ");
      	}
      }
      writeDiaRef(d," "," ");
      if (value.length()>0) {
      	writeString(value);
      }
      makeBreak = true;
    }
    // Reached with makeBreak set only after a value was written, so each written value ends with a
    // blank line.
    if (makeBreak) {
      writeTag("\n\n");
      makeBreak = false;
    }
  }

  /**
   * Writes the entries in sorted key order and skips keys in the SGF settings' no-print set. A
   * null or empty map writes nothing.
   */
  protected void outputText(MediaContext mc,Diagram d,SortedMap<String,String> val,
  		BoardObject bobj) throws IOException {
    if (val != null && !val.isEmpty()) {
      SGFSettings set = SGFSettings.getSGFSettings();
      Iterator<String> iter = val.keySet().iterator();
      while (iter.hasNext()) {
        String key = iter.next();
        if (set.getNoPrintPropertySet().contains(key))
          continue;
        outputText(mc, d, key, getPropertyValue(key, val), bobj);
      }
    }
  }
	
  protected void outputComment(MediaContext mc,Diagram d,TextComment txt,
  		BoardObject bobj) throws IOException {
    // Long values are written before text values.
    outputText(mc,d,txt.getValue().getLongValues(),bobj);
    outputText(mc,d,txt.getValue().getTextValues(),bobj);
  }
  
	@Override
	protected void iterateGameChange(MediaContext mc, Game g, int gnro,
			NodeComments nc, Game gOld) throws IOException {
		// Consecutive games are separated by a blank line; the first game, which has no previous
		// game, gets none.
		if (gOld != null) {
			writeTag("\n\n");
		}
	}
  
	@SuppressWarnings("boxing")
	protected void iterateNode(MediaContext mc,NodeComments nc) throws IOException {
		Diagram d = nc.getDiagram();
		ArrayList<TextComment> cmt = nc.getComments();
    if (cmt != null) {
    	BoardObject bobj = nc.getReadingReference();
      for (int cc = 0; cc < cmt.size(); cc++) {
        TextComment txt = cmt.get(cc);
        Diagram diag = txt.getDiagram();
        // ValueInfo comments go before the diagram, and each is followed by its own blank line.
        if (txt.getValue() instanceof ValueInfo) {
        	makeBreak = false;
        	outputComment(mc,diag,txt,bobj);
          writeTag("\n\n");
        }
      }
    }
    if (d != null) {
      // A localized pattern filled with diagramNro, used as defTitle when the diagram has no range
      // title of its own.
      String title = MessageFormat.format(Utilities.getSgfString("TEXT_DIAGRAM_TITLE"), 
          diagramNro);
      writeDiagram(mc,title,"",d,null);
      writeTag("\n\n");
    }
    if (cmt != null) {
      // makeRef is raised once per node, so only the first value written after the diagram carries
      // the reading reference.
      makeRef = true;
    	BoardObject bobj = nc.getReadingReference();
      for (int cc = 0; cc < cmt.size(); cc++) {
        TextComment txt = cmt.get(cc);
        Diagram diag = txt.getDiagram();
        if (!(txt.getValue() instanceof ValueInfo)) {
        	makeBreak = false;
        	outputComment(mc,diag,txt,bobj);
        }
      }
    }
	}
	
	public int printPage(ExportJob job,MediaContext mc,PageFormat pageFormat,
			int pnro) throws PrinterException {
		if (pnro >= getPageCount(pageFormat)) {
			return Printable.NO_SUCH_PAGE;
		}
		Media mm = mc.getMedia();
		// The embedded media configuration gets this configuration's FormatVariation, so images
		// and text use the same variation.
		if (mm instanceof ASCIIMediaEmbed) {
			ASCIIMediaEmbedConfiguration cc=(ASCIIMediaEmbedConfiguration)mc.getConfiguration();
			cc.setFormatVariation(conf.getFormatVariation());
		}
		try {
			File file = job.getCommentFile();

			Writer stream = new BufferedWriter(
					new OutputStreamWriter(
							new FileOutputStream(file),"UTF-8"));
			// The iterated content is framed by a leading and a trailing newline.
			stream.write("\n");

			job.getGraphicFile();
			asciiOut=stream;
			iterate(mc);

			stream.write("\n");
			stream.flush();
			stream.close();
			return 0;
		} catch (IOException e) {
			SGFUtil.logInternal("",e);
			PrinterException pe = new PrinterException(e.getLocalizedMessage());
			pe.initCause(e);
			throw pe;
		}
	}

}
