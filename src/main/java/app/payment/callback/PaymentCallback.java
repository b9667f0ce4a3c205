/*
 * Declares five payment callbacks: one receives a PaymentResult, and the other four report an
 * outcome with no data.
 */
package app.payment.callback;

import app.payment.model.PaymentResult;

public interface PaymentCallback {
    void onPaymentResult(PaymentResult result);

    void onPaymentFailed();

    void onPaymentAborted();

    void onPaymentSuccess();

    void onPaymentDismissed();
}
