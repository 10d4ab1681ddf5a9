/*
 * Builds an index from operation type to the preset files that use it, and writes that index as
 * JSON under the app's files directory. load() fills a PresetArchive, either from a zip read
 * through the content resolver when a Uri was given or from the default loader. buildIndex() then
 * walks every preset's operations into the mappings map, and save() sorts that map by type and
 * writes it out. Calls must follow that order, because archive and mappings stay null until the
 * earlier step has run.
 */
package com.ixlevia.telmelix.utils.stats.analytics.presets.mapping;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.preset.Preset;
import com.ixlevia.telmelix.utils.FileIOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import logging.Logger2;
import presets.PresetArchive;

public class PresetsMappingData {
    /**
     * The two serializers replace Gson's field-based output: an OperationMapping becomes an object
     * whose only key is its type, and a MappingBundle becomes one object keyed by every type. HTML
     * escaping is off, so characters such as < or & in preset names are written literally.
     */
    @NonNull
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(MappingBundle.class, new OperationInfoListHolderSerializer())
            .registerTypeAdapter(OperationMapping.class, new OperationInfoSerializer())
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create();

    @NonNull
    private String basePath;
    @Nullable
    private PresetArchive archive;
    @Nullable
    private Uri uri;

    private boolean loaded;

    private Map<Integer, List<String>> mappings;

    public PresetsMappingData(@NonNull Uri uri) {
        this("analytics/presets/", uri);
    }

    public PresetsMappingData(@NonNull String basePath, @Nullable Uri uri) {
        this.basePath = basePath;
        this.uri = uri;
    }

    private InputStream openUri(@NonNull Uri uri) throws IOException {
        return AppCore.getAppContext().getContentResolver().openInputStream(uri);
    }

    @NonNull
    private String getBasePath() {
        // The two-argument constructor stores whatever it is given, so this falls back to the
        // default when basePath is null.
        return basePath != null ? basePath : "analytics/presets/";
    }

    @NonNull
    private String getFilesPath() {
        String basePath = getBasePath();
        // Inserts a slash only when basePath lacks a leading one; with the default, ".../files"
        // becomes ".../files/analytics/presets/".
        return AppCore.getAppContext().getFilesDir() + (!basePath.startsWith("/") ? "/" + basePath : basePath);
    }

    private void loadDefault() {
        archive = new PresetsMappingDataLoader().loadPresets();
    }

    private void loadFromUri() throws IOException {
        // archive is assigned before reading, so if the zip fails part-way it keeps the entries
        // already added, and finish() is never called on it.
        archive = new PresetArchive();
        readZipInto(archive, openUri(uri));
    }

    private void readZipInto(@NonNull PresetArchive archive,
                             @NonNull InputStream istream) throws IOException {
        ZipInputStream zin = new ZipInputStream(istream);
        try {
            for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
                String name = entry.getName();

                if (name.startsWith("__")) {
                    continue;
                }

                // The key is the entry name up to ".hps": "sky.hps" gives "sky" and "dir/sky.hps"
                // gives "dir/sky". A name without ".hps" makes indexOf return -1, so substring
                // throws StringIndexOutOfBoundsException, which load() catches.
                int endIndex = name.indexOf(".hps");
                String cacheName = name.substring(0, endIndex);

                // add receives the zip stream positioned at this entry; closeEntry then skips any
                // unread bytes so that getNextEntry starts at the next header.
                archive.add(cacheName, zin);
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
        archive.finish();
    }

    public void clearSaved() {
        FileIOTools.removeFolderContent(getSavePath());
    }

    public void buildIndex() {
        // A fresh map on each call, so rebuilding replaces the old index instead of adding to it.
        mappings = new HashMap<>();

        for (String filename : archive.getPresets().keySet()) {
            Preset preset = archive.getPreset(filename);

            if (preset == null) continue;

            for (Operation operation : preset.getOperations()) {
                int type = operation.type();

                if (!mappings.containsKey(type))
                    mappings.put(type, new ArrayList<String>());

                // A filename is added once per operation, so a preset with two type-3 operations
                // appears twice in the type-3 list; list order follows the archive's key
                // iteration.
                mappings.get(type).add(filename);
            }
        }
    }

    @NonNull
    public String getSavePath() {
        // Relies on the base path ending in a slash; a basePath of "x" would give
        // ".../files/xmapping/".
        return getFilesPath() + "mapping/";
    }

    public void load() {
        try {
            if (uri != null) {
                loadFromUri();
            } else {
                loadDefault();
            }
        } catch (Exception e) {
            // Any failure, including the unchecked one from a missing ".hps", is only logged.
            // Nothing sets loaded back to false, so isLoaded stays true after one success even if
            // a later load fails.
            Logger2.e("----- EXCEPTION: %s", e.getMessage());
            return;
        }

        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Checked exceptions escape to the caller. This needs buildIndex first, because mappings is null
     * until then.
     */
    public void save() throws IOException {
        Logger2.d("-----::::============= path: %s", getFilesPath());
        String savePath = getSavePath();
        Logger2.d("-----::::============= savePath: %s", savePath);

        File saveFolder = new File(savePath);
        if (!saveFolder.exists()) {
            saveFolder.mkdirs();
        }

        MappingBundle bundle = new MappingBundle();

        for (int type : mappings.keySet()) {
            List<String> mapping = mappings.get(type);
            bundle.add(new OperationMapping(type, mapping));
        }

        // JsonObject keeps insertion order, so sorting here fixes key order in the output: types 3
        // and 1 are written as {"1":[...],"3":[...]}.
        bundle.sortByType();

        // all presets
        String jsonAll = gson.toJson(bundle);
        File fileAll = new File(saveFolder + File.separator + "operation_presets_mapping_all.json");

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(fileAll);
            fout.write(jsonAll.getBytes(StandardCharsets.UTF_8));
            FileIOTools.close(fout);
        } catch (Exception e) {
            // Write failures surface as RuntimeException rather than IOException; finally closes
            // the stream when write throws before the inner close.
            throw new RuntimeException(e);
        } finally {
            FileIOTools.close(fout);
        }

        for (OperationMapping info : bundle.mappings) {
            String json = gson.toJson(info);
            // Each type also gets its own file; for example, operation_presets_mapping_3.json
            // holds {"3":["a","b"]} through OperationInfoSerializer.
            File file = new File(saveFolder + File.separator + "operation_presets_mapping_" + info.operationType + ".json");

            fout = null;
            try {
                fout = new FileOutputStream(file);
                fout.write(json.getBytes(StandardCharsets.UTF_8));
                FileIOTools.close(fout);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                FileIOTools.close(fout);
            }
        }

        List<String> emptyPresets = archive.getEmptyPresets();
        if (!emptyPresets.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String filename : emptyPresets) {
                // Each name is followed by the platform separator, so the file ends with one. The
                // file is written only when some preset is empty, so a copy from an earlier run
                // stays unless clearSaved ran.
                sb.append(filename).append(System.lineSeparator());
            }
            FileIOTools.saveToFile(savePath, "empty_presets.txt", sb.toString());
        }
    }

    private static class OperationInfoSerializer implements JsonSerializer<OperationMapping> {

        @Override
        public JsonElement serialize(OperationMapping holder, Type type,
                                     JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            object.add(String.valueOf(holder.operationType), context.serialize(holder.presetNames));

            return object;
        }
    }

    private static class OperationInfoListHolderSerializer implements JsonSerializer<MappingBundle> {

        @Override
        public JsonElement serialize(MappingBundle list, Type type,
                                     JsonSerializationContext context) {
            JsonObject object = new JsonObject();

            for (OperationMapping info: list.mappings) {
                object.add(String.valueOf(info.operationType),context.serialize(info.presetNames));
            }
            return object;
        }
    }

    private class MappingBundle {
        List<OperationMapping> mappings = new ArrayList<>();

        public void add(OperationMapping mapping) {
            mappings.add(mapping);
        }

        public void sortByType() {
            Collections.sort(mappings, new Comparator<OperationMapping>() {
                @Override
                public int compare(OperationMapping mapping1, OperationMapping mapping2) {
                    // Integer.compare avoids the overflow that subtracting two far-apart ints
                    // could give.
                    return Integer.compare(mapping1.operationType, mapping2.operationType);
                }
            });
        }
    }

    private class OperationMapping {
        int operationType;
        List<String> presetNames;

        public OperationMapping(int operationType, List<String> presetNames) {
            this.operationType = operationType;
            this.presetNames = presetNames;
        }
    }
}
