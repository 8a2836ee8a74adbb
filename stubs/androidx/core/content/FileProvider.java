// Stands in for androidx.core.content.FileProvider (androidx.core): serves files under the roots named in its paths XML.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final String[] DEFAULT_COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /** Roots per authority and app folder: name in the URI -> canonical directory. */
    private static final Map<String, Map<String, File>> ROOTS_BY_AUTHORITY = new HashMap<>();

    private Map<String, File> roots;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info.exported) {
            throw new SecurityException("FileProvider must not be exported");
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException("FileProvider must grant URI permissions");
        }
        String authority = info.authority.split(";")[0];
        roots = rootsFor(context, authority, info);
    }

    /** Returns content://authority/name/relative-path for a file inside one of the provider's roots. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        Map<String, File> roots = rootsFor(context, authority, null);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
        String bestName = null;
        String bestRoot = null;
        for (Map.Entry<String, File> entry : roots.entrySet()) {
            String root = entry.getValue().getPath();
            if (isInside(path, root) && (bestRoot == null || root.length() > bestRoot.length())) {
                bestName = entry.getKey();
                bestRoot = root;
            }
        }
        if (bestName == null) {
            throw new IllegalArgumentException("File is outside the configured roots: " + path);
        }
        String relative = path.length() == bestRoot.length() ? ""
                : path.substring(bestRoot.endsWith("/") ? bestRoot.length() : bestRoot.length() + 1);
        return new Uri.Builder()
                .scheme("content")
                .authority(authority)
                .encodedPath(Uri.encode(bestName) + '/' + Uri.encode(relative, "/"))
                .build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        String[] columns = projection != null ? projection : DEFAULT_COLUMNS;
        String[] names = new String[columns.length];
        Object[] values = new Object[columns.length];
        int count = 0;
        for (String column : columns) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                names[count] = column;
                values[count++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                names[count] = column;
                values[count++] = file.length();
            }
        }
        String[] keptNames = new String[count];
        Object[] keptValues = new Object[count];
        System.arraycopy(names, 0, keptNames, 0, count);
        System.arraycopy(values, 0, keptValues, 0, count);
        MatrixCursor cursor = new MatrixCursor(keptNames, 1);
        cursor.addRow(keptValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only mode "r" opens and anything else throws SecurityException; androidx also accepts w,
        // wt, wa, rw and rwt, and throws IllegalArgumentException for an unknown mode.
        if (mode == null || !mode.equals("r")) {
            throw new SecurityException("Only read access is offered, not mode " + mode);
        }
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always 0 and the file stays; androidx deletes the file the URI names and returns 1 when
        // that succeeds.
        return 0;
    }

    /** Maps a URI of this provider back to its file; rejects unknown names and paths leaving the root. */
    private File fileFor(Uri uri) {
        String encoded = uri.getEncodedPath();
        if (encoded == null) {
            throw new IllegalArgumentException("No path in " + uri);
        }
        if (encoded.startsWith("/")) {
            encoded = encoded.substring(1);
        }
        int slash = encoded.indexOf('/');
        String name = Uri.decode(slash < 0 ? encoded : encoded.substring(0, slash));
        String relative = slash < 0 ? "" : Uri.decode(encoded.substring(slash + 1));
        Map<String, File> known = roots != null ? roots : rootsFor(getContext(), uri.getAuthority(), null);
        File root = known.get(name);
        if (root == null) {
            throw new IllegalArgumentException("Unknown root in " + uri);
        }
        File file;
        try {
            file = new File(root, relative).getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + uri, e);
        }
        if (!isInside(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path leaves its root: " + uri);
        }
        return file;
    }

    private static boolean isInside(String path, String root) {
        if (path.equals(root)) {
            return true;
        }
        String prefix = root.endsWith("/") ? root : root + "/";
        return path.startsWith(prefix);
    }

    private static Map<String, File> rootsFor(Context context, String authority, ProviderInfo known) {
        synchronized (ROOTS_BY_AUTHORITY) {
            // The app's folders take part in the key: a new app (a new test) has new folders.
            String key = authority + '@' + context.getCacheDir().getPath();
            Map<String, File> roots = ROOTS_BY_AUTHORITY.get(key);
            if (roots == null) {
                roots = parseRoots(context, authority, known);
                ROOTS_BY_AUTHORITY.put(key, roots);
            }
            return roots;
        }
    }

    private static Map<String, File> parseRoots(Context context, String authority, ProviderInfo info) {
        PackageManager pm = context.getPackageManager();
        if (info == null || info.metaData == null) {
            info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        }
        if (info == null) {
            throw new IllegalArgumentException("No provider found for authority " + authority);
        }
        XmlResourceParser parser = info.loadXmlMetaData(pm, META_DATA_PATHS);
        if (parser == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_PATHS + " meta-data for " + authority);
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("paths".equals(tag)) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                File base = baseDirectory(context, tag);
                if (base == null) {
                    continue;
                }
                if (name == null || name.isEmpty()) {
                    throw new IllegalArgumentException("Path entry <" + tag + "> needs a name");
                }
                File dir = path != null && !path.isEmpty() ? new File(base, path) : base;
                roots.put(name, dir.getCanonicalFile());
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Cannot read " + META_DATA_PATHS + " for " + authority, e);
        } finally {
            parser.close();
        }
        return roots;
    }

    private static File baseDirectory(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return first(context.getExternalFilesDirs(null));
            case "external-cache-path":
                return first(context.getExternalCacheDirs());
            case "external-media-path":
                return first(context.getExternalMediaDirs());
            default:
                return null;
        }
    }

    private static File first(File[] dirs) {
        return dirs != null && dirs.length > 0 ? dirs[0] : null;
    }
}
