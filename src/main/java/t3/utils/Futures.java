package t3.utils;

import java.util.function.Consumer;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

public class Futures {
  /**
   * Calls onSuccess with the result, or onFailure with the error (a CancellationException when
   * the future was cancelled), on the thread that completes the future.
   */
  public static <T> void whenDone(ListenableFuture<T> future, Consumer<? super T> onSuccess, Consumer<Throwable> onFailure) {
    com.google.common.util.concurrent.Futures.addCallback(future, new FutureCallback<T>() {
      @Override
      public void onSuccess(T result) {
        onSuccess.accept(result);
      }
      
      @Override
      public void onFailure(Throwable error) {
        onFailure.accept(error);
      }
    }, MoreExecutors.directExecutor());
  }
}
