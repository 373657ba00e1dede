package com.ralletix.ui;

class ProgressCancelRunnable implements Runnable {
   private RouterSearchJob job;

   ProgressCancelRunnable(RouterSearchJob job) {
      this.job = job;
   }

   @Override
   public void run() {
      synchronized (job.owner.closeLock) {
         // Runs the pending refresh only if the text field still exists; closeLock keeps disposal
         // from racing this check.
         if (!job.owner.getComboControl().isDisposed())
            job.owner.refreshProposals();
      }
   }
}
