/*
 * Contract for objects that release what they hold when dispose is called.
 */
package app.gl.buffer

interface Disposable {
  fun dispose()
}
