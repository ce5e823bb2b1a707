package net.alromex.sgf.search;

/**
 * Abstract, so callers catch subtypes; subclasses set isLocked to mark database lock errors.
 */
public abstract class SearchException extends Exception {

	/**  flag that some error related to a database lock has occurred */
	protected boolean isLocked = false;

		/**
		 * Leaves the lock flag false.
		 */
		public SearchException() {
			super();
		}

	/**
	 * Create a new exception.
	 * 
	 * @param msg  message to associate with the exception
	 */
	public SearchException(String msg) {
		super(msg);
	}

	/**
	 * @return <code>true</code> if the error has been caused by 
	 *         some lock on the database or it cannot be obtained
	 */
	public boolean isDbLockedError() {
		return isLocked;
	}
}
