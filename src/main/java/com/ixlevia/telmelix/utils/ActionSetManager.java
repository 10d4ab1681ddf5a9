/*
 * Keeps a process-wide registry of action sets that are Java-serialized into ".actionSet" files in
 * the actionSets folder of the app data directory. loadInBackground scans that folder on a worker
 * thread and gives each file an integer id, starting at 1 in listing order. A set is deserialized
 * only when first requested and is then cached by id. Saving gives sets that are not yet cached a
 * timestamped file name and a new id, drops a cached set with the same name, and trims the store
 * to 100 files. The directory field is set only by the scan, so the scan must run before saving or
 * deleting.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ActionSetV3;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.Operation;
import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActionSetManager {
    private String actionSetsDir;

    /**
     * Next id to hand out; it only ever increases, so ids are not reused while the process runs.
     */
    private int nextId = 1;
    /**
     * Lazily filled cache; an id can be in filePaths without being here, and findByName and
     * findByOperations see only the sets held here.
     */
    private final Map<Integer, ActionSetV3> actionSets = new HashMap<>();
    /**
     * Holds every known id and the absolute path of its file; this map, not the cache, decides
     * which ids exist.
     */
    private final Map<Integer, String> filePaths = new HashMap<>();

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
    private static volatile ActionSetManager instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock keeps two threads from each creating one.
     */
    public static ActionSetManager getInstance() {
        if (instance == null) {
            synchronized (ActionSetManager.class) {
                if (instance == null) {
                    instance = new ActionSetManager();
                }
            }
        }
        return instance;
    }

    private ActionSetManager() {
    }

    /**
     * Holding the instance lock keeps other synchronized methods waiting until every file found
     * has an id.
     */
    private synchronized void scanActionSetFiles() {
        try {
            actionSetsDir = FileIOTools.getDataDir(AppCore.getAppContext()) + "/actionSets";
            new File(actionSetsDir).mkdirs();
        } catch (Exception e) {
            Logger2.logException(e);
        }

        FilenameFilter filter = new SuffixFilter(".actionSet");
        // listFiles returns null if the path is not a readable directory, and then no ids are
        // added.
        File[] actionSets = new File(actionSetsDir).listFiles(filter);
        if (actionSets != null) {
            for (File actionSet : actionSets) {
                addFilePath(actionSet.getAbsolutePath());
            }
        }
    }

    private void addFilePath(String filePath) {
        filePaths.put(nextId, filePath);
        nextId++;
    }

    /**
     * A missing path, an unreadable file or an object of another type is logged and yields null,
     * and nothing is cached.
     */
    private ActionSetV3 loadActionSet(int id) {
        ActionSetV3 actionSet = actionSets.get(id);
        if (actionSet == null) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(filePaths.get(id));
                ois = new ObjectInputStream(fis);
                actionSet = (ActionSetV3) ois.readObject();
                // Replaces the id stored inside the object with this session's id, since ids are
                // handed out again on each scan.
                actionSet.setId(id);
                actionSets.put(id, actionSet);
            } catch (Exception e) {
                Logger2.logException(e);
            } finally {
                FileIOTools.close(ois);
                FileIOTools.close(fis);
            }
        }
        return actionSet;
    }

    /**
     * Clears the last icon of the evicted object before dropping it from the cache.
     */
    private void removeFromCache(int id) {
        ActionSetV3 actionSet = actionSets.get(id);
        if (actionSet != null) {
            actionSet.setLastIcon(null, "");
        }
        actionSets.remove(id);
    }
    
    public synchronized boolean isEmpty() {
        return filePaths.isEmpty();
    }

    public void saveActionSet(ActionSetV3 actionSet) {
        saveActionSetToFile(actionSet, false);
    }

    /**
     * Returns true only if the object was written.
     */
    public synchronized boolean saveActionSetToFile(ActionSetV3 actionSet, boolean isDuplicate) {
        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            String filePath;
            ActionSetV3 cachedActionSet = findByName(actionSet.getName());
            if (cachedActionSet != null) {
                // Evicting this object first makes deleteActionSet reload the old copy from disk,
                // so removeFromCache clears the icon on that copy and not on this one. The set
                // then gets a new file name and id below.
                if (cachedActionSet == actionSet) {
                    actionSets.remove(actionSet.getId());
                }
                deleteActionSet(cachedActionSet.getId());
            }
            // Found only when the set keeps a cached id and no other cached set has its name, as
            // after a rename; it then overwrites its own file.
            cachedActionSet = actionSets.get(actionSet.getId());
            if (cachedActionSet == null) {
                // Names follow the yyyy_MM_dd_HH_mm_ss pattern with one-second resolution; a
                // numeric suffix is added when that name is already taken.
                String baseName = dateFormat.format(new Date());
                String fileName = baseName + ".actionSet";
                for (int i = 1; new File(actionSetsDir, fileName).exists(); i++) {
                    fileName = baseName + "_" + i + ".actionSet";
                }
                actionSet.setFileName(fileName);
                filePath = actionSetsDir + File.separator + actionSet.getFileName();
                actionSet.setId(nextId);
                actionSets.put(nextId, actionSet);
                filePaths.put(nextId, filePath);
                nextId++;
            } else {
                filePath = actionSetsDir + File.separator + actionSet.getFileName();
            }

            // Set before writing, so the value is stored in the file and drives the order of
            // getSortedActionSets.
            actionSet.setLastUsed();

            // Keep at most 100 sets: drop the one with the lowest id
            if (filePaths.size() > 100) {
                // Example: ids 1 to 101 sort to 101 down to 1, so id 1 is dropped; the set just
                // saved holds the highest id and stays.
                int lastUsedId = getLastUsedId();
                if (lastUsedId > -1) {
                    deleteActionSet(lastUsedId);
                }
            }

            fos = new FileOutputStream(filePath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(actionSet);

            result = true;
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            FileIOTools.close(oos);
            FileIOTools.close(fos);
        }

        return result;
    }

    /**
     * Returns at once; shutdown still lets the queued scan finish and then ends the thread.
     */
    public void loadInBackground() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::scanActionSetFiles);
        executor.shutdown();
    }

    public synchronized void deleteActionSet(int id) {
        ActionSetV3 actionSet = loadActionSet(id);
        if (actionSet != null) {
            // The path is rebuilt from the set's stored file name. If the set cannot be loaded,
            // the file stays, but the id is still forgotten below.
            String filePath = actionSetsDir + File.separatorChar + actionSet.getFileName();
            File file = new File(filePath);
            file.delete();
        }

        filePaths.remove(id);
        removeFromCache(id);
    }

    /**
     * With equal sizes, indexOfSubList can match only at index 0, so this finds a cached set whose
     * operations are equal element by element, in order. Sets not yet loaded are not checked.
     */
    public synchronized ActionSetV3 findByOperations(Vector<Operation> operations) {
        for (ActionSetV3 actionSet : actionSets.values()) {
            Vector<Operation> actionSetOperations = actionSet.getOperations();
            if (actionSetOperations.size() == operations.size() && Collections.indexOfSubList(actionSetOperations, operations) != -1) {
                return actionSet;
            }
        }
        return null;
    }

    public synchronized ActionSetV3 getActionSet(int id) {
        ActionSetV3 result = actionSets.get(id);
        if (result == null) {
            result = loadActionSet(id);
        }
        return result;
    }

    /**
     * Returns the lowest id, which is last after the descending sort, and also removes its
     * LAST_USED_SET preference; -1 means there are no ids.
     */
    private int getLastUsedId() {
        Vector<Integer> ids = getSortedIds();
        if (ids.isEmpty()) {
            return -1;
        }
        int id = ids.lastElement();
        AppCore.getPreferences().remove("LAST_USED_SET:" + id);
        return id;
    }

    /**
     * Loading every known set fills the cache. Sets that fail to load are skipped, and the rest
     * are ordered newest lastUsed first.
     */
    public synchronized Vector<Miniature> getSortedActionSets() {
        List<ActionSetV3> actionSets = new ArrayList<>();
        for (int id : getSortedIds()) {
            ActionSetV3 actionSet = getActionSet(id);
            if (actionSet != null) {
                actionSets.add(actionSet);
            }
        }
        Collections.sort(actionSets, lastUsedComparator);
        return new Vector<Miniature>(actionSets);
    }

    /**
     * Sorts a fresh copy, so the caller can change the result freely; in this class it is called
     * only from synchronized methods.
     */
    Vector<Integer> getSortedIds() {
        Vector<Integer> ids = getActionSetIds();
        Collections.sort(ids, idComparator);
        return ids;
    }

    public synchronized Vector<Integer> getActionSetIds() {
        return new Vector<>(filePaths.keySet());
    }


    /**
     * Matches names exactly, but only among cached sets, so a same-named set that is still only on
     * disk is not found.
     */
    private ActionSetV3 findByName(String name) {
        for (ActionSetV3 actionSet : actionSets.values()) {
            if (name.equals(actionSet.getName())) {
                return actionSet;
            }
        }
        return null;
    }

    /**
     * Sorts by lastUsed in descending order; for example, 200 comes before 100.
     */
    private static final Comparator<ActionSetV3> lastUsedComparator =
            (lhs, rhs) -> Long.compare(rhs.getLastUsed(), lhs.getLastUsed());

    /**
     * Sorts ids in descending order; for example, 3, 1, 2 becomes 3, 2, 1.
     */
    private static final Comparator<Integer> idComparator =
            (lhs, rhs) ->  Integer.compare(rhs, lhs);

    /**
     * Matches the suffix case-sensitively on the bare file name and ignores the directory
     * argument.
     */
    private static class SuffixFilter implements FilenameFilter {
        private final String suffix;

        SuffixFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(suffix);
        }
    }
}
