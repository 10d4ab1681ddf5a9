/*
 * Checks whether a Retrofit HTTP failure carried status 410 (Gone).
 */
package app.bitmap

import retrofit2.HttpException

fun HttpException.isGone(): Boolean {
    return this.code() == 410
}
