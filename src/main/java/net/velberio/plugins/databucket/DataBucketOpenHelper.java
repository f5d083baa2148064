/*
 * SQLiteOpenHelper whose schema is assembled from Bucket extensions registered in a static list.
 * Creation, upgrade and downgrade each run every registered bucket's statement for that event, in
 * registration order, inside one transaction.
 */
package net.velberio.plugins.databucket;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.velberio.plugins.databucket.meta.Bucket;

public final class DataBucketOpenHelper extends SQLiteOpenHelper {

    /**
     * Shared by all helper instances and never cleared; the order of registration is the order in
     * which statements run.
     */
    private static final List<Bucket> buckets = new ArrayList<>();

    public static final String TAG = "DataBucketOpenHelper";

    public DataBucketOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static final boolean registerExtension(Bucket bucket) {
        return buckets.add(bucket);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.d(TAG, "onOpen " + db.getPath());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If any statement throws, endTransaction runs without setTransactionSuccessful, so every
        // table created in this pass is rolled back and the exception propagates.
        db.beginTransaction();
        try {
            for (Bucket bucket : buckets) {
                db.execSQL(bucket.getCreateTableSqlStatement());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            for (Bucket bucket : buckets) {
                String sql = bucket.getUpgradeSqlStatement(oldVersion, newVersion);
                // A bucket with nothing to change for this version step returns null or an empty
                // string and is skipped.
                if(sql != null && !sql.isEmpty()) {
                    db.execSQL(sql);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            for (Bucket bucket : buckets) {
                String sql = bucket.getDowngradeSqlStatement(oldVersion, newVersion);
                // Same rule as for upgrades: buckets returning null or an empty string add no
                // statement.
                if(sql != null && !sql.isEmpty()) {
                    db.execSQL(sql);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
