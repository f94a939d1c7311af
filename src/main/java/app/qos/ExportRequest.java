/*
 * Bundles the context, database name, open database handle, upload endpoint and resume flag of one
 * export. Every field is final and set once without checks, so null values pass straight through.
 */
package app.qos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** What a manual export (ExportDb.startExport) works on. */
public class ExportRequest {
    public final Context context;
    public final String dbName;
    public final SQLiteDatabase database;
    public final String endpoint;
    public final boolean resume;

    public ExportRequest(Context context, String dbName, SQLiteDatabase database, String endpoint, boolean resume) {
        this.context = context;
        this.dbName = dbName;
        this.database = database;
        this.endpoint = endpoint;
        this.resume = resume;
    }
}
