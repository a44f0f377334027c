/*
 * Runs work on a fixed thread pool in two ways. execute runs a plain runnable and prints any
 * assertion failure or runtime exception it throws. submit also records the FutureTask in a list
 * that callers read through getTasks. finishWork blocks until all tasks end, after which each
 * recorded future holds its outcome.
 */
package raldevia.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class WorkQueueResult<T> {

  private static final long WAIT_TIME = 100;

  private ExecutorService executor;
  
  /**
   * Only tasks passed to submit are kept here; execute adds none.
   */
  private List<Future<T>> tasks;

  public WorkQueueResult(int numThreads) {
    tasks = new ArrayList<Future<T>>();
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
  
  public void submit(FutureTask<T> task) {
    tasks.add(task);
    executor.submit(task);
  }
  
  public List<Future<T>> getTasks() {
    return tasks;
  }

  public void finishWork() {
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
