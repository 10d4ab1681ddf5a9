package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.Operation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import logging.Logger2;

/**
 * The editing history of the current photo: entry 0 is the original (type Integer.MAX_VALUE), each
 * later entry an operation with the image it produced, kept in a file of the session folder (".ps"
 * as JPEG, ".pspng" as PNG when transparency must be kept). A tool reopened on a step reads the
 * image before it from the previous entry's file. Subclasses map the operations' content to the
 * packs they need.
 * <p>
 * A preset's steps, given with setOperations, put the manager in preset mode: getOperations, isEmpty
 * and clear then act on those steps (a tool opened to edit one takes the last and clears them, which
 * ends preset mode) and the history stays as it is. A history put back replaces the preset.
 */
public abstract class OperationsManager {
    /**
     * An operation and the file that holds the image after it. Sessions and presets are written
     * and read as JSON of this class.
     */
    public static class Pair implements Serializable {
        private Operation operation;
        private String filePath;

        public Pair(Operation operation, String filePath) {
            this.operation = operation;
            this.filePath = filePath;
        }

        public static Pair pair(Operation operation, String filePath) {
            return new Pair(operation, filePath);
        }

        public Operation getOperation() {
            return operation;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    private final Vector<Pair> pairs = new Vector<>();
    /**
     * Entries before this index (the original) are not counted as steps by getOperations.
     */
    private int startIndex = 1;
    /**
     * The steps of the preset being applied; the editor replays them on the photo picked for it.
     */
    private final Vector<Operation> presetOperations = new Vector<>();
    private boolean presetMode;

    public abstract List<Integer> resolveOperationIds(List<Operation> operations);

    public abstract Map<Integer, Set<Integer>> groupIdsByPack(List<Operation> operations);

    public abstract List<Miniature> getUsedItems();

    public abstract int[] getMissingIds(List<Operation> operations);

    public abstract Vector<Integer> getMissingPackIds();

    public abstract boolean checkCustomContent();

    /**
     * Starts a new history from the original image.
     */
    public synchronized void init(Bitmap original, boolean isPng) {
        clearHistory();
        Operation operation = new Operation(Integer.MAX_VALUE);
        pairs.add(Pair.pair(operation, saveBitmap(operation, original, isPng)));
    }

    public void addOperation(Operation operation, Bitmap result) {
        addOperation(operation, result, false);
    }

    /**
     * Appends a step; withAlpha keeps the result as PNG.
     */
    public synchronized void addOperation(Operation operation, Bitmap result, boolean withAlpha) {
        pairs.add(Pair.pair(operation, saveBitmap(operation, result, withAlpha)));
    }

    /**
     * Puts a step at index; the steps from there on move one place up.
     */
    public synchronized void insert(int index, Operation operation, Bitmap result) {
        pairs.insertElementAt(Pair.pair(operation, saveBitmap(operation, result, false)), index);
    }

    public void replaceOperation(int index, Operation operation, Bitmap result) {
        replaceOperation(index, operation, result, false);
    }

    /**
     * Replaces the step at index (a tool reopened on it) and its image; the later steps stay.
     */
    public synchronized void replaceOperation(int index, Operation operation, Bitmap result, boolean withAlpha) {
        Pair old = pairs.get(index);
        deleteFile(old.getFilePath());
        pairs.set(index, Pair.pair(operation, saveBitmap(operation, result, withAlpha)));
    }

    /**
     * The step at index, or null when there is none (a tool opened for a new step asks with -1).
     */
    public synchronized Operation getOperation(int index) {
        return index >= 0 && index < pairs.size() ? pairs.get(index).getOperation() : null;
    }

    /**
     * A deep copy of the step at index, which the caller may change without touching the history.
     */
    public synchronized Operation getOperationCopyAt(int index) {
        return getOperation(index).cloneObject();
    }

    /**
     * Takes a preset's steps to apply, in preset mode.
     */
    public synchronized void setOperations(List<Operation> operations) {
        presetOperations.clear();
        presetOperations.addAll(operations);
        presetMode = true;
    }

    public synchronized List<Operation> getPresetOperations() {
        return new ArrayList<>(presetOperations);
    }

    /**
     * On while the editor opens a photo to apply the preset's steps to.
     */
    public synchronized void setPresetMode(boolean presetMode) {
        this.presetMode = presetMode;
    }

    public synchronized boolean isPresetMode() {
        return presetMode;
    }

    /**
     * The steps, without the entries before the start index; in preset mode the preset's own list,
     * so a step set in it stays.
     */
    public synchronized Vector<Operation> getOperations() {
        if (presetMode) {
            return presetOperations;
        }
        Vector<Operation> operations = new Vector<>();
        for (int i = startIndex; i < pairs.size(); i++) {
            operations.add(pairs.get(i).getOperation());
        }
        return operations;
    }

    /**
     * Every entry, the original first, so an index here is an index of getOperation.
     */
    public synchronized Vector<Operation> getAllOperations() {
        Vector<Operation> operations = new Vector<>(pairs.size());
        for (Pair pair : pairs) {
            operations.add(pair.getOperation());
        }
        return operations;
    }

    public synchronized Vector<Pair> getOperationPairs() {
        return new Vector<>(pairs);
    }

    public synchronized String getFilePath(int index) {
        return pairs.get(index).getFilePath();
    }

    /**
     * The file of the image after the last step, or null when there is no history.
     */
    public synchronized String getCurrentFilePath() {
        return pairs.isEmpty() ? null : pairs.lastElement().getFilePath();
    }

    /**
     * The image after the entry at index, read from its file; null when it can't be read.
     */
    public synchronized Bitmap loadBitmap(int index) {
        String path = pairs.get(index).getFilePath();
        return path == null ? null : decode(path);
    }

    /**
     * The image before the first step, or null when there is no history (the cut-out editor's
     * return to a collage that had no session photo).
     */
    public synchronized Bitmap getOriginalBitmap() {
        return pairs.isEmpty() ? null : loadBitmap(0);
    }

    /**
     * The image after the last step, or null when there is no history.
     */
    public synchronized Bitmap getCurrentBitmap() {
        return pairs.isEmpty() ? null : loadBitmap(pairs.size() - 1);
    }

    /**
     * An image file of the history read as a mutable bitmap, with the given decode options when
     * there are any.
     */
    public Bitmap loadBitmap(String path, BitmapFactory.Options options) {
        if (options == null) {
            return decode(path);
        }
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public synchronized boolean isEmpty() {
        return presetMode ? presetOperations.isEmpty() : pairs.isEmpty();
    }

    /**
     * Drops the last step and its file; the original stays.
     */
    public synchronized void removeLastOperation() {
        if (pairs.size() > 1) {
            deleteFile(pairs.remove(pairs.size() - 1).getFilePath());
        }
    }

    /**
     * Drops the history and its files; in preset mode drops the preset instead and ends preset mode.
     */
    public synchronized void clear() {
        if (presetMode) {
            presetOperations.clear();
            presetMode = false;
        } else {
            clearHistory();
        }
    }

    private void clearHistory() {
        for (Pair pair : pairs) {
            deleteFile(pair.getFilePath());
        }
        pairs.clear();
        startIndex = 1;
    }

    public synchronized void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * A copy of the history for a replay; deep copies the operations' cookies too, so the replay
     * can change them without touching the live entries.
     */
    public synchronized Vector<Pair> cloneOperations(boolean deep) {
        Vector<Pair> copy = new Vector<>(pairs.size());
        for (Pair pair : pairs) {
            copy.add(Pair.pair(deep ? pair.getOperation().cloneObject() : pair.getOperation(), pair.getFilePath()));
        }
        return copy;
    }

    /**
     * Puts back a history taken with cloneOperations, in place of a preset being applied.
     */
    public synchronized void restoreOperations(Vector<Pair> operations) {
        pairs.clear();
        pairs.addAll(operations);
        startIndex = 1;
        presetOperations.clear();
        presetMode = false;
    }

    /**
     * The image of operations' entry at index, at the size of current (the image being edited) when
     * it is given; null when the file can't be read.
     */
    public Bitmap getOriginal(Vector<Pair> operations, int index, Bitmap current) {
        String path = operations.get(index).getFilePath();
        Bitmap bitmap = path == null ? null : decode(path);
        if (bitmap != null && current != null
                && (bitmap.getWidth() != current.getWidth() || bitmap.getHeight() != current.getHeight())) {
            bitmap = Bitmap.createScaledBitmap(bitmap, current.getWidth(), current.getHeight(), true);
        }
        return bitmap;
    }

    /**
     * Writes a replayed result into the file of operation's entry in operations; withAlpha keeps
     * it as PNG.
     */
    public void updateOperation(Vector<Pair> operations, Operation operation, Bitmap result, boolean withAlpha) {
        for (Pair pair : operations) {
            if (pair.getOperation() == operation || pair.getOperation().getUUID().equals(operation.getUUID())) {
                String old = pair.getFilePath();
                pair.setFilePath(saveBitmap(operation, result, withAlpha));
                if (old != null && !old.equals(pair.getFilePath())) {
                    deleteFile(old);
                }
                return;
            }
        }
    }

    private static File getHistoryDir() {
        Context context = AppCore.getAppContext();
        String sessionDir = AppCore.getLocalizer().getSessionDir();
        File dir = sessionDir != null ? new File(sessionDir) : new File(FileIOTools.getCacheDir(context), "history");
        dir.mkdirs();
        return dir;
    }

    /**
     * The file path, or null when the image can't be written (the step is kept without image).
     */
    private static String saveBitmap(Operation operation, Bitmap bitmap, boolean withAlpha) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getHistoryDir(), operation.getUUID() + (withAlpha ? ".pspng" : ".ps"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(withAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger2.logException(e);
            return null;
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
