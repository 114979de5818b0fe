package t3.utils.export;

import t3.utils.document.FieldType;

/**
 * The types an imported text value can be converted to, each named as its FieldType. UNDEFINED
 * leaves the type to be detected from the value.
 */
public enum ConversionType 
{
	UNDEFINED,
	STRING,
	INT32,
	INT64,
	DOUBLE,
	DECIMAL128,
	BOOLEAN,
	DATE,
	OBJECT_ID;
	
	/**
	 * @throws IllegalArgumentException for a field type no text converts to
	 */
	public static ConversionType valueOf(FieldType fieldType)
	{
		return valueOf(fieldType.name());
	}
}
