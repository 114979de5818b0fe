package t3.utils.export;

/**
 * The settings of one export format.
 */
public interface ExportOptions 
{
	/**
	 * Appends a human-readable summary of these settings for the given format.
	 */
	public void generateExportSummary(ExportFormat exportFormat, StringBuilder buffer);
}
