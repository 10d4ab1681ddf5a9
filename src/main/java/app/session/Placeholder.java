/*
 * An empty final class; MacroblockPredictor keeps an instance as its tables field.
 */
package app.session;

public final class Placeholder {
}
