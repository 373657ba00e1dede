/*
 * Runs on the UI thread after a search job ends. It flags the job for another refresh when the
 * dialog requested one or the combo text differs from the query last searched.
 */
package com.ralletix.ui;

class ProgressFinishedRunnable implements Runnable {
   private RouterSearchJob job;

   ProgressFinishedRunnable(RouterSearchJob job) {
      this.job = job;
   }

   @Override
   public void run() {
      // closeLock keeps the disposal check and the text read consistent with the dialog closing.
      synchronized (job.owner.closeLock) {
         if (!job.owner.getComboControl().isDisposed() && (job.owner.pendingRefresh
            || !job.owner.getComboControl().getText().equals(job.owner.lastQuery)))
         {
            job.pendingRefresh = true;
         }
      }
   }
}
