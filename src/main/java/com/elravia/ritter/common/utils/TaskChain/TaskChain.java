package com.elravia.ritter.common.utils.TaskChain;

import android.util.Log;

import java.util.ArrayList;

/**
 * Runs its tasks in order on one background thread; each task's output is the next one's input.
 * A null output or a failed task does not stop the chain.
 */
public class TaskChain {
  private final ArrayList<Task> tasks = new ArrayList<>();

  public TaskChain then(Task task) {
    tasks.add(task);
    return this;
  }

  /** Returns at once; the tasks run on a new thread. */
  public void run() {
    ArrayList<Task> queue = new ArrayList<>(tasks);
    new Thread(() -> {
      Object data = null;
      for (Task task : queue) {
        try {
          data = task.run(data);
        } catch (Exception e) {
          Log.e("TaskChain", "task failed", e);
          data = null;
        }
      }
    }).start();
  }
}
