package raldevia.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Executes arbitrary runnables on a configured number of threads.
 * 
 */
public class WorkQueue {

  private static final long WAIT_TIME = 100;

  private ExecutorService executor;

  private Semaphore sem;

  private boolean serialExecution;

  private boolean dieOnException;

  public WorkQueue(int numThreads) {
    this(numThreads, true);
  }

  public WorkQueue(int numThreads, boolean dieOnException) {
    this.dieOnException = dieOnException;
    // Zero threads means serial mode: execute runs work on the caller's thread, with no pool or
    // semaphore.
    if (numThreads == 0) {
      serialExecution = true;
    } else {
      executor = Executors.newFixedThreadPool(numThreads);
      sem = new Semaphore(numThreads);
      serialExecution = false;
    }
  }

  public void execute(final Runnable work) {

    if (serialExecution) {
      // no need for synchronization in serial case
      work.run();
    } else {
      // Blocks the submitter once numThreads tasks are in flight, so pending work never piles up
      // in the pool's queue.
      sem.acquireUninterruptibly();

      executor.execute(new Runnable() {
        public void run() {
          // release on exceptions, otherwise will deadlock if queue empties
          if (!dieOnException) {
            try {
              work.run();
            } catch (AssertionError e) {
              e.printStackTrace();
            } catch (RuntimeException e) {
              e.printStackTrace();
            }
          } else {
            // With dieOnException set, any Throwable is printed and ends the program; otherwise
            // only assertion failures and runtime exceptions are caught, printed and passed over.
            try {
              work.run();
            } catch (Throwable t) {
              t.printStackTrace();
              System.exit(1);
            }
          }
          // Returns the permit taken in execute, letting the next blocked submitter proceed.
          sem.release();
        }
      });
    }
  }

  /**
   * Blocking call that won't return until all submitted work finishes.
   */
  public void finishWork() {
    // Serial mode finished each task inside execute, so nothing is pending.
    if (serialExecution) {
      return;
    }
    executor.shutdown();
    int secs = 0;
    try {
      while (!executor.awaitTermination(WAIT_TIME, TimeUnit.SECONDS)) {
        secs += WAIT_TIME;
        System.out.printf("Awaited executor termination for %d seconds\n", secs);
      }
    } catch (InterruptedException e) {
      throw new RuntimeException("Work queue interrupted");
    }
  }

}
