package annotations

/**
 * Marks a member that is kept only for older callers; it changes nothing at run time.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
annotation class DeprecatedMarker
