/*
 * Counts tasks submitted to the shared executor from Utils so that one caller can block until they
 * finish. addThread increments count before submitting, and each task decrements it after running.
 * When count reaches zero, a task notifies the thread recorded by await. await waits on its own
 * Thread object while count stays positive.
 */
package com.sunmi.android.elephant.utils;

public class CountDown {
  volatile int count = 0;
  private volatile Thread thread;

  public void addThread(Runnable runnable) {
    synchronized (this) {
      count++;
    }
    Utils.logE("CountDown:Thread count add " + count);
    Utils.getExecutorService().execute(new Runnable() {
      @Override
      public void run() {
        runnable.run();
        synchronized (CountDown.this) {
          count--;
        }
        Utils.logE("CountDown:Thread count " + count);
        if (count <= 0) {
          if (thread != null) {
            synchronized (thread) {
              thread.notify();
            }
          }
        }
      }
    });
  }

  public void await() {
    thread = Thread.currentThread();
    synchronized (thread) {
      try {
        // Tasks that finished before this call have notified nobody, so the count decides.
        while (count > 0) {
          thread.wait();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

}
