/*
 * Static helpers that turn Android content URIs into file paths and back into MediaStore rows,
 * read and write MediaStore dates and orientation, open an image picker, and copy picked content
 * into app storage. Most helpers open a ContentResolver cursor, read the first row, close the
 * cursor in a finally block, and turn exceptions into a log entry plus a default result such as
 * null, 0 or ORIENTATION_NORMAL. Path resolution runs through resolveFilePath: a file URI gives
 * its path, document URIs are handled per provider authority in getPathFromDocument, and other
 * content URIs fall back to the _data column and then an _id lookup in the image or video tables.
 * createPhotoPath and resolveDocumentUri then map a found path back to a MediaStore URI through
 * getMediaStoreUri.
 */
package com.ixlevia.telmelix.utils;

import com.zendelia.visx.sdk.util.strings.UiStrings;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;

import logging.Logger2;

import com.ixlevia.telmelix.R;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The class has no fields, so calls share no state here; order matters only through the provider
 * rows and files they touch.
 */
public final class FileUtils {

    /**
     * Asks the media scanner to index one path; a null or empty path is dropped before the call,
     * which lets scanUri pass an unresolved path without checking it.
     */
    public static void scanFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // A null mime type array leaves the type for the scanner to infer, and the null callback
        // gives the caller no completion signal.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Shows the same chooser with no callback; the picked URIs come back through onActivityResult
     * under the given request code.
     */
    @Deprecated
    public static void openPicker(final Activity activity, final int code, final boolean isMultiple) {
        openGetContentChooser(activity, code, isMultiple, null);
    }

    @Deprecated
    public static void openGetContentChooser(final Activity activity, final int code, final boolean isMultiple, PermissionUtils.PickerCallback callback) {
            // GET_CONTENT returns one or more content URIs to the activity's onActivityResult,
            // matched by the request code passed below.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Read, write and persistable grants are requested so the returned URIs can still be
            // opened after the picker closes.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
            String[] mimetypes = {"image/gif", UiStrings.ImagePngMimeType, "image/jpeg"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            intent.setType("*/*");
            // CATEGORY_OPENABLE limits results to URIs that can be opened as streams with
            // openInputStream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.choose_picture)), code);
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row of a query made with the application
     * context; returns null when there is no cursor, no row, or the query throws, in which case
     * the error is logged.
     */
    public static String getDisplayName(Uri uri) {
        String displayName = null;
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = AppCore.getAppContext().getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null, null);

            if (cursor != null) {
                // The loop breaks after its first pass, so it works as a first-row check and only
                // the first row counts.
                while (cursor.moveToNext()) {
                    // getColumnIndex gives -1 when the provider lacks the column; getString(-1)
                    // then throws, the catch logs it, and null is returned.
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    break;
                }
            }

        } catch (Exception e) {
            Logger2.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Maps a Downloads URI to a file path by taking its display name and searching the public
     * Downloads folder tree for a file of that name; returns null with no row, no match, or a
     * match that is not a file: URI.
     */
    public static String getDownloadsPath(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                    // The public Downloads directory is wrapped as a file-backed DocumentFile so
                    // the tree walk uses plain directory listings.
                    DocumentFile storageFileNode = DocumentFile.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                    DocumentFile file = findFileInTree(storageFileNode, fileName);
                    if (file != null) {
                        String filePath = Uri.decode(file.getUri().toString());
                        if (filePath.startsWith("file://")) {
                            path = filePath.replaceFirst("file://", "");
                        }
                    }

                    // Only the first row is examined.
                    break;
                }
            }

        } catch (Exception e) {
            Logger2.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Recurses into every subdirectory first and returns the first match found there in listing
     * order; only when no subdirectory holds the name are this node's direct children checked, so
     * with both Downloads/a.pdf and Downloads/x/a.pdf the nested file wins.
     */
    private static DocumentFile findFileInTree(DocumentFile tree, String fileName) {
        for (DocumentFile node : tree.listFiles()) {
            if (node.isDirectory()) {
                DocumentFile file = findFileInTree(node, fileName);
                if (file != null) {
                    return file;
                }
            }
        }
        return tree.findFile(fileName);
    }

    /**
     * Returns DATE_MODIFIED of the first row as MediaStore stores it, in seconds; 0 means no row
     * or a failed query.
     */
    public static long getDateModified(Uri uri) {
        long dateModified = 0;
        Cursor cursor = null;

        try {
            final ContentResolver contentResolver = AppCore.getAppContext().getContentResolver();
            final String[] projection = {MediaStore.Images.Media.DATE_MODIFIED};
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                // getColumnIndexOrThrow throws when the column is absent; the catch logs it and 0
                // is returned.
                if (cursor.moveToFirst())
                    dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dateModified;
    }

    /**
     * Writes a new DATE_MODIFIED onto an existing row; the argument is in milliseconds and is
     * stored in seconds, so 5000 becomes 5. The first query only checks that a row exists, and
     * without a row or cursor nothing is written.
     */
    public static void updateDateModified(Uri uri, long dateModified) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = AppCore.getAppContext().getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified / 1000);
                if (cursor.moveToFirst()) {
                    // A null selection updates the row the URI itself addresses.
                    contentResolver.update(uri, values, null, null);
                }
            }
        } catch (Exception e) {
            Logger2.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /*
     * Updates an existing media entry or inserts a new image entry
     */
    public static void updateMediaStoreImage(Context context, Uri uri, int orientation, long time) {
        // Converts the orientation with OrientationUtils, then queries the given URI: when it has
        // a row, orientation and modification time are updated in place; when it has none, a new
        // entry is inserted into the external image collection; when the query gives no cursor,
        // nothing is written.
        Cursor cursor = null;
        try {
            int orientationValue = OrientationUtils.toMediaStoreOrientation(orientation);
            // Android Q and later address the primary external volume; earlier versions use
            // EXTERNAL_CONTENT_URI.
            Uri imagesUri = ApiLevelUtils.isAndroidQOrLater()
                    ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.ORIENTATION, orientationValue);
                // DATE_MODIFIED and DATE_ADDED take seconds while DATE_TAKEN takes milliseconds,
                // so a time of 3000 ms writes 3, 3 and 3000.
                values.put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000);
                if (!cursor.moveToFirst()) {
                    values.put(MediaStore.Images.Media.DATE_ADDED, time / 1000);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, time);
                    // The new row goes into the images collection rather than at the passed URI,
                    // and the URI returned by insert is not kept.
                    contentResolver.insert(imagesUri, values);
                } else {
                    contentResolver.update(uri, values, null, null);
                }
            }
        } catch (Exception e) {
            Logger2.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the ORIENTATION column of the first row as stored by the provider;
     * ORIENTATION_NORMAL is returned when there is no row or the query fails.
     */
    public static int getOrientation(Uri uri) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = AppCore.getAppContext().getContentResolver();
            final String[] projection = {MediaStore.Images.Media.ORIENTATION};
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    orientation = cursor.getInt(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orientation;
    }

    /**
     * Registers a MediaStore image row for a camera capture and returns the URI from insert; no
     * image bytes are written here, so the caller writes to that URI. On Q and later the row is
     * placed by RELATIVE_PATH under DCIM/Camera; earlier versions set the absolute DATA path
     * instead.
     */
    public static Uri insertCameraImage(Context context, String suggestedFileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, suggestedFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri imageUri;
        if (ApiLevelUtils.isAndroidQOrLater()) {
            imageUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera/");
        } else {
            imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/", suggestedFileName);
            // mkdirs makes sure DCIM/Camera exists before its path is registered; its result is
            // not checked.
            file.getParentFile().mkdirs();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        return context.getContentResolver().insert(imageUri, values);
    }

    /**
     * Copies into the users_remote_textures folder; resolveFilePath calls this when a URI has no
     * resolvable path and copying was requested.
     */
    public static String copyToUserTextures(Context context, Uri uri) {
        return copyUriToDir(context, uri, "users_remote_textures");
    }

    /**
     * Copies the content behind a URI into dirName under the app data directory, named by the
     * URI's display name, then copies EXIF tags from the source. Returns the absolute path of the
     * copy, or null on any exception, including the one new File throws for a null display name.
     */
    public static String copyUriToDir(Context context, Uri uri, String dirName) {
        String result = null;
        try {
            String fileName = getDisplayName(uri);
            File dir = new File(FileIOTools.getDataDir(context), dirName);
            // mkdir creates only the last level, so the data directory must already exist; an
            // existing folder is reused.
            dir.mkdir();
            File out = new File(dir, fileName);
            // Canonical paths resolve "..", so a display name such as "../x.jpg" lands outside dir
            // and null is returned before anything is copied.
            if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
            FileIOTools.copy(uri, out.getAbsolutePath());
            // Save EXIF data
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    // A separate stream is opened to read EXIF; an IOException here skips only the
                    // tags, and the copied file's path is still returned.
                    FileIOTools.copyExif(new ExifInterface(inputStream), new ExifInterface(out.getAbsolutePath()), false);
                }
            } catch (IOException ignored) {
            } finally {
                // Runs whether or not the stream was opened.
                FileIOTools.close(inputStream);
            }
            result = out.getAbsolutePath();
        } catch (Exception ignored) {
        }
        return result;
    }

    /*
     * Path conversion
     */

    public static PhotoPath createPhotoPath(Context context, Uri uri) {
        // Normalises document URIs to MediaStore URIs first, then resolves a path without copying;
        // if the URI is still not a MediaStore URI but has a path, an existing MediaStore row for
        // that path replaces it, and no row is inserted. The path may be null when nothing
        // resolves.
        uri = resolveDocumentUri(context, uri);
        String path = resolveFilePath(context, uri, false);
        if (!TextUtils.isEmpty(path) && !isMediaStoreUri(uri)) {
            Uri mediaUri = getMediaStoreUri(context, path, false);
            if (mediaUri != null) {
                uri = mediaUri;
            }
        }

        // PhotoPath receives both the resolved file path and the string form of the final URI.
        return PhotoPath.create(path, uri.toString());
    }

    /**
     * Only document URIs with a readable name are changed, and only into the MediaStore row for
     * their resolved path when such a row exists; any other URI comes back unchanged.
     */
    public static Uri resolveDocumentUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final DocumentFile node = DocumentFile.fromSingleUri(context, uri);
            if (node != null && node.getName() != null) {
                final String path = resolveFilePath(context, uri, false);
                if (path != null) {
                    final Uri mediaStoreUri = getMediaStoreUri(context, path, false);
                    if (mediaStoreUri != null) {
                        uri = mediaStoreUri;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Matches by string prefix against the external Files collection and the external Images
     * collection, so a video collection URI does not count.
     */
    private static boolean isMediaStoreUri(Uri uri) {
        String uriString = uri.toString();
        return uriString.startsWith(MediaStore.Files.getContentUri("external").toString())
                || uriString.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
    }

    /**
     * Finds the row whose DATA equals the path in the external image or video table and returns
     * the collection URI plus its id. With toInsert and no row, inserts one with current
     * timestamps and returns its URI; otherwise, or on error, returns null.
     */
    public static Uri getMediaStoreUri(Context context, String path, boolean toInsert) {
        Uri result = null;
        Cursor cursor = null;
        try {
            final ContentResolver cr = context.getContentResolver();
            if (cr == null) {
                return null;
            }

            final String[] imageProjection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA
            };
            // Only a ".mp4" suffix selects the video table; any other extension is searched among
            // images.
            final boolean isVideo = path.endsWith(".mp4");
            final Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The Images DATA and _ID names are the same column names in the video table, so one
            // projection serves both; ordering by _ID makes the lowest id the first row.
            cursor = cr.query(uri, imageProjection, MediaStore.Images.Media.DATA + "=?", new String[]{path}, MediaStore.Images.Media._ID);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                final int columnData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The returned DATA is compared again with equals, so only an exact path match
                // yields a URI.
                if (!cursor.getString(columnData).equals(path)) {
                    return null;
                }

                final int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                final long id = cursor.getLong(columnId);
                // The id is appended to the collection URI, so id 7 in the images table gives the
                // images base URI followed by "/7".
                result = uri.buildUpon().appendPath(String.valueOf(id)).build();
            } else if (toInsert) {
                final long now = System.currentTimeMillis();
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                // As elsewhere, date added and modified are stored in seconds and date taken in
                // milliseconds.
                values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
                if (isVideo) {
                    values.put(MediaStore.Video.Media.DATE_TAKEN, now);
                } else {
                    values.put(MediaStore.Images.Media.DATE_TAKEN, now);
                }
                result = cr.insert(uri, values);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns a file URI's path directly, otherwise the raw "_data" column of the first row; null
     * when the cursor, row or column is missing or the query throws.
     */
    public static String getPathFromUri(Uri uri) {
        String result = null;
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        Cursor cursor = null;

        try {
            ContentResolver contentResolver = AppCore.getAppContext().getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex("_data"));
                }
            }

        } catch (Exception e) {
            Logger2.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Resolves without copying, so it never creates files.
     */
    public static String getFilePath(Context context, Uri uri) {
        return resolveFilePath(context, uri, false);
    }

    /**
     * Tries in order the file: path, the per-provider document lookup, the URI's own _data column,
     * and an _id lookup in the external and then internal image or video tables. With copyInAppDir
     * set and nothing found, the content is copied into users_remote_textures and the copy's path
     * is returned; a null or empty URI gives null.
     */
    public static String resolveFilePath(Context context, Uri uri, boolean copyInAppDir) {
        if (uri == null || uri.toString().isEmpty()) {
            return null;
        }

        final ContentResolver cr = context.getContentResolver();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String path = getPathFromDocument(context, cr, uri);

        // Attempt to get multimedia path
        if (path == null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = queryDataColumn(cr, uri, null, null);

            // for some media files
            if (path == null) {
                // Document-style last segments such as "image:42" are cut to their digits, giving
                // "42" for the _id selection; a plain "42" is used as is.
                String lastSegment = uri.getLastPathSegment();
                if (lastSegment != null && lastSegment.contains(":")) {
                    lastSegment = lastSegment.replaceAll("[^0-9]", "");
                }

                String selection = "_id=?";
                String selectionArgs[] = {lastSegment};
                // The table is chosen by the URI's mime type from ResourceUtils, not by any path.
                boolean isVideo = isVideoUri(uri);
                path = queryDataColumn(cr, isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                if (path == null) {
                    // The internal volume is tried only when the external table has no matching
                    // row.
                    path = queryDataColumn(cr, isVideo ? MediaStore.Video.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI, selection, selectionArgs);
                }
            }
        }

        // The stripped URI is only used to test for an http prefix in the condition below.
        final Uri wrapped = stripActualSuffix(uri);
        boolean isNotEqual = path == null || TextUtils.equals(uri.toString(), path);
        // Within this branch a copy is made only when path is still null and copyInAppDir is true;
        // a found path is returned unchanged.
        if (isNotEqual || wrapped.toString().startsWith("http")) {
            if (path == null) {
                if (copyInAppDir) {
                    path = copyToUserTextures(context, uri);
                }
            }
        }
        return path;
    }

    private static Uri stripActualSuffix(Uri uri) {
        String path = uri.toString();
        String stripped = uri.getPath();
        if (stripped != null) {
            int contentIndex = stripped.indexOf("content://");
            int actualIndex = stripped.indexOf("/ACTUAL");
            if (contentIndex != -1) {
                stripped = stripped.substring(contentIndex, actualIndex == -1 ? stripped.length() : actualIndex);
                path = stripped;
            }
        }

        // This cut also covers URIs whose path held no embedded content URI.
        int actualIndex = path.indexOf("/ACTUAL");
        path = actualIndex != -1 ? path.substring(0, actualIndex) : path;

        return Uri.parse(path);
    }

    /**
     * Handles only document URIs, branching on authority: external storage through
     * FileIOTools.getRealPath, Downloads through a DocumentUtils lookup by name or the folder
     * search, media documents through an _id query, and any other content document through its
     * DATA or display name column. Returns null for non-document URIs or when a branch finds
     * nothing.
     */
    private static String getPathFromDocument(Context context, ContentResolver cr, Uri uri) {
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                return FileIOTools.getRealPath(uri);
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {

                // The document's display name feeds DocumentUtils.resolveUri; when that gives no
                // URI, the Downloads folder search in getDownloadsPath decides the result.
                final DocumentFile node = DocumentFile.fromSingleUri(context, uri);
                Uri fileUri = DocumentUtils.resolveUri(node.getName());

                if (fileUri == null) {
                    fileUri = uri;
                    return getDownloadsPath(context, fileUri);
                }

                try {
                    // A null DATA value falls through to the final null return instead of trying
                    // another branch.
                    String data = queryDataWithSelection(context, fileUri, null, null);
                    if (data != null) {
                        return data;
                    }
                } catch (Exception e) {
                    return null;
                }

            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Media document ids have the form "type:id", so "video:12" selects the video
                // table with id 12, and every other type uses the image table.
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                return queryDataWithSelection(context, contentUri, selection, selectionArgs);
            }
            // Other document providers
            else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {

                String[] projection = new String[] { MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DISPLAY_NAME};
                Cursor cursor = null;
                try {
                    cursor = cr.query(uri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        final int columnIndex;
                        // For URIs starting with the gallery3d prefix the display name is read in
                        // place of DATA, so the result may be a bare file name.
                        if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                            columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        } else {
                            columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        }
                        if (columnIndex != -1) {
                            return cursor.getString(columnIndex);
                        }
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns DATA from the first row for the given selection. Only SecurityException is caught
     * and logged; other exceptions, such as getColumnIndexOrThrow failing on a missing column,
     * reach the caller.
     */
    static String queryDataWithSelection(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (SecurityException e) {
            Logger2.logSecurityException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads DATA from the first row of an all-column query, or the display name for the gallery3d
     * prefix. A value with no path separator is not treated as a path: "photo.jpg" gives null
     * while "/a/photo.jpg" is kept. Errors are logged and give null.
     */
    private static String queryDataColumn(ContentResolver cr, Uri uri, String selection, String[] selectionArgs) {
        String result = null;
        Cursor cursor = null;

        try {
            cursor = cr.query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex;
                if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                    columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                } else {
                    columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                }

                if (columnIndex != -1) {
                    result = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (result != null && !result.contains(File.separator)) {
            return null;
        }

        return result;
    }

    /**
     * A null mime type from ResourceUtils counts as not video; "video/mp4" counts as video.
     */
    public static boolean isVideoUri(Uri uri) {
        String mime = ResourceUtils.getMimeType(uri);
        return mime != null && mime.startsWith("video");
    }

    /**
     * The same test with the "image" prefix, so "image/png" is true and a null type false.
     */
    public static boolean isImageUri(Uri uri) {
        String mime = ResourceUtils.getMimeType(uri);
        return mime != null && mime.startsWith("image");
    }


    /**
     * True only when the query returns a cursor with at least one row; a provider error is logged
     * and gives false.
     */
    public static boolean uriExists(final Context context, final Uri uri) {
        boolean isFileExist = false;
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null);
            isFileExist = cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            Logger2.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isFileExist;
    }

    /**
     * Checks whether the Uri authority is ExternalStorageProvider.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Any path segment starting with "primary" marks the primary shared volume and gives false;
     * otherwise only external storage provider URIs count, so segments "tree" and "abc:DCIM" under
     * that authority give true.
     */
    public static boolean isSdCardUri(Uri uri) {
        for (String pathSegment : uri.getPathSegments()) {
            if (pathSegment.startsWith("primary")) {
                return false;
            }
        }

        if (FileUtils.isExternalStorageDocument(uri)) {
            return true;
        }

        return false;
    }

    /**
     * Lists a tree URI's child documents and keeps only subdirectories, keyed by display name and
     * mapped to a URI that lists that directory's own children. Names starting with "." are
     * skipped, and of two rows with the same name the later one is kept.
     */
    public static Map<String, Uri> listChildDocuments(Uri rootUri) {
        Map<String, Uri> children = new HashMap<>();
        // The query sits outside the try, so its exceptions reach the caller, and a null cursor
        // gives an empty map.
        Cursor cursor = AppCore.getAppContext().getContentResolver().query(rootUri, null, null, null, null);
        if (cursor != null) {
            int docIdIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            int displayNameIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            int mimeTypeIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);
            try {
                while (cursor.moveToNext()) {
                    String displayName = cursor.getString(displayNameIndex);
                    if(displayName.startsWith(".")) {
                        continue;
                    }
                    final String children_docId = cursor.getString(docIdIndex);
                    final String mime = cursor.getString(mimeTypeIndex);
                    if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mime)) {
                        // The child URI lists the subdirectory's contents, so it can be passed
                        // back into this method to go one level deeper.
                        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, children_docId);
                        children.put(displayName, childrenUri);
                    }
                }
            } finally {
                FileIOTools.close(cursor);
            }
        }
        return children;
    }

    /*
    * media tools
    */

    public static void scanUri(Context context, Uri uri) {
        // A null URI is ignored; otherwise the path is resolved without copying and passed to
        // scanFile, which drops a null or empty result.
        if (uri == null) {
            return;
        }
        scanFile(context, getFilePath(context, uri));
    }

    /*
    Deletion
     */

    public static boolean deleteFile(final Context context, final String filePath) {
        // Looks up the existing MediaStore row for the path and hands its URI string to
        // FileIOTools.removeFile, whose result is returned.
        final Uri fileUri = FileUtils.getMediaStoreUri(context, filePath, false);
        // No entry is inserted here, so a path without a MediaStore row gives false.
        return fileUri != null && FileIOTools.removeFile(context, fileUri.toString());
    }
}
