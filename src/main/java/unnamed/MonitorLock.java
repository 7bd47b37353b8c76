/*
 * Lock owned by a Thread. acquire waits in one-second slices while a live thread holds it, and a
 * dead owner counts as free. Only the owner's release clears it and wakes the waiters.
 */
package unnamed;

public final class MonitorLock {
   private final short timeoutMillis = 1000;
   private Thread owner;

   public final synchronized boolean acquire() {
      while(this.owner != null && this.owner.isAlive()) {
         try {
            this.wait(1000L);
         } catch (Throwable e) {
            return false;
         }
      }

      this.owner = Thread.currentThread();
      return true;
   }

   public final synchronized boolean isHeld() {
      return this.owner == Thread.currentThread();
   }

   public final synchronized void release() {
      if(Thread.currentThread() == this.owner) {
         this.owner = null;
         this.notifyAll();
      }

   }
}
