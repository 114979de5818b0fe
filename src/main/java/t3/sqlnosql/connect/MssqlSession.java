/*
 * Gives SQL Server sessions their own type; the constructor only forwards the connection manager,
 * open JDBC connection, builder factory and value converter to SqlSession.
 */
package t3.sqlnosql.connect;

import java.sql.Connection;
import java.util.function.Supplier;

import t3.sqlnosql.StatementBuilder;
import t3.sqlnosql.connman.ConnectionManager;

class MssqlSession extends SqlSession
{
	MssqlSession( ConnectionManager connectionManager, Connection connection, Supplier<? extends StatementBuilder> statementBuilderFactory, ValueConverter valueConverter ) 
	{
		super( connectionManager, connection, statementBuilderFactory, valueConverter );
	}
}
