package net.alromex.sgf;

/**
 * Platform Interface.
 */
public class PlatformInterfaces {

	/**
	 * Return native specific text for the specific error.
	 * Currently returns a stub message.
	 * @param msgId the error message to render.
	 * @param obj A set of Java Objects to augment text placement.
	 * @return the String representing the error message.
	 */
	public String getErrorMessageText(int msgId, Object obj[]) {
		// Placeholder text: msgId is shown as a number and obj is not used.
		return "Error " + msgId;
	}

	/**
	 * Return the name of the result.
	 * Currently returns a stub message.
	 * @param res Result to parse.
	 * @return the String describing this result.
	 */
	public String getSgfResultText(int res) {
		// Each of these returns a fixed word followed by the number, and ignores any arguments.
		return "result " + res;
	}

	/**
	 * Return the sgf text property high level.
	 * Currently returns a stub message.
	 * @param id SGFText to parse.
	 * @param obj Arguments for the text.
	 * @return the String representing the text.
	 */
	public String getSgfText(int id, Object[] obj) {
		return "text " + id;
	}

	/**
	 * Return the current property name.
	 * @param id SGFProperty to parse.
	 * @return the String representing the property.
	 */
	public String getSgfPropertyName(String id) {
		// The property id is returned unchanged, with no translation.
		return id;
	}

	/**
	 * Return the current annotation name.
	 * Currently returns a stub message.
	 * @param id SGFAnnotationType to parse.
	 * @return the String representing the annotation.
	 */
	public String getSgfAnnotationText(int id) {
		return "Annotation " + id;
	}
	
	/**
	 * Return a formatted Exception String.
	 * Currently returns a stub message.
	 * @param id SGFExceptionType to parse.
	 * @param obj Array of arguments for the text.
	 * @return the String representing the exception.
	 */
	public String getSgfExceptionText(int id, Object[] obj) {
		return "Exception " + id;
	}

}
