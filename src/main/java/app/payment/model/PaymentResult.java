package app.payment.model;

/**
 * The outcome of a completed payment, handed to PaymentCallback.onPaymentResult.
 */
public class PaymentResult {
}
