/*
 * Single-method contract that runs a query against a content URI and returns a Cursor.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;

public interface ContentQuery {
   Cursor query(Uri uri);
}
