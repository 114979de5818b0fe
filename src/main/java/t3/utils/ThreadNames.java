package t3.utils;

import java.util.concurrent.ThreadFactory;

public class ThreadNames {
  /**
   * A thread factory whose threads carry the given name, so they can be told apart in thread
   * dumps and logs.
   */
  public static ThreadFactory named(String name) {
    return task -> new Thread(task, name);
  }
}
