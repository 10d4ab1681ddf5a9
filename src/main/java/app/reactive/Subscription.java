/*
 * Handle with two methods: request takes a long count n, and cancel takes no arguments.
 */
package app.reactive;

public interface Subscription {
    void request(long n);
    void cancel();
}
