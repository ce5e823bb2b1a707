package net.alromex.sgf.view;

/**
 * Exception filter is a filter object used to
 * pick appropriate exception messages.
 * 
 */
public abstract class ExceptionFilter {
    /**
     * True if the given exception should be shown in the current position.
     * 
     * @param e
     *            exception
     * @return true if exception should be shown.
     */
    abstract boolean include(BoardException e);

    /**
     * Standard filter object to use with exceptions
     */
    public static class DefaultFilter extends ExceptionFilter {
        private boolean filter[];

        public DefaultFilter() {
        }

        public DefaultFilter(boolean[] f) {
            filter = f;
        }

        @Override
        boolean include(BoardException e) {
            // Without a table every exception is shown.
            if (filter == null) {
                return true;
            }
            int type = e.getType();
            // Types past the end of the table fall back to the setting at index 0.
            if (type >= filter.length) {
                type = 0;
            }
            return filter[type];
        }
    }
}
