package com.ralletix.ui;

/**
 * Update the message on the page.
 */
class MessageUpdateRunnable implements Runnable {
   private DetailsConnectionTestRunnable owner;

   /**
    * The message to display.
    */
   private final String message;

   /**
    * The type of message to display.
    */
   private final int messageType;

   /**
    * Constructor.
    * @param owner the connection test that produced the message
    * @param message the message to display
    * @param messageType the type of message to display
    */
   MessageUpdateRunnable(DetailsConnectionTestRunnable owner, String message, int messageType) {
      this.owner = owner;
      this.message = message;
      this.messageType = messageType;
   }

   /**
    * Perform the update.
    */
   @Override
   public void run() {
      // Runs on the UI thread. The message is set before the router ID warning is applied to the
      // router that was tested.
      owner.page.routerPropertiesPage.setMessage(message, messageType);
      owner.page.applyRouterIdWarning(owner.router);
   }
}
