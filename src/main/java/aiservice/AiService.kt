package aiservice

/**
 * A remote AI tool: takes its input (a picture, a prompt, ...) and answers with the tool's result.
 */
interface AiService<P, R> {
    suspend fun process(params: P): R
}
