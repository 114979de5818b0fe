package t3.utils.export;

import java.util.Map;

/**
 * The export's file-name options: the prefix for OS reserved names and, per reserved character,
 * its replacement.
 */
public class FileNameSettings 
{
	private final String prefix;
	private final Map<String,String> replacements;
	
	public FileNameSettings( String prefix, Map<String,String> replacements )
	{
		this.prefix = prefix;
		this.replacements = replacements;
	}
	
	public String getPrefix()
	{
		return this.prefix;
	}
	
	/**
	 * Keyed by the reserved character, e.g. "<".
	 */
	public Map<String,String> getReplacements()
	{
		return this.replacements;
	}
}
