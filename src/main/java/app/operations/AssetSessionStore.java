/*
 * Serves single operations from the app's assets and answers every other session request with an
 * empty result. loadAssetOperation opens the asset, and readPair reads it as text and parses it
 * into a pair. The parser is a Gson instance that createGson builds with the custom adapters the
 * operation data needs. Saving, restoring and removing do nothing, and the other loaders return an
 * empty vector, null or false.
 */
package app.operations;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.GenericEnumAdapter;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.utils.TextEditorMagicTemplate;
import com.ixlevia.telmelix.utils.UriDeSerializer;
import com.ixlevia.telmelix.visual.components.TextPathDetails;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import logging.Logger2;

public class AssetSessionStore implements SessionStore {

    /**
     * Builds a new Gson on every call; withTextCookie adds the TextCookie style adapter, and the
     * only caller here passes true.
     */
    private Gson createGson(boolean withTextCookie) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lets Gson write NaN and infinite floats instead of throwing on them.
        gsonBuilder.serializeSpecialFloatingPointValues();
        gsonBuilder.registerTypeAdapter(Operation.class, new Operation.DeSerializer());
        Class<DrawFigureBgHelper.ShapeType> enumBct = DrawFigureBgHelper.ShapeType.class;
        // Each enum type gets a GenericEnumAdapter set up with a name string and one of that
        // enum's constants.
        gsonBuilder.registerTypeAdapter(enumBct, new GenericEnumAdapter<>(enumBct, "stName", DrawFigureBgHelper.ShapeType.NONE));
        Class<DrawFigureBgHelper.DrawType> enumBct1 = DrawFigureBgHelper.DrawType.class;
        gsonBuilder.registerTypeAdapter(enumBct1, new GenericEnumAdapter<>(enumBct1, "dtName", DrawFigureBgHelper.DrawType.COLOR));
        gsonBuilder.registerTypeAdapter(MaskAlgorithmCookie.class, new MaskAlgorithmCookie.DeSerializer());
        gsonBuilder.registerTypeAdapter(TextPathDetails.TextPathCookie.class, new TextPathDetails.TextPathDeSerializer());
        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeSerializer());
        gsonBuilder.registerTypeAdapter(TextEditorMagicTemplate.MultiColorType.class, new TextEditorMagicTemplate.MultiColorTypeAdapter<>());
        if (withTextCookie) {
            gsonBuilder.registerTypeAdapter(TextCookie.class, new TextCookie.StyleSerializer());
        }
        return gsonBuilder.create();
    }

    private OperationsManager.Pair readPair(InputStream is) throws Exception {
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        try {
            Gson gson = createGson(true);
            streamReader = new InputStreamReader(is);
            reader = new BufferedReader(streamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators, so the text is parsed with all its line breaks
            // removed.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String json = sb.toString();
            // Drops any text before the first "{" so parsing starts at the object; with no "{" at
            // all, substring(-1) throws StringIndexOutOfBoundsException, which loadAssetOperation
            // catches.
            json = json.substring(json.indexOf("{"));
            return gson.fromJson(json, OperationsManager.Pair.class);
        } finally {
            // The BufferedReader is closed first, then the InputStreamReader it wraps.
            FileIOTools.close(reader);
            FileIOTools.close(streamReader);
        }
    }

    @Override
    public Vector<OperationsManager.Pair> loadSession(String file) {
        // No session is ever stored here, so loading by name always gives an empty vector.
        return new Vector<>();
    }

    @Override
    public PhotoOperations loadPreviousSession() {
        // Null tells the caller there is no previous session to restore.
        return null;
    }

    @Override
    public void scheduleRestore() {
        // nothing
    }

    @Override
    public Vector<OperationsManager.Pair> loadSessionFromUri(Uri uri) {
        return new Vector<>();
    }

    @Override
    public OperationsManager.Pair loadAssetOperation(String file) {
        try {
            InputStream is_position = AppCore.getAppContext().getAssets().open(file);
            return readPair(is_position);
        } catch (Exception e) {
            Logger2.logError(e, "::::E: %s", file);
        }
        // On any failure the caller still gets a pair, holding Operation(-1) and an empty path,
        // rather than null.
        return OperationsManager.Pair.pair(new Operation(-1), "");
    }

    @Override
    public String getSessionDir() {
        return null;
    }

    @Override
    public boolean hasSavedSession() {
        // Always false, matching a saveSession that writes nothing.
        return false;
    }

    @Override
    public void saveSession(Vector<OperationsManager.Pair> operations, String sessionPath, boolean showResult, boolean isExport, SaveCallback callback) {
        // nothing
    }

    @Override
    public void remove() {
        // nothing
    }


}
