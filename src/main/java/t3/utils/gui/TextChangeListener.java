package t3.utils.gui;

/**
 * Typesafe version of {@code ModifyListener} which supports
 * only comparison of new result with older one - it is ignored
 * the specific action of the event happened (insert/remove).
 */
@FunctionalInterface
public interface TextChangeListener
{
	/**
	 * Takes no arguments; read the new value from the source, e.g. getUserText.
	 */
	public abstract void textChanged();
}
