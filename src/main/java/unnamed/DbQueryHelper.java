/*
 * Small queries on BusinessCardContentProvider: whether a row with a given value in a column
 * exists, and the current date and time in the form the tables store.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DbQueryHelper extends ContentResolverHolder {

    public DbQueryHelper(Context context) {
        super(context);
    }

    /**
     * True when the table behind uri has at least one row whose column equals value.
     */
    public boolean exists(Uri uri, String column, long value) {
        Cursor cursor = contentResolver.query(uri, new String[]{column}, column + " = ?",
                new String[]{String.valueOf(value)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", so that sorting the text sorts by time.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
