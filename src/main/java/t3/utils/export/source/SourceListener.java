package t3.utils.export.source;

/**
 * Hears the source connection being chosen (it is then the selection context's selected
 * database) or cleared.
 */
public interface SourceListener
{
	void onSelectSource();
	
	void onClearSource();
}
