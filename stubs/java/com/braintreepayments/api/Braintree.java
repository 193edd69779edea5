/*
 * Stand-in for the Braintree v1 client: Braintree. Billing answers UNPAID: setup() always
 * finishes with a Braintree instance, but tokenize() yields no nonce, so the nonce listeners get
 * null. Only tests switch it to paid, through the package-private field paid; then tokenize()
 * gives each nonce listener a new nonce. Every result is posted on the main looper.
 */
package com.braintreepayments.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.models.CardBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Braintree {

    /** Test hook: set only by tests (never by main code); when true tokenize() yields a nonce. */
    static boolean paid;

    public interface BraintreeSetupFinishedListener {
        void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree,
                String errorMessage, Exception exception);
    }

    public interface PaymentMethodNonceListener {
        void onPaymentMethodNonce(String paymentMethodNonce);
    }

    private final List<PaymentMethodNonceListener> nonceListeners =
            new ArrayList<PaymentMethodNonceListener>();

    private Braintree() {
    }

    public static void setup(Context context, String clientToken,
            final BraintreeSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBraintreeSetupFinished(true, new Braintree(), null, null);
            }
        });
    }

    public void addListener(PaymentMethodNonceListener listener) {
        if (!nonceListeners.contains(listener)) {
            nonceListeners.add(listener);
        }
    }

    public void tokenize(CardBuilder cardBuilder) {
        final String nonce = paid ? "nonce-" + UUID.randomUUID() : null;
        final List<PaymentMethodNonceListener> listeners =
                new ArrayList<PaymentMethodNonceListener>(nonceListeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (PaymentMethodNonceListener listener : listeners) {
                    listener.onPaymentMethodNonce(nonce);
                }
            }
        });
    }
}
