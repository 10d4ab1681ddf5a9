package auth

import com.ixlevia.lib.backend.api.auth.AuthDataManager

/**
 * Holds the AuthDataManager that the program's start hands to AppCore, for the backend clients
 * that sign their requests with its tokens.
 */
object AuthRegistry {
    @JvmStatic
    var authDataManager: AuthDataManager? = null
        private set

    @JvmStatic
    fun register(manager: AuthDataManager) {
        authDataManager = manager
    }
}
