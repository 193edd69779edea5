package com.braintreepayments.api;

/** Test-only switch of the Braintree stand-in: paid makes tokenize() yield a nonce. */
public final class BraintreeBilling {
    private BraintreeBilling() {
    }

    public static void setPaid(boolean paid) {
        Braintree.paid = paid;
    }
}
