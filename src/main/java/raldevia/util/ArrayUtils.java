/*
 * Sets every element of a double array, or of each row of a two-dimensional one, to a value. The
 * work runs either in one thread or by splitting a row into slices run on a WorkQueue.
 */
package raldevia.util;

import raldevia.threads.WorkQueue;

import java.util.Arrays;

public class ArrayUtils {

	static public void fill(double[][] a, double val){
		for (int i = 0; i < a.length; i++){
			Arrays.fill(a[i], val);
		}
	}
	
	static public void fill(double[][] a, double val,
			int numThreads){
		for (int i = 0; i < a.length; i++){
			fill(a[i], val, numThreads);
		}
	}
	
	static public void fill(final double[] a, final double value,
			int numThreads){
		int batchSize = NumUtils.upperBound((double) a.length / numThreads);

		WorkQueue wq = new WorkQueue(numThreads);
		// Task i covers indices from batchSize*i up to batchSize*(i+1), cut at the array length; a
		// task starting past the end does nothing.
		for (int i = 0; i < numThreads; i++){
			final int start = batchSize * i;
			final int end = start + batchSize;
			final int fend = end > a.length ? a.length : end;
			wq.execute(new Runnable(){
				@Override
				public void run() {
					for (int j = start; j < fend; j++)
						a[j] = value;
				}
			});
		}
		wq.finishWork();
	}

}
