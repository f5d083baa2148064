package net.velberio.plugins.databucket.meta;

/**
 * Una tabella del database condiviso. Le classi elencate nell'array "available_buckets" la
 * implementano, hanno un costruttore senza argomenti e il metodo statico
 * 'public static final Bucket bucketFactory()'.
 */
public interface Bucket {

    String getCreateTableSqlStatement();

    /**
     * A single statement for this version step, or null when there is nothing to do.
     */
    String getUpgradeSqlStatement(int oldVersion, int newVersion);

    String getDowngradeSqlStatement(int oldVersion, int newVersion);
}
