/*
 * Implements TextPromptDao by forwarding each call to one of three DAOs of Text2ImageDatabase:
 * prompts, image entities and sticker entities. Prompts share one table and are told apart by a
 * type string. Each prompt insert tags the row with a fixed type, and each observe method reads
 * one type back as LiveData. Suspend methods write, while the find methods return a single row or
 * null directly.
 */
package text2image.repo

import androidx.lifecycle.LiveData
import app.aitext.PromptEntity
import app.aitext.Text2ImageEntity
import app.aitext.Text2StickerEntity
import app.textprompt.TextPromptDao
import com.ixlevia.text2image.data.local.db.Text2ImageDatabase

class Text2ImageRepositoryImpl(private val db: Text2ImageDatabase) : TextPromptDao {
    override suspend fun deleteEntity(entity: Text2ImageEntity) {
        db.text2ImageDao().insert(entity)
    }

    override fun observePrompts(): LiveData<List<PromptEntity>> {
        // Reads prompts of type "negative", the type written by replacePrompt.
        return db.promptDao().getByType("negative")
    }

    override fun observeEntities(): LiveData<List<Text2ImageEntity>> {
        return db.text2ImageDao().getAll()
    }

    override fun findPromptByText(text: String): PromptEntity? {
        return db.promptDao().findByText(text)
    }

    /**
     * Null when the DAO finds no entity with that uuid.
     */
    override fun findEntityByUuid(uuid: String): Text2ImageEntity? = db.text2ImageDao().findByUuid(uuid)

    override suspend fun insertPrompt(textPrompt: String, translatedText: String) {
        // Rows written here get type "image" and show up in observeArchivedPrompts.
        db.promptDao().insert(PromptEntity(textPrompt, translatedText, "image"))
    }

    override suspend fun updatePrompt(textPrompt: String?, translatedText: String?) {
        // A null argument throws NullPointerException before anything is written. Rows get type
        // "sticker", which observeRecentPrompts reads.
        db.promptDao().insert(PromptEntity(textPrompt!!, translatedText!!, "sticker"))
    }

    override suspend fun deleteAll() {
        // Clears only the sticker table; clearAll clears the image table, and neither touches
        // prompts.
        db.text2StickerDao().deleteAll()
    }

    override fun observeResponses(): LiveData<List<Text2StickerEntity>> {
        return db.text2StickerDao().getAll()
    }

    override suspend fun insertEntity(entity: Text2StickerEntity) {
        db.text2StickerDao().insert(entity)
    }

    /**
     * The response is stored as a Text2ImageEntity.
     */
    override suspend fun saveResponse(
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
        deleteEntity(Text2ImageEntity(
            text = textPrompt,
            textStyle = textStyle,
            textBg = textBg,
            imagePath = filePath,
            model = model,
            uid = uid,
            width = width,
            height = height,
            responseId = responseId,
            isFlaggedAsInappropriate = isFlaggedAsInappropriate
        ))
    }

    override suspend fun clearAll() {
        db.text2ImageDao().deleteAll()
    }

    override fun findResponseByUuid(uuid: String): Text2StickerEntity? {
        return db.text2StickerDao().findByUuid(uuid)
    }

    override fun observeRecentPrompts(): LiveData<List<PromptEntity>> {
        return db.promptDao().getByType("sticker")
    }

    override suspend fun replacePrompt(textPrompt: String?, translatedText: String?) {
        // As in updatePrompt, null arguments throw; the type stored here is "negative".
        db.promptDao().insert(PromptEntity(textPrompt!!, translatedText!!, "negative"))
    }

    /**
     * Sticker entities carry no size, so only these fields are stored.
     */
    override suspend fun updateResponse(
        responseId: String,
        textPrompt: String,
        textStyle: String,
        filePath: String,
        model: String,
        uid: String,
        isFlaggedAsInappropriate: Boolean
    ) {
        // Goes through insertEntity, so it ends in the same text2StickerDao insert.
        insertEntity(
            Text2StickerEntity(
                text = textPrompt,
                textStyle = textStyle,
                imagePath = filePath,
                model = model,
                uid = uid,
                responseId = responseId,
                isFlaggedAsInappropriate = isFlaggedAsInappropriate
            )
        )
    }

    /**
     * Returns prompts of type "image", the type insertPrompt writes.
     */
    override fun observeArchivedPrompts(): LiveData<List<PromptEntity>> {
        return db.promptDao().getByType("image")
    }

}
