/*
 * Read-only source exposing interactions as a Flow for collectors.
 */
package interaction

import kotlinx.coroutines.flow.Flow

interface InteractionSource {
    public val interactions: Flow<Interaction>
}
