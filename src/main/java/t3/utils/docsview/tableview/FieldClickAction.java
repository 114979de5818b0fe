package t3.utils.docsview.tableview;

/**
 * What clicking a field does, e.g. showing that field.
 */
@FunctionalInterface
public interface FieldClickAction {
  void run();
}
