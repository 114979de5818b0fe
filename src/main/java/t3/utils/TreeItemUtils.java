/*
 * Searches and collects SWT tree items by the model object each item carries as its data. Most
 * methods share one pattern: seed an explicit stack through pushAll, pop an item, test it, then
 * push that item's children. This gives a depth-first pre-order walk in on-screen order without
 * recursion. Lookups return the first match or null, and collectors return every match in that
 * same order. The server-scoped lookups check only top-level items, the direct children of a
 * server item and one level inside folder or group items, never the whole tree.
 */
package t3.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.document.CompareStatus;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentNode;
import t3.utils.document.KeyedDocument;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.NamedNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.folders.FolderNode;
import t3.utils.tree.folders.GroupNode;

public class TreeItemUtils {
  
  /**
   * Finds the first item with matching 'data' using a depth first search.
   */
  public static TreeItem findItemByData(TreeItem[] items, Object data) {
    // Unlike findItemByKey, this has no null guard, so a null items array throws
    // NullPointerException. A null data argument matches the first item whose data is null.
    Deque<TreeItem> stack = new ArrayDeque<>();
    pushAll(items, stack);
    while (!stack.isEmpty()) {
      TreeItem item = stack.pop();
      if (Objects.equals(item.getData(), data)) {
        return item;
      }
      pushAll(item.getItems(), stack);
    }
    return null;
  }
  
  /**
   * Pushing from last to first leaves items[0] on top of the stack. For roots A, B and C, A is
   * popped first, its children are pushed above B, and all of A's subtree is visited before B.
   */
  private static void pushAll(TreeItem[] items, Deque<TreeItem> stack) {
    for (int i = items.length - 1; i >= 0; i--) {
      stack.push(items[i]);
    }
  }
  
  /**
   * Finds the first item with matching 'key' using a depth first search.
   */
  public static TreeItem findItemByKey(TreeItem[] items, Object key) {
    if (items == null || key == null) {
      return null;
    }
    Deque<TreeItem> stack = new ArrayDeque<>();
    pushAll(items, stack);
    while (!stack.isEmpty()) {
      TreeItem item = stack.pop();
      Object data = item.getData();
      if (data instanceof KeyedDocument && Objects.equals(((KeyedDocument) data).getKey(), key)) {
        return item;
      }
      pushAll(item.getItems(), stack);
    }
    return null;
  }
  
  /**
   * Finds the first item with values on key and name is based on depth first search.
   */
  public static TreeItem findChildItemByName(TreeItem[] items, Object key, String name) {
    if (items == null || key == null || name == null) {
      return null;
    }
    // The name search starts at the keyed item itself and covers only its subtree. A field with
    // the same name under another document is therefore never returned.
    TreeItem item = findItemByKey(items, key);
    if (item == null) {
      return null;
    }
    Deque<TreeItem> stack = new ArrayDeque<>();
    stack.push(item);
    while (!stack.isEmpty()) {
      TreeItem child = stack.pop();
      Object data = child.getData();
      if (data instanceof DocumentField && Objects.equals(((DocumentField) data).getFieldName(), name)) {
        return child;
      }
      pushAll(child.getItems(), stack);
    }
    return null;
  }
  
  /**
   * Finds the item under a server item based on collection name.
   */
  public static TreeItem findCollectionItem(TreeItem[] rootItems, UUID serverId, String name) {
    // The first root item whose server settings id matches ends the search. If that server has no
    // direct child collection with the name, the result is null, even when a later root item
    // carries the same id.
    for (TreeItem item : rootItems) {
      if (item.getData() instanceof ServerNode && Objects.equals(((ServerNode) item.getData()).getServer().getSettings().getId(), serverId)) {
        for (TreeItem child : item.getItems()) {
          if (child.getData() instanceof CollectionNode && Objects.equals(((CollectionNode) child.getData()).getName(), name)) {
            return child;
          }
        }
        return null;
      }
    }
    return null;
  }
  
  /**
   * Finds the item with the given 'name' inside the folder items of a collection item.
   */
  public static TreeItem findNestedItem(TreeItem[] rootItems, UUID serverId, String collection,
                                        String name) {
    TreeItem collectionItem = findCollectionItem(rootItems, serverId, collection);
    if (collectionItem != null) {
      for (TreeItem treeItem : collectionItem.getItems()) {
        Object data = treeItem.getData();
        // Children of the collection are looked into only if they carry a folder or group node,
        // and only their direct children are compared. Names inside nested folders are not
        // reached.
        if (data instanceof FolderNode || data instanceof GroupNode) {
          for (TreeItem child : treeItem.getItems()) {
            if (child.getData() instanceof NamedNode && Objects.equals(((NamedNode) child.getData()).getName(), name)) {
              return child;
            }
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the index of the cell's row by counting the rows above it.
   */
  @Deprecated
  public static int getRowIndex(ViewerCell viewerCell) {
    // Starts at -1 so that the cell's own row counts as 0. A row with two rows above it loops
    // three times and returns 2. The cost grows with the row's position.
    int rowNumber = -1;
    ViewerRow row = viewerCell.getViewerRow();
    while (row != null) {
      rowNumber++;
      row = row.getNeighbor(ViewerCell.ABOVE, false);
    }
    return rowNumber;
  }
  
  /**
   * Children are pushed whether or not their parent is expanded, so an expanded node under a
   * collapsed parent is still included.
   */
  public static List<DocumentNode> getExpandedEntries(TreeItem[] rootItems) {
    Deque<TreeItem> stack = new ArrayDeque<>();
    pushAll(rootItems, stack);
    List<DocumentNode> result = new ArrayList<>();
    while (!stack.isEmpty()) {
      TreeItem item = stack.pop();
      if (item.getExpanded() && item.getData() instanceof DocumentNode) {
        result.add((DocumentNode) item.getData());
      }
      pushAll(item.getItems(), stack);
    }
    return result;
  }
  
  /**
   * Collects the items whose field has a compare status other than IDENTICAL.
   */
  public static List<TreeItem> getItemsWithValue(TreeItem[] rootItems) {
    Deque<TreeItem> stack = new ArrayDeque<>();
    pushAll(rootItems, stack);
    List<TreeItem> result = new ArrayList<>();
    while (!stack.isEmpty()) {
      TreeItem item = stack.pop();
      // A field with a null compare status is left out, just like an IDENTICAL one.
      if (item.getData() instanceof DocumentField && ((DocumentField) item.getData()).getCompareStatus() != null && !CompareStatus.IDENTICAL
          .equals(((DocumentField) item.getData()).getCompareStatus())) {
        result.add(item);
      }
      pushAll(item.getItems(), stack);
    }
    return result;
  }
  
  /**
   * Maps each field with a compare status other than IDENTICAL to its item.
   */
  public static Map<DocumentField, TreeItem> mapItemsByData(TreeItem[] rootItems) {
    Deque<TreeItem> stack = new ArrayDeque<>();
    pushAll(rootItems, stack);
    // The keys rely on DocumentField's equals and hashCode. When two items hold equal fields, the
    // item visited later replaces the earlier one.
    Map<DocumentField, TreeItem> result = new HashMap<>();
    while (!stack.isEmpty()) {
      TreeItem item = stack.pop();
      if (item.getData() instanceof DocumentField && ((DocumentField) item.getData()).getCompareStatus() != null && !CompareStatus.IDENTICAL
          .equals(((DocumentField) item.getData()).getCompareStatus())) {
        result.put((DocumentField) item.getData(), item);
      }
      pushAll(item.getItems(), stack);
    }
    return result;
  }
}
