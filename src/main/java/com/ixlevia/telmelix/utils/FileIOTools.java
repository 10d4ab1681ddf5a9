package com.ixlevia.telmelix.utils;

import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * File and storage helpers: the app's data, cache and save folders, bitmap saving, copying,
 * file name parts and persisted storage-access (SAF) permissions.
 */
public class FileIOTools {
    /** Below this many free bytes the external data folder is not used for new content. */
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;
    private static final String DEFAULT_SAVE_FOLDER = "Telmelix";
    private static final String CUSTOM_TEXT_MASKS_DIR = "custom_text_masks";
    private static final int BUFFER_SIZE = 8192;

    private FileIOTools() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    // ---- folders

    public static boolean isExternalStorageMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }

    public static String getInternalDataDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** The app's folder on external storage, or null when none is mounted. */
    public static String getExternalDataDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : null;
    }

    public static String getExternalFilesDir(Context context) {
        return getExternalDataDir(context);
    }

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null || !isExternalStorageMounted(context)) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /** Where content goes: the external app folder when mounted, else internal storage. */
    public static String getDataDir(Context context) {
        if (isExternalStorageMounted(context)) {
            String external = getExternalDataDir(context);
            if (external != null) return external;
        }
        return getInternalDataDir(context);
    }

    /** Like {@link #getDataDir} but any storage error falls back to internal storage. */
    public static String getDataDirSafe(Context context) {
        try {
            return getDataDir(context);
        } catch (RuntimeException e) {
            return getInternalDataDir(context);
        }
    }

    /** The data folder, or internal storage when the data folder lacks room. */
    public static String getDataDirWithFreeSpaceCheck(Context context) {
        String dir = getDataDirSafe(context);
        if (getFreeSpace(dir) < MIN_FREE_SPACE) {
            return getInternalDataDir(context);
        }
        return dir;
    }

    public static long getInternalFreeSpace(Context context) {
        return getFreeSpace(getInternalDataDir(context));
    }

    private static long getFreeSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return new File(path).getUsableSpace();
        }
    }

    public static String getDefaultSavePath() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, DEFAULT_SAVE_FOLDER).getAbsolutePath();
    }

    /** Creates (if needed) the folder of a pack under the data folder; the result ends with '/'. */
    public static String createDirectoryForPack(String dataDir, String packDirName) {
        File dir = new File(dataDir, packDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** Storage details for error reports. */
    public static String getExtraInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nStorage state: ").append(Environment.getExternalStorageState());
        sb.append("\nData dir: ").append(getDataDirSafe(context));
        sb.append("\nInternal free: ").append(getInternalFreeSpace(context));
        String external = getExternalDataDir(context);
        if (external != null) {
            sb.append("\nExternal free: ").append(getFreeSpace(external));
        }
        return sb.toString();
    }

    // ---- file names

    public static String getNewFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** Name without folder and extension: "/a/b/photo.jpg" gives "photo". */
    public static String extractFileName(String path) {
        String name = extractFileNameWithExt(path);
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Name without folder: "/a/b/photo.jpg" gives "photo.jpg". */
    public static String extractFileNameWithExt(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** Extension without the dot, or "" when there is none. */
    public static String extractFileExt(String path) {
        String name = extractFileNameWithExt(path);
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** Folder part of a path, with its trailing separator dropped. */
    public static String extractFilePath(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : "";
    }

    /**
     * A readable path for a folder the user picked: storage-access tree URIs are shown as the
     * device path they stand for, anything else as given.
     */
    public static String getRealPath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        if (path.startsWith(ContentResolver.SCHEME_CONTENT)) {
            return getRealPath(Uri.parse(path));
        }
        return path;
    }

    public static String getRealPath(Uri uri) {
        if (uri == null) return "";
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath() != null ? uri.getPath() : uri.toString();
        }
        String docId;
        try {
            docId = DocumentsContract.isDocumentUri(AppCore.getAppContext(), uri) ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
        } catch (IllegalArgumentException e) {
            return uri.toString();
        }
        int colon = docId.indexOf(':');
        if (colon < 0) return docId;
        String volume = docId.substring(0, colon);
        String relative = docId.substring(colon + 1);
        String root = "primary".equalsIgnoreCase(volume) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + volume;
        return relative.isEmpty() ? root : root + File.separator + relative;
    }

    // ---- checks

    public static boolean isPathExistsAndReadable(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    /** True when a file with this name is in the picked tree (or plain folder) of uri. */
    public static boolean isFileExists(Uri uri, String fileName) {
        if (uri == null || fileName == null) return false;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath(), fileName).exists();
        }
        DocumentFile dir = DocumentFile.fromTreeUri(AppCore.getAppContext(), uri);
        return dir != null && dir.findFile(fileName) != null;
    }

    /** Only the tree URIs handed out by the storage-access picker carry a document tree. */
    public static boolean isTreeUri(Context context, Uri uri) {
        if (uri == null) return false;
        List<String> segments = uri.getPathSegments();
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && segments.size() >= 2 && "tree".equals(segments.get(0));
    }

    public static boolean isDocumentFileUri(Context context, Uri uri) {
        return uri != null && (DocumentsContract.isDocumentUri(context, uri) || isTreeUri(context, uri));
    }

    public static DocumentFile getDocumentFile(Context context, Uri uri) {
        if (uri == null) return null;
        if (isTreeUri(context, uri)) {
            return DocumentFile.fromTreeUri(context, uri);
        }
        return DocumentFile.fromSingleUri(context, uri);
    }

    /** A tree whose document id ends with ':' is the root of a volume (the whole SD card). */
    public static boolean isSdCardRootSelected(Uri uri) {
        try {
            String docId = DocumentsContract.getTreeDocumentId(uri);
            return docId.endsWith(":") && !docId.startsWith("primary");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A path that lies outside the primary shared storage (a removable card). */
    public static boolean isExternalPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) return false;
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.startsWith("/storage/") && !path.startsWith(primary) && !path.startsWith(getInternalDataDir(context));
    }

    public static boolean isWritePermissionGranted(Context context, Uri uri) {
        if (uri == null) return false;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission() && uri.toString().startsWith(permission.getUri().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app may overwrite the document at uri. */
    public static boolean checkRewriteGranted(Context context, Uri uri) {
        if (uri == null) return false;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).canWrite();
        }
        if (isWritePermissionGranted(context, uri)) return true;
        return context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** The uri can still be opened (the file was not moved or deleted). */
    public static boolean checkUriAvailable(Context context, Uri uri) {
        if (uri == null) return false;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).exists();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        }
    }

    // ---- permissions on picked documents

    public static void takePersistableUriPermission(Context context, Uri uri) {
        if (uri == null) return;
        try {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public static void releasePersistableUriPermission(Context context, Uri uri) {
        if (uri == null) return;
        try {
            context.getContentResolver().releasePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException ignored) {
            // no permission was held for it
        }
    }

    public static void grantUriReadPermission(Context context, Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return;
        try {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    // ---- reading

    /** Opens a file by path, or by uri when the path is empty. Null when neither opens. */
    public static InputStream openStream(Context context, String path, String uri) {
        return openStream(context, path, TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
    }

    public static InputStream openStream(Context context, String path, Uri uri) {
        try {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return new FileInputStream(path);
            }
            if (uri != null) {
                return context.getContentResolver().openInputStream(uri);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return null;
    }

    public static InputStream openStream(Context context, PhotoPath photoPath) {
        return photoPath == null ? null : openStream(context, photoPath.getPath(), photoPath.getUri());
    }

    /** A new file in the save folder (dir when given), named name or a new name; no uri yet. */
    public static PhotoPath createMediaFile(String dir, String name, String extension) {
        File folder = new File(dir != null ? dir : getDefaultSavePath());
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, (name != null ? name : getNewFileName()) + extension);
        return PhotoPath.create(file.getAbsolutePath(), "");
    }

    public static ExifInterface getExifForReading(String path, String uri) {
        try {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return new ExifInterface(path);
            }
            if (!TextUtils.isEmpty(uri)) {
                InputStream in = AppCore.getAppContext().getContentResolver().openInputStream(Uri.parse(uri));
                if (in != null) {
                    try {
                        return new ExifInterface(in);
                    } finally {
                        close(in);
                    }
                }
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return null;
    }

    /** Copies every known tag; with withDimensions the pixel size tags are copied too. */
    public static void copyExif(ExifInterface src, ExifInterface dst, boolean withDimensions) throws IOException {
        for (String tag : EXIF_TAGS) {
            String value = src.getAttribute(tag);
            if (value != null) dst.setAttribute(tag, value);
        }
        if (withDimensions) {
            for (String tag : new String[]{ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH,
                    ExifInterface.TAG_PIXEL_X_DIMENSION, ExifInterface.TAG_PIXEL_Y_DIMENSION}) {
                String value = src.getAttribute(tag);
                if (value != null) dst.setAttribute(tag, value);
            }
        }
        dst.saveAttributes();
    }

    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD,
            ExifInterface.TAG_SOFTWARE, ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT
    };

    // ---- writing

    /** Writes bitmap as JPEG (or PNG when fileName ends with .png) into dir; the path, or null on failure. */
    public static String save2file(Bitmap bitmap, String dir, String fileName) {
        if (dir == null) dir = getCacheDir(AppCore.getAppContext()).getAbsolutePath();
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, fileName);
        Bitmap.CompressFormat format = fileName.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return writeBitmap(bitmap, file, format, 95) ? file.getAbsolutePath() : null;
    }

    public static String save2file(Bitmap bitmap, File dir, String fileName) {
        return save2file(bitmap, dir.getAbsolutePath(), fileName);
    }

    /** A JPEG in dir (the cache folder when null). */
    public static PhotoPath save2file(Bitmap bitmap, String dir) {
        return save2file(bitmap, dir, false);
    }

    /** A new file in dir (the cache folder when null): PNG when withAlpha keeps transparency, else JPEG. */
    public static PhotoPath save2file(Bitmap bitmap, String dir, boolean withAlpha) {
        return save2file(bitmap, dir, getNewFileName(), null, withAlpha);
    }

    /**
     * Writes bitmap as dir/baseName.extension; a null extension is ".png" with withAlpha, else
     * ".jpg". Throws when the file cannot be written.
     */
    public static PhotoPath save2file(Bitmap bitmap, String dir, String baseName, String extension, boolean withAlpha) {
        String ext = extension != null ? extension : (withAlpha ? ".png" : ".jpg");
        String path = save2file(bitmap, dir, baseName + ext);
        if (path == null) {
            throw new IllegalStateException("Cannot write " + baseName + ext);
        }
        return PhotoPath.create(path);
    }

    /** A PNG (keeps transparency) in the temp folder, or in dir when given. */
    public static String save2TempFile(Bitmap bitmap, String dir) {
        return save2file(bitmap, dir, "tmp_" + getNewFileName() + ".png");
    }

    public static String save2CacheAsPng(Bitmap bitmap, String name) {
        return save2file(bitmap, getCacheDir(AppCore.getAppContext()).getAbsolutePath(), name + ".png");
    }

    public static String save2AppFilesFolder(Bitmap bitmap, String fileName) {
        return save2file(bitmap, getFilesDir(AppCore.getAppContext()).getAbsolutePath(), fileName);
    }

    public static String saveJpg2AppFilesFolder(Bitmap bitmap) {
        return save2AppFilesFolder(bitmap, getNewFileName() + ".jpg");
    }

    /** Custom text masks are kept as PNG in the app's files; a previous path is overwritten. */
    public static String saveCustomTextMask(Bitmap bitmap, String previousPath) {
        File dir = new File(getFilesDir(AppCore.getAppContext()), CUSTOM_TEXT_MASKS_DIR);
        if (!dir.exists()) dir.mkdirs();
        File file = !TextUtils.isEmpty(previousPath) && previousPath.startsWith(dir.getAbsolutePath())
                ? new File(previousPath) : new File(dir, "mask_" + getNewFileName() + ".png");
        return writeBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100) ? file.getAbsolutePath() : null;
    }

    public static String saveCustomTextMask(Bitmap bitmap) {
        return saveCustomTextMask(bitmap, null);
    }

    public static void saveToFile(String dir, String fileName, String content) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    // ---- copying

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    public static void copy(File src, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copy(in, out);
        }
    }

    public static void copy(String srcPath, String dstPath) throws IOException {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            copy(in, out);
        }
    }

    public static void copy(String srcPath, Uri dst) throws IOException {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = AppCore.getAppContext().getContentResolver().openOutputStream(dst)) {
            if (out == null) throw new IOException("Cannot open " + dst);
            copy(in, out);
        }
    }

    public static void copy(Uri src, String dstPath) throws IOException {
        try (InputStream in = AppCore.getAppContext().getContentResolver().openInputStream(src); OutputStream out = new FileOutputStream(dstPath)) {
            if (in == null) throw new IOException("Cannot open " + src);
            copy(in, out);
        }
    }

    public static void copy(PhotoPath src, String dstPath) throws IOException {
        try (InputStream in = openStream(AppCore.getAppContext(), src); OutputStream out = new FileOutputStream(dstPath)) {
            if (in == null) throw new IOException("Cannot open " + src.getPath());
            copy(in, out);
        }
    }

    /** Into dst's uri when it has one, else into its file. */
    public static void copy(PhotoPath src, PhotoPath dst) throws IOException {
        if (TextUtils.isEmpty(dst.getUri())) {
            copy(src, dst.getPath());
            return;
        }
        Uri dstUri = Uri.parse(dst.getUri());
        try (InputStream in = openStream(AppCore.getAppContext(), src); OutputStream out = AppCore.getAppContext().getContentResolver().openOutputStream(dstUri)) {
            if (in == null || out == null) throw new IOException("Cannot copy " + src.getPath() + " to " + dstUri);
            copy(in, out);
        }
    }

    /** False when the copy failed. */
    public static boolean copyFile(String srcPath, String dstPath) {
        try {
            copyFileOrThrow(srcPath, dstPath);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyFileOrThrow(String srcPath, String dstPath) throws IOException {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        copy(srcPath, dstPath);
    }

    // ---- removing

    public static boolean removeFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return false;
        if (path.startsWith(ContentResolver.SCHEME_CONTENT)) {
            try {
                return context.getContentResolver().delete(Uri.parse(path), null, null) > 0;
            } catch (SecurityException | IllegalArgumentException e) {
                return false;
            }
        }
        return new File(path).delete();
    }

    /**
     * Removes a media file by its uri (a file uri by its path). When the system asks the user's
     * consent first (a file this app did not create), its request goes to consentRequest and
     * false is returned; the caller removes the file again once consent is given.
     */
    public static boolean removeFile(Context context, Uri uri, Consumer<IntentSender> consentRequest) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).delete();
        }
        try {
            return context.getContentResolver().delete(uri, null, null) > 0;
        } catch (RecoverableSecurityException e) {
            consentRequest.accept(e.getUserAction().getActionIntent().getIntentSender());
            return false;
        } catch (SecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Deletes the files of dir that the filter accepts; sub-folders stay. */
    public static void removeDirFiles(String dir, FilenameFilter filter) {
        File[] files = new File(dir).listFiles(filter);
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }

    /** Deletes the files of dir whose names end with one of the extensions. */
    public static void removeDirFiles(String dir, String... extensions) {
        removeDirFiles(dir, (folder, name) -> {
            for (String ext : extensions) {
                if (name.endsWith(ext)) return true;
            }
            return false;
        });
    }

    /** Empties a folder (files and sub-folders) but keeps the folder itself. */
    public static void removeFolderContent(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteRecursive(file);
        }
    }

    public static void deleteRecursive(File fileOrDir) {
        if (fileOrDir.isDirectory()) {
            File[] children = fileOrDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDir.delete();
    }

    public static void DeleteRecursive(File fileOrDir) {
        deleteRecursive(fileOrDir);
    }
}
