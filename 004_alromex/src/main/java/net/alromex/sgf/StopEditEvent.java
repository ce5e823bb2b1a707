package net.alromex.sgf;

import java.util.EventObject;

/**
 * Event fired when editing is stopped.
 */
public class StopEditEvent extends EventObject {

  /**
   * source must not be null, or EventObject throws IllegalArgumentException.
   */
  public StopEditEvent(Object source) {
    super(source);
  }
}
