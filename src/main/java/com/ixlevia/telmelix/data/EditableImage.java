/*
 * Holds one photo, known by a file path, a content URI or both, with its working bitmap, EXIF
 * orientation, face-detection results and a list of edit operations. Construction and setSource
 * first settle the name and folder used for saving, then read the source's pixel size from its
 * header alone. reloadBitmap decodes a scaled, mutable copy of the source. Edits come back through
 * writePixels and updateBitmap, which mark the image modified and can start face detection.
 * updateCache registers the object with FaceDetectionManager, and onFaceDetected then stores faces
 * and eye positions and draws markers. copyScaled and clone duplicate the whole state at a chosen
 * bitmap size.
 */
package com.ixlevia.telmelix.data;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.palette.graphics.Palette;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.FaceDetectionManager;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.IntArrayPool2;
import com.ixlevia.telmelix.utils.MediaUriUtils;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.packs.PackInputStream;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import timber.log.Timber;

public class EditableImage implements FaceDetectionManager.FaceDetectionListener {

    /**
     * detectOrientation sets both orientation fields from the source's EXIF tag. Only
     * exifOrientation is later changed, by resetOrientation and restoreBackup, and it steers
     * getDisplayWidth, getShape and applyRotation.
     */
    private int initialOrientation;
    private int exifOrientation;
    private int originalWidth;
    private int originalHeight;

    /**
     * Snapshot written by saveBackup and read back by restoreBackup; it holds only the orientation
     * and the logical width and height, not the bitmap.
     */
    private int backupOrientation;
    private int backupWidth;
    private int backupHeight;

    private String path;
    private String uri;
    private String baseName;
    private String fileName;
    private String directory;

    private PhotoPath photoPath;
    /**
     * copyScaled copies references out of this Vector, so a copy shares the same Operation
     * instances with its source.
     */
    private final Vector<Operation> operations = new Vector<>();

    private Bitmap bitmap;

    private boolean faceDetected;
    private boolean modified;
    private boolean writeGranted;
    /**
     * -1 means no touch point is known; onFaceDetected overwrites both, and release and setSource
     * put -1 back.
     */
    private float touchX = -1;
    private float touchY = -1;
    private SparseArray<Face> faces;
    /**
     * Keyed by the face's index within faces, not by face id. Each pair holds the left eye, then
     * the right eye, with (-1, -1) where that landmark was not found.
     */
    private SparseArray<Pair<PointF, PointF>> eyePositions = new SparseArray<>();
    private FaceDetectionManager.FaceDetectionListener listener;

    /**
     * Weighted mean HSL lightness from detectLevel, so it lies in 0..1; it stays 0.5 until
     * detectLevel succeeds.
     */
    private float level = 0.5f;

    /**
     * width and height are the logical size, taken from the source header and changed by setWidth,
     * setHeight and restoreBackup. bitmapWidth and bitmapHeight instead record the decoded
     * bitmap's size from reloadBitmap or copyScaled.
     */
    private int width;
    private int height;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Decides the extension of a generated file name and the result of getFormat.
     */
    private boolean png;

    /**
     * png is set before resolvePaths because a generated file name takes its extension from it.
     * resolvePaths runs before readDimensions because it may fill path from the URI. No bitmap is
     * decoded here, and orientation stays 0 until detectOrientation runs.
     */
    private EditableImage(String filePath, String photoUri) {
        path = filePath;
        uri = photoUri;
        png = ResourceUtils.isPng(AppCore.getAppContext(), PhotoPath.create(filePath, photoUri));
        resolvePaths();
        readDimensions();
    }

    /**
     * True when either the file path or the URI yields a header with positive width and height.
     * The path is tried first, and the URI only if that fails.
     */
    public static boolean canOpen(PhotoPath photoPath, ContentResolver cr) {
        return canDecodeFile(photoPath.getPath()) || canDecodeUri(photoPath.getUri(), cr);
    }

    public static boolean canDecodeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only the header is read, so no pixel memory is allocated; positive outWidth and
        // outHeight are taken as proof that the source decodes as an image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return (options.outWidth > 0 && options.outHeight > 0);
    }

    public static boolean canDecodeUri(String uri, ContentResolver cr) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        boolean result = false;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream stream = null;
        try {
            // Any exception here, such as a missing file or a permission refusal from the
            // resolver, is logged and leaves result false.
            parcelFileDescriptor = cr.openFileDescriptor(Uri.parse(uri), "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            stream = new FileInputStream(fileDescriptor);
            BitmapFactory.decodeStream(stream, null, options);
            result = (options.outWidth > 0 && options.outHeight > 0);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            // The stream is closed before the descriptor it reads from.
            FileIOTools.close(stream);
            FileIOTools.close(parcelFileDescriptor);
        }
        return result;
    }

    /**
     * Sorts in descending order of population.
     */
    private static int compareByPopulation(Palette.Swatch a, Palette.Swatch b) {
        return b.getPopulation() - a.getPopulation();
    }

    private void readDimensions() {
        // With neither source, the size fields keep their previous values.
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(uri)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, loadBitmapWithOptions returns no bitmap but fills outWidth
        // and outHeight. If no stream opens, the options keep the values they were created with.
        options.inJustDecodeBounds = true;
        loadBitmapWithOptions(path, uri, options);
        width = options.outWidth;
        height = options.outHeight;
        // The original size is written only here, in setSource and in copyScaled, so it keeps the
        // source's size after setWidth or setHeight change the logical size.
        originalWidth = options.outWidth;
        originalHeight = options.outHeight;
    }

    /**
     * A file path wins: baseName and fileName both become its file name, and directory becomes its
     * folder. Otherwise the URI is turned into a file path if possible. When that fails, a new
     * base name is generated, fileName adds .png or .jpg according to the png flag, and directory
     * comes from the SAVE_FILE_PATH preference.
     */
    private void resolvePaths() {
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(uri)) {
            return;
        }
        if (!TextUtils.isEmpty(path)) {
            baseName = ResourceUtils.getFileName(path);
            fileName = ResourceUtils.getFileName(path);
            directory = FileIOTools.extractFilePath(path);
        } else {
            if (!TextUtils.isEmpty(uri)) {
                String resolved = MediaUriUtils.getFilePath(AppCore.getAppContext(), Uri.parse(uri), false);
                if (!TextUtils.isEmpty(resolved)) {
                    path = resolved;
                }
            }
            if (!TextUtils.isEmpty(path)) {
                baseName = ResourceUtils.getFileName(path);
                fileName = ResourceUtils.getFileName(path);
                directory = FileIOTools.extractFilePath(path);
            } else {
                baseName = FileIOTools.getNewFileName();
                fileName = baseName + (png ? ".png" : ".jpg");
                directory = FileIOTools.getRealPath(AppCore.getPreferences().getString("SAVE_FILE_PATH"));
            }
        }
    }

    public static EditableImage create(String path, String uri) {
        return new EditableImage(path, uri);
    }

    public static Bitmap loadBitmap(String filePath, String uri) {
        return loadBitmapWithOptions(filePath, uri, null);
    }

    public static Bitmap loadBitmapWithOptions(String filePath, String uri, BitmapFactory.Options options) {
        return loadBitmapWithListener(filePath, uri, options, null);
    }

    /**
     * Opens the source through FileIOTools by path or URI and decodes it with the given options,
     * which may be null. When a PackKey is given, the stream is wrapped in a PackInputStream
     * before decoding. Returns null when no stream opens or the decoder fails; with
     * inJustDecodeBounds set, it returns null but fills the options.
     */
    public static Bitmap loadBitmapWithListener(String filePath, String uri, BitmapFactory.Options options, PackKey listener) {
        Bitmap bitmap = null;
        InputStream stream = FileIOTools.openStream(AppCore.getAppContext(), filePath, uri);
        InputStream inputStream = stream;
        if (listener != null) {
            inputStream = new PackInputStream(stream, listener);
        }
        if (stream != null) {
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                // Only the underlying stream is closed; the PackInputStream wrapper is not closed
                // on its own.
                FileIOTools.close(stream);
            }
        }
        return bitmap;
    }

    /**
     * Replaces the working bitmap with a fresh decode of the source at maxSize by compressFormat
     * pixels, and records that size in bitmapWidth and bitmapHeight. The old bitmap is dropped,
     * not recycled. A failed decode throws before any field changes.
     */
    public Bitmap reloadBitmap(int maxSize, int compressFormat) throws Exception {
        Bitmap bitmap = decodeBitmap(maxSize, compressFormat);
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        return bitmap;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    /**
     * For 90 and 270 degree orientations the sides swap. For example, an 800x600 bitmap tagged
     * ROTATE_90 reports a display width of 600 and a display height of 800.
     */
    public int getDisplayWidth() {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return bitmapHeight;
        }
        return bitmapWidth;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getDisplayHeight() {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return bitmapWidth;
        }
        return bitmapHeight;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    /** True when the original photo is taller than it is wide. */
    public boolean isPortrait() {
        return originalHeight > originalWidth;
    }

    /**
     * Returns orientation, width and height to the last saveBackup snapshot and leaves the bitmap
     * and its size fields alone. Without an earlier saveBackup, all three become 0.
     */
    public void restoreBackup() {
        exifOrientation = backupOrientation;
        width = backupWidth;
        height = backupHeight;
    }

    /**
     * Unregisters first, so each updateCache call yields one delivery. Stores the touch point and
     * faces, then records each face's left and right eye landmarks under its index. Unless the app
     * config disables or hides the overlay, it draws blue 2 px outlines around each face, its
     * mouth and its eyes, and then passes the results on to the listener set by setListener.
     */
    @Override
    public void onFaceDetected(float touchX, float touchY, SparseArray<Face> faces) {
        FaceDetectionManager.getInstance().removeListener(this);
        this.touchX = touchX;
        this.touchY = touchY;
        this.faces = faces;
        if (faces != null) {
            if (faces.size() > 0) {
                for (int i = 0; i < faces.size(); i++) {
                    // (-1, -1) marks a missing eye landmark; the drawing step below skips such
                    // points.
                    PointF leftEyePosition = new PointF(-1f, -1f);
                    PointF rightEyePosition = new PointF(-1f, -1f);
                    for (Landmark landmark : faces.valueAt(i).getLandmarks()) {
                        if (landmark.getType() == Landmark.LEFT_EYE) {
                            leftEyePosition = landmark.getPosition();
                        } else if (landmark.getType() == Landmark.RIGHT_EYE) {
                            rightEyePosition = landmark.getPosition();
                        }
                    }
                    eyePositions.append(i, new Pair<>(leftEyePosition, rightEyePosition));
                }
            }
        }
        boolean skipOverlay = AppCore.getAppConfig().disableFaceOverlay || AppCore.getAppConfig().hideFaceOverlay;
        if (!skipOverlay) {
            if (faces != null) {
                if (faces.size() > 0) {
                    // Canvas can only draw into a mutable bitmap, so an immutable one is first
                    // replaced by a copy.
                    if (!bitmap.isMutable()) {
                        bitmap = BitmapUtils2.copyBitmap(bitmap);
                    }
                    // Mark the detected faces, mouths and eyes on the bitmap
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2);
                    paint.setColor(Color.BLUE);
                    for (int i = 0; i < faces.size(); i++) {
                        PointF position = faces.valueAt(i).getPosition();
                        // The cast applies to the width before the division: a face 205.7 px wide
                        // gives 205 / 10 = 20 px radius.
                        int eyeRadius = (int) faces.valueAt(i).getWidth() / 10;
                        canvas.drawRect(new RectF(position.x, position.y, position.x + faces.valueAt(i).getWidth(), position.y + faces.valueAt(i).getHeight()), paint);
                        PointF leftLipPosition = null;
                        PointF rightLipPosition = null;
                        PointF bottomLipPosition = null;
                        for (Landmark landmark : faces.valueAt(i).getLandmarks()) {
                            if (landmark.getType() == Landmark.LEFT_MOUTH) {
                                leftLipPosition = landmark.getPosition();
                            } else if (landmark.getType() == Landmark.BOTTOM_MOUTH) {
                                bottomLipPosition = landmark.getPosition();
                            } else if (landmark.getType() == Landmark.RIGHT_MOUTH) {
                                rightLipPosition = landmark.getPosition();
                            }
                        }
                        // The mouth box runs from the left mouth corner to the right corner and
                        // down to the bottom lip. It is drawn only when all three landmarks exist.
                        if (leftLipPosition != null && rightLipPosition != null && bottomLipPosition != null) {
                            canvas.drawRect(new RectF(leftLipPosition.x, leftLipPosition.y, rightLipPosition.x, bottomLipPosition.y), paint);
                        }
                        if (eyePositions.get(i) != null) {
                            Pair<PointF, PointF> eyePositionsPair = eyePositions.get(i);
                            PointF leftEyePosition = eyePositionsPair.first;
                            PointF rightEyePosition = eyePositionsPair.second;
                            if (leftEyePosition.x != -1 && leftEyePosition.y != -1) {
                                canvas.drawCircle(leftEyePosition.x, leftEyePosition.y, eyeRadius, paint);
                            }
                            if (rightEyePosition.x != -1 && rightEyePosition.y != -1) {
                                canvas.drawCircle(rightEyePosition.x, rightEyePosition.y, eyeRadius, paint);
                            }
                        }
                    }
                }
            }
            if (listener != null) {
                listener.onFaceDetected(touchX, touchY, faces);
            }
        }
    }

    /**
     * Rotates the bitmap by the angle its EXIF orientation names (90, 180 or 270 degrees about its
     * centre) and installs the result through updateBitmap, which also starts face detection when
     * updateCache is true. For 90 and 270 on a non-square bitmap the rotated size differs, so
     * updateBitmap keeps a copy of it; for 180, a mutable bitmap is overwritten in place. Any
     * other orientation only refreshes detection when asked. exifOrientation itself is not changed
     * here; resetOrientation sets it to normal.
     */
    public void applyRotation(boolean updateCache) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(270, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            updateBitmap(rotated, null, updateCache);
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            updateBitmap(rotated, null, updateCache);
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            Matrix matrix = new Matrix();
            matrix.postRotate(180, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            updateBitmap(rotated, null, updateCache);
        } else if (updateCache) {
            updateCache();
        }
    }

    /**
     * Calling this again overwrites the earlier snapshot; copyScaled carries the snapshot over to
     * copies.
     */
    public void saveBackup() {
        backupOrientation = exifOrientation;
        backupWidth = width;
        backupHeight = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Reads the EXIF orientation through OrientationUtils, or uses 0 when PhotoPath reports the
     * source empty, and sets both exifOrientation and initialOrientation to it.
     */
    public int detectOrientation() {
        int orientation;
        if (PhotoPath.create(path, uri).isEmpty()) {
            orientation = 0;
        } else {
            orientation = OrientationUtils.getOrientation(PhotoPath.create(path, uri));
        }
        exifOrientation = orientation;
        initialOrientation = orientation;
        return orientation;
    }

    /**
     * Copies the whole bitmap with a stride equal to its width, so pixels must hold at least width
     * * height ints. With no bitmap, the array is left untouched.
     */
    public void getPixels(int[] pixels) {
        if (bitmap != null) {
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * With no URI, write access is assumed exactly when a file path exists. With a URI,
     * FileIOTools decides, and a SecurityException from that check counts as granted.
     */
    public void checkWriteAccess() {
        if (TextUtils.isEmpty(uri)) {
            writeGranted = !TextUtils.isEmpty(path);
        } else {
            try {
                writeGranted = FileIOTools.checkRewriteGranted(AppCore.getAppContext(), Uri.parse(uri));
            } catch (SecurityException e) {
                writeGranted = true;
            }
        }
    }

    /**
     * Asks IntArrayPool2 for width * height ints (a 1000x800 bitmap asks for 800000) and fills
     * them with the bitmap's pixels. Returns null when there is no bitmap.
     */
    public int[] getPixelsArray() {
        int[] result = null;
        if (bitmap != null) {
            result = IntArrayPool2.obtain(bitmap.getWidth() * bitmap.getHeight());
            bitmap.getPixels(result, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return result;
    }

    /**
     * Passes the longer recorded bitmap side to copyScaled. When bitmapWidth and bitmapHeight are
     * set, this makes the scale exactly 1, so the bitmap is copied at full size. Object.clone is
     * not used.
     */
    @Override
    public EditableImage clone() {
        int size = Math.max(bitmapWidth, bitmapHeight);
        return copyScaled(size);
    }

    /**
     * Also true after release, which drops the bitmap reference.
     */
    public boolean isRecycled() {
        return (bitmap == null) || (bitmap.isRecycled());
    }

    /**
     * Points the object at a new source and clears edit state: operations, orientation, modified
     * and face flags, faces, eye positions, touch point and sizes. The bitmap, the bitmap size
     * fields, the backup snapshot, photoPath and the listener are kept. The steps then run as in
     * the constructor, followed by detectOrientation, so the orientation is read from the new
     * source.
     */
    public void setSource(String path, String uri) {
        this.path = path;
        this.uri = uri;
        operations.clear();
        exifOrientation = 0;
        initialOrientation = 0;
        modified = false;
        faceDetected = false;
        eyePositions.clear();
        if (faces != null) {
            faces.clear();
        }
        touchX = -1;
        touchY = -1;
        width = 0;
        height = 0;
        originalWidth = 0;
        originalHeight = 0;
        png = ResourceUtils.isPng(AppCore.getAppContext(), PhotoPath.create(path, uri));
        resolvePaths();
        readDimensions();
        detectOrientation();
    }

    /**
     * Builds a new object for the same source, whose constructor re-reads the header, and copies
     * the state across. The bitmap is scaled so that its longer side becomes size: a 2000x1500
     * bitmap with size 1000 gives scale 2 and a 1000x750 copy. A scale of exactly 1, or a
     * non-positive one from a negative size, copies the bitmap unscaled as a mutable bitmap.
     */
    public EditableImage copyScaled(int size) {
        EditableImage copy = EditableImage.create(path, uri);
        copy.modified = modified;
        copy.png = png;
        copy.level = level;

        copy.height = height;
        copy.width = width;

        copy.backupWidth = backupWidth;
        copy.backupHeight = backupHeight;
        copy.backupOrientation = backupOrientation;

        copy.baseName = baseName;
        copy.directory = directory;
        copy.path = path;
        copy.uri = uri;

        float scale = Math.max(bitmapWidth, bitmapHeight) / (float) size;
        if (scale == 1 || scale <= 0) {
            copy.bitmap = bitmap.copy(bitmap.getConfig(), true);
            copy.bitmapWidth = bitmapWidth;
            copy.bitmapHeight = bitmapHeight;
        } else {
            copy.bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
            copy.bitmapWidth = copy.bitmap.getWidth();
            copy.bitmapHeight = copy.bitmap.getHeight();
        }
        copy.photoPath = (photoPath != null ? photoPath.copy() : null);
        // addAll copies references, so both objects share the same Operation instances. faces and
        // eyePositions are cloned as arrays, but the Face objects and point pairs inside them are
        // shared as well.
        copy.operations.addAll(operations);
        copy.originalWidth = originalWidth;
        copy.originalHeight = originalHeight;
        copy.exifOrientation = exifOrientation;
        copy.initialOrientation = initialOrientation;
        copy.faceDetected = faceDetected;
        copy.touchX = touchX;
        copy.touchY = touchY;
        copy.faces = (faces != null ? faces.clone() : null);
        copy.eyePositions = eyePositions.clone();
        return copy;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isPng() {
        return png;
    }

    public boolean isWriteGranted() {
        return writeGranted;
    }

    public String getSourcePath() {
        return path;
    }

    /**
     * Decodes the source as a mutable ARGB_8888 bitmap, then scales it to exactly maxSize by
     * compressFormat pixels. inSampleSize is the whole-number ratio of the original width to
     * maxSize: an image 4000 px wide with maxSize 1000 gives 4, so the decoder reads a reduced
     * image before the final scale. Throws when the source can't be decoded or the scale fails.
     */
    public Bitmap decodeBitmap(int maxSize, int compressFormat) throws Exception {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getOriginalWidth() / maxSize;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPreferQualityOverSpeed = true;
        options.inMutable = true;
        Bitmap bitmap = loadBitmapWithOptions(path, uri, options);
        if (bitmap == null) {
            throw new Exception("Can't open file, path: " + path + " " + uri);
        }
        // Scaling runs whenever either side differs from the request, so the result has exactly
        // the requested size, even if that changes the aspect ratio.
        if (bitmap.getWidth() != maxSize || bitmap.getHeight() != compressFormat) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxSize, compressFormat, true);
            if (bitmap == null) {
                throw new Exception("Can't create scaled bitmap path: " + path + " w = " + maxSize + " h = " + compressFormat);
            }
        }
        return bitmap;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setListener(FaceDetectionManager.FaceDetectionListener listener) {
        this.listener = listener;
    }

    public void setPhotoPath(PhotoPath photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * Copies the elements into the existing Vector, so anyone holding the list from getOperations
     * sees the new contents. Later changes to newOperations do not carry over.
     */
    public void setOperations(Vector<Operation> newOperations) {
        operations.clear();
        operations.addAll(newOperations);
    }

    /**
     * Downscales to a quarter of each side without filtering (1200x800 becomes 300x200), builds a
     * Palette of up to 16 colours and averages swatch lightness, weighted by population. For
     * example, swatches of lightness 0.2 with 300 pixels and 0.8 with 100 pixels give (60 + 80) /
     * 400 = 0.35. Any exception, such as a side under 4 px producing a zero-size bitmap, is logged
     * and leaves level unchanged.
     */
    public void detectLevel() {
        try {
            int newW = getBitmap().getWidth() / 4;
            int newH = getBitmap().getHeight() / 4;
            Bitmap b = Bitmap.createScaledBitmap(getBitmap(), newW, newH, false);
            Palette.Builder paletteBuilder = new Palette.Builder(b);
            paletteBuilder.maximumColorCount(16);
            Palette palette = paletteBuilder.generate();
            List<Palette.Swatch> swatches = new ArrayList<>(palette.getSwatches());
            Collections.sort(swatches, (first, second) -> compareByPopulation(first, second));
            float summ = 0f;
            long weight = 0;
            for (Palette.Swatch s : swatches) {
                // The level is the mean lightness over all swatches, weighted by population.
                float v = s.getHsl()[2];
                summ += v * s.getPopulation();
                weight += s.getPopulation();
            }
            // summ is a float, so with no swatches 0 / 0 gives NaN rather than an exception, and
            // NaN is stored.
            level = summ / weight;
        } catch (Exception e) {
            Timber.e(e, "::::Error detecting level:");
        }
    }

    /**
     * Same as writePixels, with face detection restarted afterwards.
     */
    public void setPixels2(int[] pixels, int width, int height) {
        writePixels(pixels, width, height, true);
    }

    /**
     * pixels are read with a stride of width, so they must hold width * height values, and a
     * bitmap must already exist. At matching size, the pixels are written into the current bitmap,
     * which Bitmap.setPixels requires to be mutable. At a different size, a new ARGB_8888 bitmap
     * from HackBitmapFactory takes its place. Marks the image modified and, when asked, restarts
     * face detection.
     */
    public void writePixels(int[] pixels, int width, int height, boolean updateCache) {
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            bitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        modified = true;
        if (updateCache) {
            updateCache();
        }
    }

    /**
     * Same as updateBitmap with face detection restarted afterwards; pixels is an optional scratch
     * buffer.
     */
    public void setBitmap2(Bitmap bitmap, int[] pixels) {
        updateBitmap(bitmap, pixels, true);
    }

    /**
     * Detection runs asynchronously, and its results arrive in onFaceDetected.
     */
    public void updateCache() {
        if (bitmap != null) {
            FaceDetectionManager manager = FaceDetectionManager.getInstance();
            // Registering before detection starts means the result always has a listener to reach.
            manager.addListener(this, true);
            FaceDetectionManager.getInstance().detectFacesAsync(bitmap);
        }
    }

    /**
     * Installs newBitmap as the working image. Nothing happens when either bitmap is null or both
     * are the same object, and in that case modified is not set. With a mutable current bitmap of
     * the same size, pixels are copied in through tmpPixels, which is reused if it holds at least
     * width * height ints and is otherwise replaced by a new array. In every other case the
     * current bitmap becomes a mutable copy of newBitmap, so the caller's bitmap is never the one
     * edited later.
     */
    public void updateBitmap(Bitmap newBitmap, int[] tmpPixels, boolean updateCache) {
        if (bitmap != null && newBitmap != null && bitmap != newBitmap) {
            int[] pixels = tmpPixels;
            if (bitmap.isMutable() && bitmap.getWidth() == newBitmap.getWidth() && bitmap.getHeight() == newBitmap.getHeight()) {
                if (pixels == null || pixels.length < newBitmap.getWidth() * newBitmap.getHeight()) {
                    pixels = new int[newBitmap.getWidth() * newBitmap.getHeight()];
                }
                // Without this flag, the target would be treated as opaque and the copied
                // transparency would not show.
                if (newBitmap.hasAlpha()) {
                    bitmap.setHasAlpha(true);
                }
                newBitmap.getPixels(pixels, 0, newBitmap.getWidth(), 0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                bitmap.setPixels(pixels, 0, newBitmap.getWidth(), 0, 0, newBitmap.getWidth(), newBitmap.getHeight());
            } else {
                bitmap = newBitmap.copy(newBitmap.getConfig(), true);
            }
            modified = true;
            if (updateCache) {
                updateCache();
            }
        }
    }

    public void resetOrientation() {
        exifOrientation = ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Clears the faces and the touch point, and unregisters from FaceDetectionManager so that no
     * later result reaches this object. The bitmap reference is dropped without recycling;
     * isRecycled then reports true.
     */
    public void release() {
        if (faces != null) {
            faces.clear();
        }
        touchX = -1;
        touchY = -1;
        FaceDetectionManager.getInstance().removeListener(this);
        bitmap = null;
    }

    public boolean isRotated() {
        return (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) || (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90);
    }

    public float getLevel() {
        return level;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getFormat() {
        if (isPng()) {
            return "PNG";
        }
        return "JPG";
    }

    public SparseArray<Pair<PointF, PointF>> getEyePositions() {
        return eyePositions;
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    public String getPath() {
        return path;
    }

    public String getDirectory() {
        return directory;
    }

    public SparseArray<Face> getFaces() {
        return faces;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUri() {
        return uri;
    }

    public int getOrientation() {
        return exifOrientation;
    }

    /**
     * Uses the source size from the header, not the bitmap. Equal sides give square. Wider images
     * give album unless tagged 90 or 270 degrees, which turns a 4000x3000 image into portrait.
     * Taller images give portrait whatever the tag.
     */
    public String getShape() {
        if (originalWidth == originalHeight) {
            return "square";
        }
        if (originalWidth > originalHeight) {
            if (exifOrientation != ExifInterface.ORIENTATION_ROTATE_90 && exifOrientation != ExifInterface.ORIENTATION_ROTATE_270) {
                return "album";
            }
            return "portrait";
        } else {
            return "portrait";
        }
    }

    public PhotoPath getPhotoPath() {
        return photoPath;
    }

    public Vector<Operation> getOperations() {
        return operations;
    }
}
