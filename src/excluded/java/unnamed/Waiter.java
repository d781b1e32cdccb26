/*
 * Thread-list node: the plain constructor passes the current thread to b0.k.M, and EMPTY skips
 * that.
 */
package unnamed;

public final class Waiter {
    public static final Waiter EMPTY = new Waiter(0);
    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter() {
        b0.k.M(this, Thread.currentThread());
    }

    public Waiter(int unused) {
    }

}
