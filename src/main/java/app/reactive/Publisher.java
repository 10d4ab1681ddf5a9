/*
 * Empty generic interface for a source of T values; it declares no methods.
 */
package app.reactive;

public interface Publisher<T> {}
