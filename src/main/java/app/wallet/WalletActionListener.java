/*
 * Callbacks that WalletPopup fires after the server accepts a status update or a withdrawal.
 */
package app.wallet;

public interface WalletActionListener {
    void onBalanceChanged();
    void onWithdrawRequested(String amount, String action);
}
