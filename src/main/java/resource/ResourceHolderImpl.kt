/*
 * A ResourceHolder whose acquire and release hooks do nothing.
 */
package resource

class ResourceHolderImpl : ResourceHolder() {
    override fun onAcquire() {

    }

    override fun onRelease() {

    }

}
