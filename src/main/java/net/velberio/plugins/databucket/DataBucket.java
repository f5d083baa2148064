/*
 * Provides one shared SQLite database for the app, whose tables come from plugin classes listed in
 * the main package's "available_buckets" string-array resource. initializeInstance(Context) must
 * run before getInstance. It instantiates each listed class as a Bucket, registers it with
 * DataBucketOpenHelper and then installs the helper. Callers pair every openDatabase with a
 * closeDatabase: a shared counter opens the writable database on the first open and closes it on
 * the last close.
 */
package net.velberio.plugins.databucket;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import net.velberio.plugins.PlatformUtils.PlatformUtils;
import net.velberio.plugins.databucket.meta.Bucket;

/**
 * Singleton per gestire l'accesso unico al database sqlite
 */
public final class DataBucket {

    private static DataBucket instance;
    private static SQLiteOpenHelper mDataBucketHelper;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; it only changes inside
     * synchronized(this).
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "plusdatabucket.db";
    public static final String TAG = "DataBucket";

    public static void initializeInstance(Context context) {
        synchronized (DataBucket.class) {
            if (instance == null) {
                // Controllo i plugin e se ce ne sono li registro per la creazione delle tabelle
                int ident = PlatformUtils.getResourceIdentifierFromMainPackage(context, "array", "available_buckets");
                String[] valid_buckets = context.getResources().getStringArray(ident);
                for (String cls : valid_buckets) {
                    try {
                        Log.d(TAG, "VALID CLASS: " + cls);
                        // Each entry must be the fully qualified name of a Bucket class with a
                        // public no-argument constructor, since newInstance is used. Any failure
                        // aborts initialisation with a RuntimeException and leaves instance null.
                        Class<?> bucket_class = Class.forName(cls);
                        Bucket bucket = (Bucket) bucket_class.newInstance();
                        // Registration has to happen before the helper's first
                        // getWritableDatabase, because onCreate reads the registered list.
                        DataBucketOpenHelper.registerExtension(bucket);
                    } catch (Exception e) {
                        Log.e(TAG, "Found valid plugin but an exception occurred. The plugin MUST implement static method 'public final Bucket bucketFactory() {...}'", e);
                        throw new RuntimeException(e);
                    }
                }

                initializeInstance(new DataBucketOpenHelper(context, DB_NAME, null, DB_VERSION));
            }
        }
    }

    /**
     * Sets the singleton only once; a second call keeps the helper installed first.
     */
    private static void initializeInstance(SQLiteOpenHelper helper) {
        synchronized (DataBucket.class) {
            if (instance == null) {
                instance = new DataBucket();
                mDataBucketHelper = helper;
            }
        }
    }

    public static DataBucket getInstance() {
        synchronized (DataBucket.class) {
            if (instance == null) {
                throw new IllegalStateException(TAG +
                        " is not initialized, call initializeInstance(..) method first.");
            }

            return instance;
        }
    }

    public SQLiteDatabase openDatabase() {
        synchronized (this) {
            // Example: two callers open, the counter goes to 1 then 2, and both share one handle.
            // The first close brings it to 1 and leaves the database open; the second brings it to
            // 0 and closes it. A later open then gets a fresh writable database.
            if(mOpenCounter.incrementAndGet() == 1) {
                // Opening new database
                Log.d(TAG, "Opening new database");
                mDatabase = mDataBucketHelper.getWritableDatabase();
            }
            return mDatabase;
        }
    }

    public void closeDatabase() {
        synchronized (this) {
            if(mOpenCounter.decrementAndGet() == 0) {
                // Closing database
                Log.d(TAG, "Closing database");
                mDatabase.close();
            }
        }
    }
}
