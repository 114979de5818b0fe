package t3.utils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TreePaths {
  
  /**
   * Given a collection of 'values' and a function that returns the parent for a given node, returns the deepest node
   * that all 'values' have in common in their tree.
   *
   * @param values a collection of values; for an empty collection null is returned.
   * @param parentFunction a function that returns the parent for a given node.
   * @param <T> the type of the values in the collection.
   * @return the node that all 'values' have in common on their trees.
   * @throws IllegalArgumentException if the values have no node in common.
   */
  public static <T> T findCommonRoot(Collection<T> values, Function<T, T> parentFunction) {
    if (values.isEmpty()) {
      return null;
    }
    // Each path runs from the root down to the value itself.
    List<LinkedList<T>> paths = values.stream().map(v -> buildPath(v, parentFunction)).collect(Collectors.toList());
    T commonParent = null;
    // For paths [r, a, b] and [r, a, c], r and a are shared and popped, then b and c differ, so a
    // is returned. A single value returns itself.
    while (allShareFirst(paths)) {
      commonParent = paths.get(0).getFirst();
      paths.forEach(LinkedList::pop);
    }
    // Stays null only when the paths do not even share their first element.
    if (commonParent == null) {
      throw new IllegalArgumentException("The passed elements do not belong to the same tree");
    }
    return commonParent;
  }
  
  private static <T> LinkedList<T> buildPath(T leaf, Function<T, T> parentFunction) {
    T current = leaf;
    LinkedList<T> result = new LinkedList<>();
    do {
      result.addFirst(current);
      current = parentFunction.apply(current);
    } while (current != null);
    return result;
  }
  
  private static <T> boolean allShareFirst(List<LinkedList<T>> paths) {
    // When one value is an ancestor of another, its path runs out first and that ancestor is the
    // result.
    if (paths.stream().anyMatch(Collection::isEmpty)) {
      return false;
    }
    long uniqueFirstItemsCount = paths.stream().map(LinkedList::getFirst).distinct().count();
    return uniqueFirstItemsCount == 1;
  }
}
