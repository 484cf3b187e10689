// Stand-in for the billing helper's flow listener: not the real SDK; the one-letter names are
// the ones the project calls.
package com.google.pay;

public abstract class b {
    /** Setup result: true when setup failed and nothing can be bought. */
    public abstract void a(boolean failed);

    /** A billing status code. */
    public abstract void a(int code);

    /** An unconsumed purchase handed over by a.c(). */
    public abstract void a(OrderParam orderParam);

    /** A purchase was consumed. */
    public abstract void a(Purchase purchase);

    /** A paid purchase, waiting to be verified and consumed. */
    public abstract void b(Purchase purchase);

    /** The purchase was cancelled or not paid. */
    public void a() {
    }

    /** Setup finished. */
    public void b() {
    }

    /** An error with a message. */
    public void a(int code, String errorMsg) {
    }
}
