/*
 * Retrofit service of the norvabex backend that BackendApiHolder builds under baseUrl/v1/. The
 * program makes no call to this service yet, so it declares no endpoints.
 */
package app.api

interface BackendApi
