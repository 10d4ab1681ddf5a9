package app.textprompt

import androidx.lifecycle.LiveData
import app.aitext.PromptEntity
import app.aitext.Text2ImageEntity
import app.aitext.Text2StickerEntity

/**
 * Data access for stored text prompts and generated results.
 */
interface TextPromptDao {
    suspend fun insertPrompt(textPrompt: String, translatedText: String)

    /**
     * Unlike insertPrompt, both texts may be null here.
     */
    suspend fun updatePrompt(textPrompt: String?, translatedText: String?)

    suspend fun replacePrompt(textPrompt: String?, translatedText: String?)

    suspend fun deleteAll()

    /**
     * Observes the stored prompts.
     */
    fun observePrompts(): LiveData<List<PromptEntity>>

    /**
     * Takes a Text2StickerEntity, while observeEntities and deleteEntity work with
     * Text2ImageEntity.
     */
    suspend fun insertEntity(entity: Text2StickerEntity)

    fun observeEntities(): LiveData<List<Text2ImageEntity>>

    fun observeResponses(): LiveData<List<Text2StickerEntity>>

    suspend fun saveResponse(
        responseId: String,
        textPrompt: String,
        textStyle: String,
        textBg: String,
        filePath: String,
        model: String,
        uid: String,
        width: Int,
        height: Int,
        isFlaggedAsInappropriate: Boolean
    )

    /**
     * Takes no textBg, width or height, unlike saveResponse.
     */
    suspend fun updateResponse(
        responseId: String,
        textPrompt: String,
        textStyle: String,
        filePath: String,
        model: String,
        uid: String,
        isFlaggedAsInappropriate: Boolean
    )

    suspend fun clearAll()

    suspend fun deleteEntity(entity: Text2ImageEntity)

    fun observeRecentPrompts(): LiveData<List<PromptEntity>>

    fun observeArchivedPrompts(): LiveData<List<PromptEntity>>

    /**
     * Finds an entity by uuid, or null when nothing matches (a new generation's uid).
     */
    fun findEntityByUuid(uuid: String): Text2ImageEntity?

    /**
     * Returns null when nothing matches; neither lookup is suspend.
     */
    fun findResponseByUuid(uuid: String): Text2StickerEntity?

    fun findPromptByText(text: String): PromptEntity?
}
