package net.alromex.sgf;

/**
 *  Implement an internal error that is thrown if things are not quite what the program expects it to be.
 * Note that this is a java.lang.Error, as it should never be thrown - but you never know.
 */
public class InternalError extends java.lang.Error {

  /**
   * A basic constructor that does nothing
   */
  public InternalError() {
  }

  /**
   Construct a new instance of this class
   @param s Info String
   */
  public InternalError(String s) {
    // This is an Error, not an Exception, so ordinary catch (Exception) handlers do not stop it.
    super(s);
  }
}
