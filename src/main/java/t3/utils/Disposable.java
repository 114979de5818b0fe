package t3.utils;

/**
 * Something that holds resources until it is disposed.
 */
public interface Disposable {
  void dispose();
}
