/*
 * Static helpers: detecting a JUnit caller on the stack, busy-waiting on a condition, filtering
 * and de-duplicating lists, no-op functional objects, keying a collection by a function, and
 * walking a throwable's cause chain.
 */
package t3.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class Utils {
  /**
   * Scans every frame of the current thread's stack, so the result is true whenever any JUnit
   * class is below this call, not only when called directly from a test.
   */
  public static boolean isRunningInJUnit() {
    for (StackTraceElement stackTraceElement : Arrays.asList(Thread.currentThread().getStackTrace())) {
      if (stackTraceElement.getClassName().startsWith("org.junit.")) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Runs delayedAction for as long as condition holds. With a null or non-positive timeout it can
   * loop indefinitely.
   */
  public static void waitWhile(BooleanSupplier condition, Runnable delayedAction, Long timeoutMillis) throws TimeoutException {
    int nthChecksToEvalTimeout = 100; // The timeout is only evaluated every 100 checks
    long startOfWaiting = System.currentTimeMillis();
    if (timeoutMillis != null && timeoutMillis > 0) {
      int count = 0;
      while (condition.getAsBoolean()) {
        delayedAction.run();
        count++;
        // The clock is read only on every 100th pass. With a 10 ms action and a 500 ms timeout,
        // the first check happens after about 1000 ms and throws then.
        if (count % nthChecksToEvalTimeout == 0 && System.currentTimeMillis() - startOfWaiting > timeoutMillis) {
          throw new TimeoutException();
        }
      }
    } else {
      while (condition.getAsBoolean()) {
        delayedAction.run();
      }
    }
  }
  
  public static <T> List<T> filterInstances(List<?> list, Class<T> instanceType) {
    return list.stream().filter(instanceType::isInstance).map(instanceType::cast).collect(Collectors.toList());
  }
  
  /**
   * distinct keeps the first occurrence of each element by equals and preserves the list's order.
   */
  public static <T> List<T> distinctList(List<T> list) {
    return list.stream().distinct().collect(Collectors.toList());
  }
  
  public static Runnable emptyRunnable() {
    return () -> {
    };
  }
  
  public static <T> Consumer<T> emptyConsumer() {
    return t -> {
    };
  }
  
  public static <T, U> BiConsumer<T, U> emptyBiConsumer() {
    return (t, u) -> {
    };
  }
  
  public static <T, U, V> TriConsumer<T, U, V> emptyTriConsumer() {
    return (t, u, v) -> {
    };
  }
  
  public static <K, V> Map<K, V> toMapByKey(Collection<V> elements, Function<V, K> keyFn) {
    // Collectors.toMap throws IllegalStateException when two elements produce the same key, and
    // NullPointerException for a null element.
    return elements.stream().collect(Collectors.toMap(keyFn, Function.identity()));
  }
  
  public static <T> Supplier<T> constantSupplier(T constant) {
    return () -> constant;
  }
  
  
  /**
   * Checks error itself first, then each getCause link in turn. Returns the first throwable that
   * is an instance of causeType, or null if none is.
   */
  public static <T extends Throwable> T findCause(Throwable error, Class<T> causeType) {
    Throwable cause = error;
    while (cause != null) {
      if (causeType.isInstance(cause)) {
        return causeType.cast(cause);
      }
      cause = cause.getCause();
    }
    return null;
  }
}
