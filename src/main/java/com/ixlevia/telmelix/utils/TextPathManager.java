package com.ixlevia.telmelix.utils;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.TextPath;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.model.MiniatureModelSigma;
import logging.Logger2;

/**
 * The paths the text tool lays a text along, by id from 1: four curves in a 100 x 100 box (an
 * arc up, an arc down, a wave and a circle). Each is written once as an SVG file in the app's
 * "text_paths" folder, which the list thumbnails are drawn from.
 */
public class TextPathManager {
    private static final String[] PATH_DATA = {
            "M5,70 Q50,10 95,70",
            "M5,30 Q50,90 95,30",
            "M5,50 C20,20 35,20 50,50 C65,80 80,80 95,50",
            "M50,10 A40,40 0 1,1 49.99,10"
    };

    private static TextPathManager instance;

    private final List<TextPath> paths = new ArrayList<>();

    public static synchronized TextPathManager getInstance() {
        if (instance == null) {
            instance = new TextPathManager();
        }
        return instance;
    }

    private TextPathManager() {
        File dir = new File(AppCore.getAppContext().getFilesDir(), "text_paths");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger2.w("text path folder %s can't be made", dir);
        }
        for (int i = 0; i < PATH_DATA.length; i++) {
            int id = i + 1;
            File file = new File(dir, id + ".svg");
            if (!file.exists()) {
                writeSvg(file, PATH_DATA[i]);
            }
            Path path = PathParser.createPathFromPathData(PATH_DATA[i]);
            paths.add(new TextPath(id, file.getAbsolutePath(), null, path));
        }
    }

    private static void writeSvg(File file, String pathData) {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">"
                    + "<path d=\"" + pathData + "\" fill=\"none\" stroke=\"#000000\" stroke-width=\"6\"/></svg>");
        } catch (IOException e) {
            Logger2.w(e, "text path file %s can't be written", file);
        }
    }

    /** The path with this id, or null for an unknown id. */
    public TextPath getTextPath(int id) {
        for (TextPath path : paths) {
            if (path.getId() == id) {
                return path;
            }
        }
        return null;
    }

    /** Every path, as the thumbnails of the path list. */
    public List<Miniature> getAll() {
        List<Miniature> result = new ArrayList<>();
        for (TextPath path : paths) {
            result.add(new FavoriteMiniature(path.getId(), new MiniatureModelSigma(path.getId())));
        }
        return result;
    }
}
