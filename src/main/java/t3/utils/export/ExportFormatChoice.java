/*
 * Supplies the short title and longer description a selectable option shows in ExportFormatDialog.
 */
package t3.utils.export;

public interface ExportFormatChoice 
{
	public String getDescriptionTitle();
	
	public String getDescriptionExtra();
}
