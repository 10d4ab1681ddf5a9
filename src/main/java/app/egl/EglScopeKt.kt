package app.egl

inline fun EglScope.use(block: () -> Unit) {
    begin()
    block()
    // There is no try/finally, so end is skipped if block throws.
    end()
}
