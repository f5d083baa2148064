package o;

/**
 * Inserts rows through one statement, compiled from getSql on first use, bound by bind.
 */
public abstract class InsertionAdapter<T> {
    private final Database database;
    private SqlStatement statement;

    public InsertionAdapter(Database database) {
        this.database = database;
    }

    public abstract String getSql();

    public abstract void bind(SqlStatement stmt, T value);

    public final void insert(T entity) {
        if (statement == null) {
            statement = new SqlStatement(database.getWritableDatabase().compileStatement(getSql()));
        }
        statement.statement.clearBindings();
        bind(statement, entity);
        statement.statement.executeInsert();
    }
}
