/*
 * Routes a load result to the holder's current callback: a success passes the response markup and
 * a failure passes the error.
 */
package com.melnoto.sdk.request

import com.melnoto.sdk.errors.AdLoadError
import loadresult.LoadFailure
import com.tappx.ads.LoadResult
import loadresult.LoadSuccess
import adrequest.AdCallbackHolder

class ResultDispatcher(private val holder: AdCallbackHolder) : Function1<LoadResult, Unit?> {
    override fun invoke(result: LoadResult) {
        // A null callback drops the result, and a failure that is not an AdLoadError throws
        // ClassCastException at the cast.
        when (result) {
            is LoadSuccess -> holder.callback?.onSuccess(result.response.markup)
            is LoadFailure -> holder.callback?.onFailure(result.failure as AdLoadError)
        }
    }
}
