package unnamed;

/**
 * Background worker thread that forwards a screen-open call to the owner of
 * the source screen and falls back to the source's next task if it fails.
 */
class TransitionThread extends Thread {
   private final ActionScreen destination;
   private final ActionScreen source;

   TransitionThread(ActionScreen source, ActionScreen destination) {
      this.source = source;
      this.destination = destination;
   }

   /**
    * Any Throwable, errors included, falls back to the source's next task, so the flow never stops
    * on this thread.
    */
   public final void run() {
      try {
         MidletBase.gcIfNeeded();
         ActionScreen.getOwner(this.source).onSelected(this.destination);
      } catch (Throwable _ex) {
         MidletBase.runTask(ActionScreen.getNextId(this.source));
      }

   }
}
