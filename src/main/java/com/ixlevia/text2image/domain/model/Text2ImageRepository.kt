/*
 * Connects callers to two stores: a remote source that turns a Text2ImageInput into image paths,
 * and a local DAO that holds generated images, stickers and prompt texts. Reads are LiveData
 * streams from the DAO, mapped on each emission into plain strings or into Text2ImageHistory
 * objects with a resolved SDEngine. Writes and clears are suspend functions moved onto
 * Dispatchers.IO, while findTranslatedPrompt runs on the caller's thread. Image and sticker
 * records are keyed by uid, so each add first looks the uid up and then either writes a copy of
 * the found record or passes fresh fields.
 */
package com.ixlevia.text2image.domain.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.aitext.PromptEntity
import app.aitext.Text2ImageEntity
import app.aitext.Text2StickerEntity
import app.result2.Result2
import com.ixlevia.text2image.data.remote.Text2ImageRemoteSource
import app.textprompt.TextPromptDao
import com.ixlevia.text2image.common.Text2ImageHistory
import com.ixlevia.text2image.data.local.db.Text2ImageDatabase
import com.ixlevia.text2image.data.remote.KVADText2ImageApi
import com.ixlevia.text2image.data.remote.SAIText2ImageApi
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.data.remote.Text2ImageApi
import text2image.repo.Text2ImageRepositoryImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * engineList must not be empty whenever a stored model name can fail to match, because both
 * history mappers fall back to engineList.last(), which throws on an empty list.
 */
class Text2ImageRepository(
    private val remoteDataSource: Text2ImageRemoteSource,
    private val localDataSource: TextPromptDao,
    private val engineList: List<SDEngine>
) {

    companion object {
        /**
         * Picks the remote API and wires the local store to the single database instance returned
         * by Text2ImageDatabase.getInstance for the given context.
         */
        fun create(
            context: Context,
            apiKey: String?,
            provider: String,
            engineList: List<SDEngine>
        ): Text2ImageRepository {
            // Only the exact provider "dreamstudio" together with a non-null key selects
            // SAIText2ImageApi; "dreamstudio" with a null key, or any other provider, gets
            // KVADText2ImageApi.
            val api: Text2ImageApi = if (provider == "dreamstudio" && apiKey != null) {
                SAIText2ImageApi(apiKey)
            } else {
                KVADText2ImageApi()
            }

            // Text2ImageRepositoryImpl is passed where a TextPromptDao is expected, so every local
            // call below goes through it.
            return Text2ImageRepository(
                Text2ImageRemoteSource(api),
                Text2ImageRepositoryImpl(Text2ImageDatabase.getInstance(context)),
                engineList
            )
        }
    }

    /**
     * These three helpers are identical and each keeps only the entity text, so the prompt getters
     * return the same shape whichever one they call.
     */
    private fun List<PromptEntity>.toPromptTexts() = map { it.text }

    private fun List<PromptEntity>.toNegativePromptTexts() = map { it.text }

    private fun List<PromptEntity>.toStylePromptTexts() = map { it.text }

    // A stored size of 0 is shown as 1024; an unknown engine name falls back to the last engine.
    private fun List<Text2ImageEntity>.toImageHistory(): List<Text2ImageHistory> =
        map { entity ->
            Text2ImageHistory(
                entity.responseId,
                entity.text,
                entity.textStyle,
                entity.textBg,
                entity.imagePath,
                engineList.find { it.name == entity.model } ?: engineList.last(),
                entity.uid,
                if (entity.width == 0) 1024 else entity.width,
                if (entity.height == 0) 1024 else entity.height,
                entity.isFlaggedAsInappropriate
            )
        }

    /**
     * Sticker history has no background and no size: textBg is always empty and width and height
     * are always 0, with no 1024 substitution as images get.
     */
    private fun List<Text2StickerEntity>.toStickerHistory(): List<Text2ImageHistory> =
        map { entity ->
            Text2ImageHistory(
                entity.responseId,
                entity.text,
                entity.textStyle,
                "",
                entity.imagePath,
                engineList.find { it.name == entity.model } ?: engineList.last(),
                entity.uid,
                0,
                0,
                entity.isFlaggedAsInappropriate
            )
        }

    /**
     * Only moves the remote call onto the IO dispatcher; how success or failure is packed into
     * Result2 is decided by the remote source.
     */
    suspend fun getRemoteImagePathList(context: Context, text2ImageInput: Text2ImageInput): Result2<List<String>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.generateImages(context, text2ImageInput)
        }

    /**
     * The mapping runs again on every database emission, so engine lookup and the size defaults
     * are applied to the whole list each time.
     */
    fun getRecentImagesLiveData(): LiveData<List<Text2ImageHistory>> = localDataSource.observeEntities().map { entities ->
        entities.toImageHistory()
    }

    suspend fun addRecentImage(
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
    ) {
        // The uid lookup and the write happen in sequence inside one IO block; a found record is
        // copied with every field except uid replaced, otherwise all fields, uid included, go to
        // saveResponse.
        withContext(Dispatchers.IO) {
            val entity = localDataSource.findEntityByUuid(uid)
            if (entity != null) {
                localDataSource.deleteEntity(
                    entity.copy(
                        responseId = responseId,
                        text = textPrompt,
                        textStyle = textStyle,
                        textBg = textBg,
                        imagePath = filePath,
                        model = model,
                        width = width,
                        height = height,
                        isFlaggedAsInappropriate = isFlaggedAsInappropriate
                    )
                )
            } else {
                localDataSource.saveResponse(
                    responseId,
                    textPrompt,
                    textStyle,
                    textBg,
                    filePath,
                    model,
                    uid,
                    width,
                    height,
                    isFlaggedAsInappropriate
                )
            }
        }
    }

    /**
     * Stores the prompt together with its translation so findTranslatedPrompt can return it later.
     */
    suspend fun addRecentImagePrompt(textPrompt: String, translatedText: String) {
        withContext(Dispatchers.IO) {
            localDataSource.insertPrompt(textPrompt, translatedText)
        }
    }

    /**
     * Negative prompts are written through replacePrompt, a different DAO call from image prompts.
     */
    suspend fun addRecentNegativePrompt(textPrompt: String, translatedText: String) {
        withContext(Dispatchers.IO) {
            localDataSource.replacePrompt(textPrompt, translatedText)
        }
    }

    /**
     * Emits only prompt texts; translations are dropped in the mapping.
     */
    fun getRecentImagePromptsLiveData(): LiveData<List<String>> = localDataSource.observeArchivedPrompts().map { entities ->
        entities.toNegativePromptTexts()
    }

    fun getRecentNegativePromptsLiveData(): LiveData<List<String>> =
        localDataSource.observeRecentPrompts().map { entities ->
            entities.toPromptTexts()
        }

    fun getRecentPromptsLiveData(): LiveData<List<String>> = localDataSource.observePrompts().map { entities ->
        entities.toStylePromptTexts()
    }

    /**
     * Not dispatched to IO, so it runs on whatever thread calls it. It returns null both when no
     * prompt matches and when the stored translation is empty, so "" never reaches the caller.
     */
    fun findTranslatedPrompt(prompt: String): String? {
        val entity = localDataSource.findPromptByText(prompt)
        val translatedText = entity?.translatedText
        return translatedText?.takeIf { it.isNotEmpty() }
    }

    suspend fun addRecentSticker(
        responseId: String,
        textPrompt: String,
        textStyle: String,
        filePath: String,
        model: String,
        uid: String,
        isFlaggedAsInappropriate: Boolean
    ) {
        withContext(Dispatchers.IO) {
            // Stickers are looked up with findResponseByUuid, separately from images; the copy
            // keeps uid and replaces the six other sticker fields.
            val entity = localDataSource.findResponseByUuid(uid)
            if (entity != null) {
                localDataSource.insertEntity(
                    entity.copy(
                        responseId = responseId,
                        text = textPrompt,
                        textStyle = textStyle,
                        imagePath = filePath,
                        model = model,
                        isFlaggedAsInappropriate = isFlaggedAsInappropriate
                    )
                )
            } else {
                localDataSource.updateResponse(
                    responseId,
                    textPrompt,
                    textStyle,
                    filePath,
                    model,
                    uid,
                    isFlaggedAsInappropriate
                )
            }
        }
    }

    /**
     * Sticker prompts use updatePrompt, separate from image and negative prompts.
     */
    suspend fun addRecentStickerPrompt(textPrompt: String, translatedText: String) {
        withContext(Dispatchers.IO) {
            localDataSource.updatePrompt(textPrompt, translatedText)
        }
    }

    fun getRecentStickersLiveData(): LiveData<List<Text2ImageHistory>> = localDataSource.observeResponses().map { entities ->
        entities.toStickerHistory()
    }

    /**
     * Sticker and image history are cleared by two different DAO calls, so each clear leaves the
     * other history in place.
     */
    suspend fun clearStickerHistory() {
        withContext(Dispatchers.IO) {
            localDataSource.deleteAll()
        }
    }

    suspend fun clearImageHistory() {
        withContext(Dispatchers.IO) {
            localDataSource.clearAll()
        }
    }

    /**
     * Returns null when no image has this uuid; otherwise it returns the DAO call's result for a
     * copy that differs only in the flag.
     */
    suspend fun flagImageAsInappropriate(uuid: String) =
        withContext(Dispatchers.IO) {
            val entity = localDataSource.findEntityByUuid(uuid) ?: return@withContext null
            localDataSource.deleteEntity(entity.copy(isFlaggedAsInappropriate = true))
        }

    /**
     * Same as the image version, but for sticker records: null when the uuid is unknown, otherwise
     * the flag alone changes.
     */
    suspend fun flagStickerAsInappropriate(uuid: String) =
        withContext(Dispatchers.IO) {
            val entity = localDataSource.findResponseByUuid(uuid) ?: return@withContext null
            localDataSource.insertEntity(entity.copy(isFlaggedAsInappropriate = true))
        }
}
