/*
 * Executor that starts a new thread for each task it is given, with no pool or queue.
 */
package com.FenveRen.ShareReader.pdf;

import java.util.concurrent.Executor;

/* package */ class ThreadPerTaskExecutor implements Executor
{
	public void execute(Runnable r) { new Thread(r).start(); };
}
