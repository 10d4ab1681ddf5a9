package api

/**
 * The Retrofit service of a backend reached through ApiClientProvider; the program calls none of
 * its endpoints yet, so it declares none.
 */
interface BackendApi
