/*
 * Lists the column types. Each type carries its column type spelled for SQL Server, MySQL,
 * PostgreSQL and Oracle, and a function that casts a value to its Java type and hands it to the
 * matching ValueVisitor method. Value.accept runs that function, and toNativeSqlType picks a
 * spelling for a SqlFormat.
 */
package t3.sqlnosql.schema;

import java.util.Date;
import java.util.function.BiFunction;

import t3.sqlnosql.SqlFormat;

/**
 * The column types a table can have, each with its native spelling in every dialect and the visit
 * its values take.
 */
public enum SqlType
{
	//        SQL Server        MySQL             PostgreSQL          Oracle
	INTEGER(  "INT",            "INT",            "INTEGER",          "NUMBER(10)",     (v, o) -> v.visitInteger((Integer) o)),
	BIGINT(   "BIGINT",         "BIGINT",         "BIGINT",           "NUMBER(19)",     (v, o) -> v.visitLong((Long) o)),
	DOUBLE(   "FLOAT",          "DOUBLE",         "DOUBLE PRECISION", "BINARY_DOUBLE",  (v, o) -> v.visitDouble((Double) o)),
	BOOLEAN(  "BIT",            "BOOLEAN",        "BOOLEAN",          "NUMBER(1)",      (v, o) -> v.visitBoolean((Boolean) o)),
	VARCHAR(  "VARCHAR(255)",   "VARCHAR(255)",   "VARCHAR(255)",     "VARCHAR2(255)",  (v, o) -> v.visitString((String) o)),
	/**
	 * In PostgreSQL both string types are spelled VARCHAR(255), so there they differ only in the
	 * visit method their values reach.
	 */
	NVARCHAR( "NVARCHAR(255)",  "NVARCHAR(255)",  "VARCHAR(255)",     "NVARCHAR2(255)", (v, o) -> v.visitUnicodeString((String) o)),
	DATETIME( "DATETIME2(3)",   "DATETIME(3)",    "TIMESTAMP(3)",     "TIMESTAMP(3)",   (v, o) -> v.visitDate((Date) o)),
	/**
	 * BINARY and BLOB are both BYTEA in PostgreSQL; the visit method is what tells them apart.
	 */
	BINARY(   "VARBINARY(255)", "VARBINARY(255)", "BYTEA",            "RAW(255)",       (v, o) -> v.visitBinary((byte[]) o)),
	BLOB(     "VARBINARY(MAX)", "LONGBLOB",       "BYTEA",            "BLOB",           (v, o) -> v.visitBytes((byte[]) o));
	
	private final String mssql;
	private final String mysql;
	private final String postgres;
	private final String oracle;
	/**
	 * This is package-private so that Value.accept can apply it. A value of the wrong Java type
	 * throws ClassCastException at the cast, while null passes the cast and reaches the visitor as
	 * null.
	 */
	final BiFunction<ValueVisitor, Object, Object> visit;
	
	SqlType( String mssql, String mysql, String postgres, String oracle, BiFunction<ValueVisitor, Object, Object> visit )
	{
		this.mssql = mssql;
		this.mysql = mysql;
		this.postgres = postgres;
		this.oracle = oracle;
		this.visit = visit;
	}
	
	/**
	 * Each versioned format takes its family's spelling, and any other format falls to the SQL
	 * Server one: BIGINT gives NUMBER(19) under ORACLE_12C and BIGINT under POSTGRE_9_2. A null
	 * format throws NullPointerException at the switch.
	 */
	public String toNativeSqlType( SqlFormat format )
	{
		switch (format)
		{
		case MYSQL:
		case MYSQL_5_7:
			return mysql;
		case POSTGRE:
		case POSTGRE_9_2:
			return postgres;
		case ORACLE:
		case ORACLE_12C:
			return oracle;
		default:
			return mssql;
		}
	}
}
