package backend.auth.api

/**
 * The Retrofit service behind AuthApiClient; the program calls none of its endpoints yet, so it
 * declares none.
 */
interface AuthApi
