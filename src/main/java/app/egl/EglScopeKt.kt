package app.egl

inline fun EglScope.use(block: () -> Unit) {
    begin()
    try {
        block()
    } finally {
        // The finally ensures end runs even if block throws.
        end()
    }
}
