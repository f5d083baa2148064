package o;

/**
 * A query with its parameter values (index from 1), bound when QueryUtils runs it.
 */
public class SqlQuery {
    final String sql;
    Object[] args;

    private SqlQuery(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static SqlQuery acquire(String sql, int argCount) {
        return new SqlQuery(sql, argCount);
    }

    public void bindNull(int index) {
        args[index - 1] = null;
    }

    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    /**
     * Drops the bound values; the query is not used after this.
     */
    public void release() {
        args = new Object[0];
    }
}
