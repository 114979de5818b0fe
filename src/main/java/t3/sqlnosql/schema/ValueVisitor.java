package t3.sqlnosql.schema;

import java.util.Date;

/**
 * Visits a {@link Value} by its type; the visit called is the one its {@link SqlType} names.
 */
public interface ValueVisitor
{
	Object visitInteger(Integer v);
	
	Object visitLong(Long v);
	
	Object visitDouble(Double v);
	
	Object visitBoolean(Boolean v);
	
	Object visitString(String v);
	
	Object visitUnicodeString(String v);
	
	Object visitDate(Date d);
	
	Object visitBinary(byte[] v);
	
	Object visitBytes(byte[] v);
}
