package t3.utils.gui;

/**
 * The content of a tab that may refuse to close, for instance to ask about unsaved changes.
 * Implementers override the forms they need; the others lead to them.
 */
public interface TabCloseable
{
	/**
	 * Whether the tab may close now; may ask the user.
	 */
	default boolean canClose()
	{
		return canClose(true);
	}
	
	/**
	 * Whether the tab may close; isClosing tells that the tab is closing now rather than being
	 * asked ahead.
	 */
	default boolean canClose(boolean isClosing)
	{
		return true;
	}
	
	/**
	 * Asked when the tab is being closed; true lets it close.
	 */
	default boolean tryClose(boolean force)
	{
		return canClose();
	}
}
