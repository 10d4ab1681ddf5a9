/*
 * Disposes a buffer only when it also implements Disposable, otherwise does nothing.
 */
package app.gl.buffer

import java.nio.Buffer

internal fun Buffer.disposeBuffer() {
  (this as? Disposable)?.dispose()
}
