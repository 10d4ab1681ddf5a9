/*
 * A single static method has an empty body, so calling it has no effect.
 */
package app.ui;

public final class NoOpHelper {

  public static void doNothing() {
  }

}
