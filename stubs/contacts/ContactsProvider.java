// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have. It keeps every inserted row in memory and answers a query on one row's Uri.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
	// Rows by table, the Uri's first path segment ("raw_contacts", "data"); a row's id is its
	// position in its table, counted from 1.
	private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	// ContentProvider's own applyBatch calls this for each insert, its back references resolved.
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = table(uri);
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> rows = table(uri);
		long id = ContentUris.parseId(uri);
		MatrixCursor cursor = new MatrixCursor(projection);
		if (id >= 1 && id <= rows.size()) {
			ContentValues row = rows.get((int) id - 1);
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	private List<ContentValues> table(Uri uri) {
		String name = uri.getPathSegments().get(0);
		if (!tables.containsKey(name))
			tables.put(name, new ArrayList<ContentValues>());
		return tables.get(name);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Here update and delete change nothing and return 0; the real contacts provider changes the
	 * matching rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
