package t3.utils.properties;

/**
 * The root node of a settings store.
 */
public class PropertyStore extends PropertyNode {
}
