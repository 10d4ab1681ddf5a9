package backend.client.api

/**
 * The Retrofit service behind ClientApiProvider; the program calls none of its endpoints yet, so
 * it declares none.
 */
interface ClientApi
