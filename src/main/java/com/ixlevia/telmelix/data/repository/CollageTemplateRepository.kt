/*
 * Reads collage templates from the shared shape repository, asking for category 1 for the complex
 * set and 0 for the simple set. Every property is a getter, so every access queries the repository
 * again, and the flows run their query on collection.
 */
package com.ixlevia.telmelix.data.repository

import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.utils.ShapeRepository
import java.util.Vector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CollageTemplateRepository() {

    /**
     * Each read creates a new cold flow, which queries only when collected.
     */
    val complexTemplateFlow: Flow<Vector<Miniature>>
        get() {
            return flow {
                val templateData = ShapeRepository.getInstance().getTemplatesByCategory(1)
                emit(templateData)
            }
        }

    val allTemplates: Vector<Miniature>
        get() {
            val templates = ShapeRepository.getInstance().getTemplatesByCategory(0)
            return templates
        }

    val simpleTemplatesFlow: Flow<Vector<Miniature>>
        get() {
            return flow {
                // The qualifier is needed because plain this inside the flow builder is the
                // FlowCollector.
                emit(this@CollageTemplateRepository.allTemplates)
            }
        }

    val templateIds: Iterable<Int>
        get() {
            // Builds a new id list from a fresh query on every access, keeping the template order.
            return allTemplates.map({ it.id })
        }
}
