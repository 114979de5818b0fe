package t3.sqlnosql.connect;

/**
 * The PostgreSQL driver hands timestamps, dates and times as the MariaDB driver does: a
 * timestamp's local date-time is read as UTC, dates and times keep their epoch milliseconds.
 */
class PostgresValueConverter extends MysqlValueConverter
{
}
