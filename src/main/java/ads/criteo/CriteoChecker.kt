/*
 * Reports whether the mediation adapter class can be loaded through this class's own loader,
 * treating either kind of load failure as the class being absent.
 */
package ads.criteo

open class CriteoChecker {

    /**
     * Checker for determining whether a class with the given name is available
     */
    private fun isClassPresent(classname: String): Boolean {
        try {
            // Passing false loads the class without running its static initializers.
            Class.forName(classname, false, CriteoChecker::class.java.classLoader)
            return true
        } catch (e: LinkageError) {
            // the class is not available
        } catch (e: ClassNotFoundException) {
            // the class is not available
        }
        return false
    }

    /**
     * Returns true if the Criteo mediation adapter class is present.
     */
    open fun isCriteoAvailable(): Boolean {
        // Open so a subclass can override the result.
        return isClassPresent("com.criteo.mediation.google.CriteoAdapter")
    }


    private companion object Defaults
}
