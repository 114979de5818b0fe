package t3.utils.analytics;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.SqlFormat;

/**
 * Records what the user does. There is no analytics service: events go to the local log.
 */
public enum UsageLogger {

    INSTANCE;

    public void logExecutedMigrationFromSql(SqlFormat format) {
        Logger.info("Migration from SQL executed ({})", format);
    }
}
