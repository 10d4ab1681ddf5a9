/*
 * Supplies a prefixed log tag and two Boolean extension properties on a worker's result future;
 * reading either property calls set on the future, with Result.b() or Result.a(), and returns what
 * set returns.
 */
package app.worker

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

val SettableFuture<ListenableWorker.Result>.isNotRoamingConstraintMet: Boolean
    get() = this.hasNotRoamingConstraint()

val SettableFuture<ListenableWorker.Result>.isMeteredConstraintMet: Boolean
    get() = this.hasMeteredConstraint()

private fun SettableFuture<ListenableWorker.Result>.hasMeteredConstraint(): Boolean {
    return this.set(ListenableWorker.Result.b())
}

private fun SettableFuture<ListenableWorker.Result>.hasNotRoamingConstraint(): Boolean {
    return this.set(ListenableWorker.Result.a())
}
