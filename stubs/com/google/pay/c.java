// Stand-in for the billing helper's product details listener: not the real SDK.
package com.google.pay;

public interface c {
    /** The product's price in micros, currency code and title. */
    void a(long priceMicros, String currency, String title);

    /** The lookup failed. */
    void a(int code, String errorMsg);

    /** No product with that id. */
    void a();
}
