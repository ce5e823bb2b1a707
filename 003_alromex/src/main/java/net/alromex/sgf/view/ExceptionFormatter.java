/*
 * Turns the exceptions a Diagram reports into display text, one formatter per exception.
 * parseMessage fills a localized format from SgfTextUtil with control characters as placeholders.
 * It then cuts the result into alternating text pieces and arrays of board items, so a view can
 * draw the referenced stones inline. getAsText skips that and builds a plain string for each move.
 * The parse result is cached until a setter marks it stale, and the first and last flags choose
 * the trailing separator or full stop.
 */
package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.text.SgfTextUtil;

public class ExceptionFormatter {

	/**
	 * Appended after each exception's text except the last one, which gets EXCEPTION_LIST_END.
	 */
	public static String EXCEPTION_LIST_SEPARATOR = ", ";
	public static String EXCEPTION_LIST_END = ".";

	protected BoardException exception;
	protected Diagram diagram;
	protected boolean last;
	protected boolean first;

	/**
	 * The array is reused between parses while the number of moves stays the same.
	 */
	private BoardItem[] reference;

	protected int numberOffset;
	protected String[] texts;
	protected BoardItem[][] items;
	protected boolean parseNeeded = true;

	/**
	 * Control characters passed as format values so that their positions can be found in the
	 * formatted message; they mark where the reference stones and the target go.
	 */
	private static final char MARK_TARGET = (char) 1;
	private static final char MARK_REFERENCE = (char) 2;

	public static ArrayList<ExceptionFormatter> getExceptionTextView(Diagram diagram) {
		var list = diagram.getExceptions();
		var viewList = new ArrayList<ExceptionFormatter>();

		for (int ct = 0; ct < list.size(); ct++) {
			var be = list.get(ct);
			var view = new ExceptionFormatter();
			view.setDiagram(diagram);
			view.setException(be);
			view.setFirst(ct == 0);
			// Only the final formatter in the list ends its text with EXCEPTION_LIST_END.
			view.setLast(ct == list.size() - 1);
			viewList.add(view);
		}

		return viewList;
	}

	/**
	 * All formatters append to one buffer, and each adds its own separator, so the result reads as
	 * one sentence list.
	 */
	public static String getText(List<? extends ExceptionFormatter> formatters, BoardViewOptions opts) {
		var except = new StringBuffer();

		for (int ct = 0; ct < formatters.size(); ct++) {
			var view = formatters.get(ct);
			view.getAsText(view.getDiagram(), opts, except);
		}

		return except.toString();
	}

	protected ExceptionFormatter() {
	}

	protected ExceptionFormatter(ExceptionFormatter source, BoardException exNew) {
		this.setDiagram(source.diagram);
		this.setFirst(source.first);
		this.setLast(source.last);
		this.setException(exNew);
	}

	public BoardException getException() {
		return this.exception;
	}

	public void setException(BoardException newException) {
		this.parseNeeded = true;
		this.exception = newException;
	}

	public Diagram getDiagram() {
		return this.diagram;
	}

	public void setDiagram(Diagram newDiagram) {
		this.parseNeeded = true;
		this.diagram = newDiagram;
	}

	public boolean isLast() {
		return this.last;
	}

	public void setLast(boolean newLast) {
		this.parseNeeded = true;
		this.last = newLast;
	}

	public boolean isFirst() {
		return this.first;
	}

	public void setFirst(boolean newFirst) {
		this.parseNeeded = true;
		this.first = newFirst;
	}

	public String getLocationText(GameConf gameConf, BoardPosition pos, boolean jap) {
		return SgfTextUtil.getLocationText(gameConf, pos, jap);
	}

	/**
	 * Parses once per change of exception, diagram or flags; a call with different options reuses
	 * the earlier result.
	 */
	public void checkParseMessage(BoardViewOptions opts) {
		if (this.parseNeeded) {
			this.parseNeeded = false;
			this.parseMessage(opts);
		}
	}

	public void parseMessage(BoardViewOptions opts) {
		this.numberOffset = this.diagram.getNumberOffset();

		BoardItem target = null;
		String targetString = null;
		var refList = new ArrayList<BoardItem>();

		// Each move target becomes an item showing its stone number. Only the first move sets the
		// target: the diagram's board reference at that point, or a reference string when the
		// diagram has none.
		for (var t : this.exception.getTargets()) {
			if (t instanceof BoardMove) {
				var move = (BoardMove) t;
				var r = new BoardItemImpl();
				r.setViewStoneNumber(true);
				r.setStone(move);
				refList.add(r);
				if (target == null && targetString == null) {
					target = this.diagram.getBoardReference(move.getPosition());
					if (target == null) {
						targetString = this.diagram.getReferenceString(opts, move.getPosition());
					}
				}
			}
		}

		if (this.reference == null || this.reference.length != refList.size()) {
			this.reference = new BoardItem[refList.size()];
		}
		refList.toArray(this.reference);

		if (refList.size() > 0) {
			String[] customTexts = this.exception.getUserText();
			Object targetObj = targetString != null ? targetString : String.valueOf(ExceptionFormatter.MARK_TARGET);
			Object[] vals;
			// Format value 0 is always the reference marker. With user texts, value 1 is the
			// target only when there are at least three user texts, and values 2 to 4 are those
			// texts, blank where missing.
			if (customTexts != null) {
				vals = new Object[] {
					String.valueOf(ExceptionFormatter.MARK_REFERENCE),
					customTexts.length > 2 ? targetObj : "",
					customTexts.length > 0 ? customTexts[0] : "",
					customTexts.length > 1 ? customTexts[1] : "",
					customTexts.length > 2 ? customTexts[2] : ""
				};
			} else {
				vals = new Object[] {
					String.valueOf(ExceptionFormatter.MARK_REFERENCE),
					targetObj
				};
			}
			String fv = SgfTextUtil.getExceptionFormat(this.exception.getType(), vals);

			this.items = null;
			this.texts = null;

			// indexOf gives -1 for a missing marker, so Math.min is -1 when only one marker is
			// present; that case is rebuilt in the else branch below.
			int posRef = fv.indexOf(ExceptionFormatter.MARK_REFERENCE);
			int posTar = fv.indexOf(ExceptionFormatter.MARK_TARGET);
			if (posRef >= 0 || posTar >= 0) {
				this.items = new BoardItem[2][];
				this.texts = new String[3];
				// Texts:
				// 0: start - min(posRef, posTar)) or around
				// 1: min(posRef, posTar) + 1 - max(posRef, posTar))
				// 2: max(posRef, posTar) + 1 - end
				if (Math.min(posRef, posTar) > 0) {
					this.texts[0] = fv.substring(0, Math.min(posRef, posTar));
				}
				if (Math.max(posRef, posTar) - (Math.min(posRef, posTar) + 1) > 0) {
					this.texts[1] = fv.substring(Math.min(posRef, posTar) + 1, Math.max(posRef, posTar));
				}
				if (Math.max(posRef, posTar) + 1 < fv.length()) {
					this.texts[2] = fv.substring(Math.max(posRef, posTar) + 1);
				}
				if (posRef >= 0 && posTar >= 0) {
					// Both need:
					// Items:
					// Order presented on posRef, posTar order (starting from 0)
					if (posRef > posTar) {
						this.items[0] = new BoardItem[] { target };
						this.items[1] = this.reference;
					} else {
						this.items[0] = this.reference;
						this.items[1] = new BoardItem[] { target };
					}
				} else {
					// Only 1
					this.items = new BoardItem[1][];
					this.texts = new String[2];
					int pos = Math.max(posRef, posTar);
					if (pos > 0) {
						this.texts[0] = fv.substring(0, pos);
					}
					if (pos + 1 < fv.length()) {
						this.texts[1] = fv.substring(pos + 1);
					}
					if (posRef >= 0) {
						this.items[0] = this.reference;
					} else if (posTar >= 0) {
						this.items[0] = new BoardItem[] { target };
					}
				}
			}

		}

		// When no marker was found, the message is just one text entry, which at this point holds
		// only the postfix.
		if (this.texts == null) {
			this.texts = new String[1];
		}

		if (this.items == null) {
			this.items = new BoardItem[0][];
		}

		// The postfix goes onto the last text piece, creating it when the message ended in a
		// marker.
		String postfix = this.last ? ExceptionFormatter.EXCEPTION_LIST_END : ExceptionFormatter.EXCEPTION_LIST_SEPARATOR;
		if (this.texts[this.texts.length - 1] == null) {
			this.texts[this.texts.length - 1] = postfix;
		} else {
			this.texts[this.texts.length - 1] += postfix;
		}
	}

	/**
	 * Builds its text from the moves directly instead of from the parsed pieces, one formatted
	 * sentence per move. Move numbers are made relative to the diagram offset: move 57 with offset
	 * 50 is shown as 7.
	 */
	public void getAsText(Diagram diag, BoardViewOptions opts, StringBuffer txt) {
		this.checkParseMessage(opts);
		var tt = this.exception.getTargets();
		boolean addSpace = false;
		for (var t : tt) {
			if (t instanceof BoardMove) {
				var move = (BoardMove) t;
				int offset = diag.getNumberOffset();
				var ref = diag.getReferenceString(opts, diag.getReferenceObject(move.getPosition()));
				Object[] vals = {
					SgfTextUtil.getMoveReference(move.getColor(), move.getCachedNumber() - offset),
					ref
				};
				// A single space separates the sentences for several moves within one exception.
				if (addSpace) {
					txt.append(" ");
				}
				txt.append(SgfTextUtil.getExceptionFormat(this.exception.getType(), vals));
				addSpace = true;
			}
		}

		txt.append(this.last ? ExceptionFormatter.EXCEPTION_LIST_END : ExceptionFormatter.EXCEPTION_LIST_SEPARATOR);
	}

	public String getAsText(Diagram diag, BoardViewOptions opts) {
		var txt = new StringBuffer();
		this.getAsText(diag, opts, txt);
		return txt.toString();
	}

	public ArrayList<Object> getMessage(BoardViewOptions opts) {
		this.checkParseMessage(opts);
		var all = new ArrayList<Object>();

		// Interleaves text and items as text0, items0, text1 and so on. There is always one more
		// text than item group, so the list starts and ends with text; null text entries are kept
		// as null.
		for (int ct = 0; ct < this.texts.length; ct++) {
			all.add(this.texts[ct]);
			if (this.items.length > ct) {
				all.add(this.items[ct]);
			}
		}

		return all;
	}

}
