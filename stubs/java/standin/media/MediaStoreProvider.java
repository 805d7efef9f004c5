/*
 * Stand-in for the phone's media provider (authority "media"), which Robolectric does not have.
 * It answers MediaStore's image and video tables from the files on external storage, as if every
 * file there had been scanned: columns _id, _data, _display_name, _size, date_added and
 * date_modified (both the file's last change, in seconds). It understands selections of the form
 * "column = ?" or "column LIKE ?" joined by AND, and an order by one column (asc or desc); delete
 * removes the matching files. The host registers it (Robolectric.setupContentProvider).
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the image or video files on external storage as rows, and filters, sorts and deletes them
 * on disk. Only a "video" path segment is read from the uri, so an item uri ending in a row id
 * still yields or deletes the whole matching table, unlike the real provider, which narrows to
 * that one row.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "_size", "date_added", "date_modified"};
    private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*(=|LIKE)\\s*\\?\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern ORDER = Pattern.compile("\\s*(\\w+)(?:\\s+(ASC|DESC))?\\s*", Pattern.CASE_INSENSITIVE);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = select(uri, selection, selectionArgs);
        if (sortOrder != null) {
            Matcher m = ORDER.matcher(sortOrder);
            if (!m.matches()) {
                throw new IllegalArgumentException("order not understood: " + sortOrder);
            }
            final String column = m.group(1);
            final boolean desc = "desc".equalsIgnoreCase(m.group(2));
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    Object va = value(a, column);
                    Object vb = value(b, column);
                    int c = va instanceof Long ? ((Long) va).compareTo((Long) vb) : String.valueOf(va).compareTo(String.valueOf(vb));
                    return desc ? -c : c;
                }
            });
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File f : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(f, columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (File f : select(uri, selection, selectionArgs)) {
            if (f.delete()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return isVideo(uri) ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts and updates always throw here, while the real MediaStore accepts both.
        throw new UnsupportedOperationException("the media stand-in indexes files on disk only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media stand-in indexes files on disk only");
    }

    private static boolean isVideo(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    /**
     * The media files of the table that uri names and that the selection lets through.
     */
    private List<File> select(Uri uri, String selection, String[] args) {
        String[] types = isVideo(uri) ? new String[]{".mp4", ".mov", ".3gp", ".avi"}
                : new String[]{".jpg", ".jpeg", ".png", ".gif", ".dng"};
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), types, files);
        if (selection == null || selection.trim().isEmpty()) {
            return files;
        }
        String[] clauses = selection.split("(?i)\\s+AND\\s+");
        List<File> result = new ArrayList<>();
        for (File f : files) {
            boolean match = true;
            for (int i = 0; i < clauses.length && match; i++) {
                Matcher m = CLAUSE.matcher(clauses[i]);
                if (!m.matches()) {
                    throw new IllegalArgumentException("selection not understood: " + selection);
                }
                String have = String.valueOf(value(f, m.group(1)));
                String want = args[i];
                match = "=".equals(m.group(2)) ? have.equals(want) : like(have, want);
            }
            if (match) {
                result.add(f);
            }
        }
        return result;
    }

    private static void collect(File dir, String[] types, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, types, out);
            } else {
                String name = f.getName().toLowerCase(Locale.US);
                for (String type : types) {
                    if (name.endsWith(type)) {
                        out.add(f);
                        break;
                    }
                }
            }
        }
    }

    /**
     * SQL LIKE: '%' any run of characters, '_' one character, ASCII letters in either case.
     */
    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    private static Object value(File f, String column) {
        switch (column) {
            case "_id":
                // The id is a hash of the absolute path, not a database row id as in the real
                // provider.
                return (long) (f.getAbsolutePath().hashCode() & 0x7fffffff);
            case "_data":
                return f.getAbsolutePath();
            case "_display_name":
                return f.getName();
            case "_size":
                return f.length();
            case "date_added":
            case "date_modified":
                return f.lastModified() / 1000;
            default:
                // An unknown column gives null here, and the selection compares it as the text
                // "null", where the real provider fails on a column it does not have.
                return null;
        }
    }
}
