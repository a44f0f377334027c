/*
 * Runs runnables on a fixed thread pool, printing rather than rethrowing any assertion failure or
 * runtime exception a task throws. finishWork then refuses new work and blocks until the queued
 * tasks end.
 */
package raldevia.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SimpleWorkQueue {

  private static final long WAIT_TIME = 100;

  private ExecutorService executor;

  public SimpleWorkQueue(int numThreads) {
    executor = Executors.newFixedThreadPool(numThreads);
  }

  public void execute(final Runnable work) {

    executor.execute(new Runnable() {
      public void run() {
        try {
          work.run();
        } catch (AssertionError e) {
          e.printStackTrace();
        } catch (RuntimeException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void finishWork() {
    executor.shutdown();
    int secs = 0;
    try {
      // Polls in 100-second slices and prints the running total, 100 then 200 and so on, while
      // tasks remain.
      while (!executor.awaitTermination(WAIT_TIME, TimeUnit.SECONDS)) {
        secs += WAIT_TIME;
        System.out.printf("Awaited executor termination for %d seconds\n", secs);
      }
    } catch (InterruptedException e) {
      throw new RuntimeException("Work queue interrupted");
    }
  }

}
