package t3.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class GraphClosure {
  
  /**
   * Returns every node reachable from the roots, where each edge leads from its parent nodes to its
   * neighbour nodes. The roots come first, then the nodes in the order they are reached, each once.
   */
  public static <E, N> List<N> compute(Collection<E> edges, Function<E, ? extends Collection<N>> parents,
                                       Function<E, ? extends Collection<N>> neighbours, Collection<N> roots) {
    Set<N> reached = new LinkedHashSet<>(roots);
    Deque<N> pending = new ArrayDeque<>(reached);
    while (!pending.isEmpty()) {
      N node = pending.poll();
      for (E edge : edges) {
        if (parents.apply(edge).contains(node)) {
          for (N neighbour : neighbours.apply(edge)) {
            if (reached.add(neighbour)) {
              pending.add(neighbour);
            }
          }
        }
      }
    }
    return new ArrayList<>(reached);
  }
}
