package presets

import app.serialization.BasicGsonHolder
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.preset.PresetReader
import java.io.File
import java.io.InputStream

/**
 * A set of presets by file name: presets handed in as they are, or preset files (.hps) read from a stream
 * (a zip entry each), kept in a cache folder until finish() parses them. A file with no operations is an
 * empty preset: it is listed in emptyPresets, not in presets.
 */
class PresetArchive {
    private val cacheDir = File(AppCore.getAppContext().cacheDir, "preset_archive")
    private val cached = ArrayList<String>()

    val presets = LinkedHashMap<String, Preset>()
    val emptyPresets = ArrayList<String>()

    fun add(preset: Preset) {
        presets[preset.name] = preset
    }

    /** Copies the stream's preset file under [name]; the stream stays open. */
    fun add(name: String, stream: InputStream) {
        cacheDir.mkdirs()
        File(cacheDir, name).outputStream().use { stream.copyTo(it) }
        cached.add(name)
    }

    /** Reads the cached preset files and removes the cache. */
    fun finish() {
        for (name in cached) {
            val operations = PresetReader.readPresetsFromPath(File(cacheDir, name).absolutePath, BasicGsonHolder.gson).map { it.operation }
            if (operations.isEmpty()) {
                emptyPresets.add(name)
            } else {
                add(Preset(name, operations, AppCore.getOperationsManager().resolveOperationIds(operations), ""))
            }
        }
        cached.clear()
        FileIOTools.removeFolderContent(cacheDir.absolutePath)
    }

    fun getPreset(name: String): Preset? = presets[name]
}
