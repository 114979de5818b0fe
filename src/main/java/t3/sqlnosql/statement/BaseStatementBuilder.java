/*
 * Holds the dialect-independent part of statement building: a registry of table schemas, an
 * optional catalog and schema prefix for names, and foreign-key statements. The subclass supplies
 * escapeIdentifier, and every duplicate check and generated name here goes through it, so
 * registration rules depend on the dialect's escaping. A table must be registered with addTable
 * before getTable, and any statement method that uses it, can find it.
 */
package t3.sqlnosql.statement;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.Statement;
import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.schema.Table2;

public abstract class BaseStatementBuilder implements StatementBuilder 
{
	protected final SqlFormat sqlFormat;
	
	/**
	 * tables is keyed by raw name and tableNames holds escaped names. Checking both rejects
	 * distinct names that escape alike; e.g. with a 63-character cap, two 70-character names
	 * sharing their first 63 characters collide.
	 */
	private final Map<String, Table2> tables = new HashMap<>();
	private final Set<String> tableNames = new HashSet<>();
	
	/**
	 * When both are null, qualifiedName writes only the bare escaped name.
	 */
	protected String catalog;
	protected String schema;
		
	public BaseStatementBuilder( SqlFormat sqlFormat )
	{
		this.sqlFormat = sqlFormat;
	}
	
	/**
	 * Joins the parts that are set. With bracket escaping, catalog db, schema dbo and name t give
	 * [db].[dbo].[t], and with only the schema set the result is [dbo].[t].
	 */
	protected final String qualifiedName(String name) 
	{
		String q = "";
		if (catalog != null)
		{
			q += escapeIdentifier(catalog) + ".";
		}
		
		if (schema != null)
		{
			q += escapeIdentifier( schema ) + ".";
		}
		
		q += escapeIdentifier(name);
		
		return q;
	}
	
	@Override
	public void setNamespace(String catalog, String schema) 
	{
		// Passing null for either part leaves that part out of qualified names.
		this.catalog = catalog;
		this.schema = schema;
	}
	
	@Override
	public void addTable(Table2 schema) 
	{
		Preconditions.checkNotNull(schema);
		
		String n = escapeIdentifier(schema.getName());
		if (tables.containsKey(schema.getName()) || tableNames.contains(n)) 
		{
			throw new IllegalArgumentException("A table with the name " + n + " does already exist.");
		}
		
		// Reject schemas whose column names collide once escaped.
		{
			// Escaped column names are collected into a set; a set smaller than the column list
			// means two names escape alike. With bracket escaping, "x " and "x" both give [x],
			// since trailing spaces are dropped.
			int uniqueCount = schema.getColumns().stream().map(c -> escapeIdentifier(c.getName())).collect(Collectors.toSet()).size();
			if (schema.getColumns().size() != uniqueCount)
			{
				throw new IllegalArgumentException("The given schema has column name collisions after applying MySQL identifier escaping.");
			}
		}
		
		// The table is stored only after both checks pass, so a rejected schema leaves the
		// registry unchanged.
		tables.put(schema.getName(), schema);
		tableNames.add(n);
	}

	/**
	 * Looks up by the raw, unescaped name given to addTable; an unknown name throws instead of
	 * returning null.
	 */
	protected Table2 getTable( String name )
	{
		Preconditions.checkNotNull(name);
		Table2 ret = tables.get(name);
		if (ret == null)
		{
			throw new IllegalArgumentException(
				"Table with name " + escapeIdentifier(name) + " was not registered with this pipeline."
			);
		}
	
		return ret;
	}
	
	@Override
	public Statement addForeignKey(String constraintName, String tableName, List<String> columns, String refTableName, List<String> refColumns) 
	{
		// The text is built each time the statement is read, from the captured arguments.
		// Constraint fk on table a, columns x, referencing b(y), gives ALTER TABLE [a] ADD
		// CONSTRAINT [fk] FOREIGN KEY ([x]) REFERENCES [b]([y]) with bracket escaping.
		return () -> " ALTER TABLE " + escapeIdentifier(tableName) +
				" ADD CONSTRAINT " + escapeIdentifier(constraintName) + 
				" FOREIGN KEY (" + columns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", ")) + ")" +
				" REFERENCES " + escapeIdentifier(refTableName) + "(" + refColumns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", "))
				+ ") ";
	}
	
	@Override
	public Statement dropForeignKey(String tableName,String constraintName ) 
	{
		return () -> 
			" ALTER TABLE " + escapeIdentifier(tableName) + dropForeignKeyClause() + escapeIdentifier(constraintName);
	}
	
	/**
	 * Sits between the table and constraint names, so any replacement must carry its own leading
	 * and trailing spaces.
	 */
	protected String dropForeignKeyClause()
	{
		return " DROP CONSTRAINT ";
	}
}
