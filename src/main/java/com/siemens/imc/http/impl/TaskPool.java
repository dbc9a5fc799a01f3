/*
 * Runs request tasks on a shared ten-thread executor while allowing at most four to be active,
 * keeping the rest queued in arrival order. enqueue queues a task and starts one if a slot is
 * free; removeTask drops a queued task, or releases an active one and starts the next queued task.
 */
package com.siemens.imc.http.impl;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskPool {
  private static TaskPool instance;
  private static ExecutorService executor;
  private static int maxConcurrent = 4;
  
  private ArrayList<Runnable> activeTasks;
  private ArrayList<Runnable> queuedTasks;
  /**
   * Kept parallel to activeTasks: both are appended together in startNext and removed at the same
   * index, so index i in each refers to the same task.
   */
  private ArrayList<Future<?>> futures;
 
  private TaskPool() {
    activeTasks = new ArrayList<Runnable>();
    queuedTasks = new ArrayList<Runnable>();
    futures = new ArrayList<Future<?>>();
  }
  
  public static synchronized TaskPool getInstance() {
    if (instance == null) {
      if (executor == null) {
        executor = Executors.newFixedThreadPool(10);
      }
      instance = new TaskPool();
    }
    return instance;
  }
  
  synchronized void enqueue(Runnable task) {
    queuedTasks.add(task);
    startNext();
  }
  
  synchronized void removeTask(Runnable task) {
    int index = queuedTasks.indexOf(task);
    if (index > -1) {
      queuedTasks.remove(index);
    } else {
      index = activeTasks.indexOf(task);
      if (index > -1) {
        // remove active task
        futures.remove(index);
        activeTasks.remove(index);
      }
      startNext();
    }
  }

  /**
   * Starts at most one task per call; since every enqueue and every active removal calls it once,
   * no more than maxConcurrent tasks are active.
   */
  private void startNext() {
    if (!queuedTasks.isEmpty() && activeTasks.size() < maxConcurrent) {
      Runnable queued = queuedTasks.get(0);
      queuedTasks.remove(0);
      activeTasks.add(queued);
      Future<?> future = executor.submit(queued);
      futures.add(future);
    }
  }
}
