package net.alromex.sgf.util;

/**
 * A shared interface to be passed in processes (searches and such) to be able
 * to be cancelled or give status report.
 */
public interface CancelStatus
{
   /**
    * Long-running work polls this to stop early.
    */
   boolean isCancelled();

   void checkCancel();

   void cancel();

   void clear();

   /**
    * Sets a text label for the current stage of the work.
    */
   void setPhase(String str);

   int getProgress();

   /**
    * Progress should stay between 0 and getProgressMax().
    */
   void setProgress(int n);

   int getProgressMax();
}
