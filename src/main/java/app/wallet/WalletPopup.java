/*
 * Shows a popup for requesting a wallet withdrawal and reports payment outcomes to the server.
 * createPopup builds and positions the window, shows the available balance, lets preset buttons
 * add to the amount, and checks the form on send. A valid request goes to submitWithdrawal, which
 * posts it and, on success, notifies the WalletActionListener. The PaymentCallback methods post
 * the outcome for transactionId through sendStatus and then close the popup, so createPopup must
 * have run before any of them, since they use popup.
 */
package app.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pelrizo.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.util.JsonStore;
import app.util.StyledToast;

import app.payment.model.PaymentResult;
import app.payment.callback.PaymentCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPopup implements PaymentCallback {

    private Context context;
    private WalletActionListener listener;
    TextView balanceText;
    EditText phoneInput;
    EditText messageInput;
    EditText amountInput;
    PopupWindow popup;
    Button sendButton;
    RadioGroup presetGroup;
    /**
     * Trimmed form values captured on each send click; messageText is then rewritten into the full
     * request description.
     */
    String phoneText;
    String amountText;
    String messageText;
    String userId;
    String transactionId;

    public WalletPopup(Context context, WalletActionListener listener) {
        this.context = context;
        this.listener = listener;
        Activity activity = (Activity) this.context;
        SharedPreferences preferences = context.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        // Read once at construction and sent as f_uid with every withdrawal; it is empty when no
        // session value was stored.
        userId = preferences.getString("uId", "");
        String fullName = preferences.getString("uFullName", "");
        String mobile = preferences.getString("uMobile", "");
        String email = preferences.getString("uEmail", "");
        SharedPreferences pref = context.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        String upi = pref.getString("upi", "");
    }



    private void showKeyboard(final EditText editText) {
        // Only enabled, focusable fields get the keyboard. Posting the request to the view's queue
        // runs it after the current touch event has been processed.
        if(editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }



    /**
     * Returns the view's bounds in screen coordinates, or null for a null view or when
     * getLocationOnScreen throws NullPointerException. For example, a 1080x200 view at (0,300)
     * gives left 0, top 300, right 1080 and bottom 500.
     */
    private static Rect getViewRect(View view) {

        int[] loc = new int[2];
        Rect layout = null;

        if (view == null) return null;

        try {
            view.getLocationOnScreen(loc);
        } catch (NullPointerException npe) {
            return layout;
        }//end catch

        layout = new Rect();

        layout.left = loc[0];
        layout.top = loc[1];
        layout.right = layout.left + view.getWidth();
        layout.bottom = layout.top + view.getHeight();

        return layout;
    }//end getViewRect

     /**
      * Posts a payment status as the form fields trans_id and status, showing a progress dialog
      * until the reply arrives. A reply whose error field is the string "false" triggers
      * onBalanceChanged; other replies and network errors only close the dialog. A reply that is
      * not valid JSON parses to an empty object, whose getString throws; that exception is caught
      * and logged.
      */
     private void sendStatus(final String transId, final String status) {

        final ProgressDialog p = new ProgressDialog(context);
        p.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app-server.example/api/wallet_status.php" , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                p.dismiss();
                JSONObject js = new JsonStore(response).parse();
                try {
                    if (js.getString("error").equals("false")) {
                        if (listener != null) {

                            listener.onBalanceChanged();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                p.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("trans_id", transId);
                map.put("status", status);
                return map;
            }
        };
        // Each attempt waits up to 50000 ms. retry rethrows the error, so Volley gives up after
        // the first failure rather than trying again.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        // A new request queue is created on every call rather than shared.
        Volley.newRequestQueue(context).add(stringRequest);
    }///end sendStatus


    /**
     * Closes the popup first, then posts a pending debit of the amount, with type WALLET and the
     * composed description, under the user's id.
     */
    private void submitWithdrawal(final String amount, final String description) {

        popup.dismiss();
        final ProgressDialog p = new ProgressDialog(context);
        p.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-server.example/api/add_wallet.php" , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                p.dismiss();
                JSONObject js = new JsonStore(response).parse();
                try {
                    // Success needs error "false" and a listener, and onBalanceChanged runs before
                    // onWithdrawRequested, which gets the amount string and the action "withdraw".
                    // If error is "false" but there is no listener, the else branch still shows
                    // the server's msg as an error toast.
                    if (js.getString("error").equals("false") && listener != null) {
                        listener.onBalanceChanged();
                        listener.onWithdrawRequested(""+amount, "withdraw");
                    } else {
                        // A reply without a msg key throws JSONException, which is caught below,
                        // so no toast appears.
                        StyledToast.makeCustomToast(context, js.getString("msg"), StyledToast.longDuration, 3).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                p.dismiss();
                // Network failures show Volley's error text in the error style.
                StyledToast.makeCustomToast(context, error.toString(), StyledToast.longDuration, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("f_uid", userId);

                map.put("title", "Money Withdraw From");
                map.put("subject", "Wallet");
                map.put("description", description);

                map.put("t_type", "dr");
                map.put("type", "WALLET");
                map.put("amount", amount);
                map.put("tax", "0");
                map.put("status", "pending");
                return map;
            }
        };
        // Same timing as sendStatus: a 50000 ms timeout and no retry after a failure.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        Volley.newRequestQueue(context).add(stringRequest);
    }///end submitWithdrawal

    /**
     * onPaymentResult reports "placed", onPaymentSuccess reports "success", and the failed,
     * aborted and dismissed callbacks all report "cancel"; every callback also closes the popup.
     */
    @Override
    public void onPaymentResult(PaymentResult result) {
        sendStatus(this.transactionId, "placed");
        popup.dismiss();
    }

    @Override
    public void onPaymentFailed() {
        sendStatus(this.transactionId, "cancel");
        popup.dismiss();
    }

    @Override
    public void onPaymentAborted() {
        sendStatus(this.transactionId, "cancel");
        popup.dismiss();
    }

    @Override
    public void onPaymentSuccess() {
        popup.dismiss();
        sendStatus(this.transactionId, "success");
    }

    @Override
    public void onPaymentDismissed() {
        sendStatus(this.transactionId, "cancel");
        popup.dismiss();
    }

    /**
     * Formats the amount as a whole number with US digits and no grouping. DecimalFormat rounds
     * half-even, so 2500.75 gives "2501", 2500.5 gives "2500" and 2501.5 gives "2502".
     */
    public String formatAmount(double amount) {
        DecimalFormat df;
        try {
            df = new DecimalFormat("##0", new DecimalFormatSymbols(Locale.US));
            return df.format(amount);
        } catch (NumberFormatException nfe) {
            return "" + amount;
        }
    }//end formatAmount



    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public PopupWindow createPopup(final Context context, CardView anchor, final String balance) {
        // Rebuilt on each call; the new window replaces the popup field that the callbacks and
        // submitWithdrawal dismiss.
        popup = new PopupWindow(context);
        View layout = View.inflate(context, R.layout.view_widm_wallet_popup, null);

        // The transparent background lets the layout's own styling show through.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        // The popup is focusable so its EditText fields can take keyboard input, and touches
        // outside it do not close it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        // The anchor's screen rect is taken now and read by the delayed show below, so it must not
        // be null by then.
        final Rect location = getViewRect(anchor);

        popup.setAnimationStyle(R.style.Animation);

        // Shown 100 ms later on this thread's looper. With TOP gravity the y offset is counted
        // from the top of the screen, so an anchor bottom of 500 places the popup at y 510, 10 px
        // below the anchor.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.showAtLocation(layout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom + 10);
            }
        }, 100L);
         RelativeLayout rWmain = layout.findViewById(R.id.r_w_main);
        balanceText = layout.findViewById(R.id.wal_avl_price);
         phoneInput = layout.findViewById(R.id.ed_mobile);
         messageInput = layout.findViewById(R.id.et_msg);

         // Each touch listener asks for the keyboard and returns false, so the field still handles
         // the touch normally, placing the cursor and taking focus.
         phoneInput.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(phoneInput);

                return false;
            }
        });
        messageInput.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(messageInput);

                return false;
            }
        });
         amountInput = layout.findViewById(R.id.ed_amt);
        presetGroup = layout.findViewById(R.id.price_r_g);

        amountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(amountInput);
                return false;
            }
        });
         sendButton = layout.findViewById(R.id.btn_send_money);
        RelativeLayout r_Progress = layout.findViewById(R.id.rel_progress);
        ProgressBar pBar = layout.findViewById(R.id.pbar);
        LinearLayout allBtn = layout.findViewById(R.id.ll_action);

        // A balance that cannot be parsed is shown as 0 instead of failing.
        double av_bal = 0;

        try
        {
            av_bal = Double.parseDouble(balance);
        }//end try
        catch (NumberFormatException nfe)
        {
            av_bal=0;
        }//end catch

        // For example, a balance of "1250.6" is shown as the a_balance label followed by " :
        // ₹1251".
        balanceText.setText(this.context.getString(R.string.a_balance)+" : \u20B9" + formatAmount(av_bal));

        // Each preset adds a fixed sum (50, 100 or 200) to whatever is typed; empty or unparsable
        // text counts as 0, so "150" with the second preset becomes "250". The listener only fires
        // when the checked button changes, so tapping the already-checked preset again adds
        // nothing.
        presetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                double curr_amount = 0;
                switch (checkedId) {
                    case R.id.p_rb_button_1:
                        if (!amountInput.getText().toString().trim().isEmpty())
                            try {
                                curr_amount = Double.parseDouble(amountInput.getText().toString().trim());
                            } catch (NumberFormatException nfe) {
                                curr_amount = 0;
                            }
                        amountInput.setText("" + formatAmount(curr_amount + 50) + "");
                        // Moves the cursor to the end of the new text.
                        amountInput.setSelection(amountInput.getText().length());
                        break;
                    case R.id.p_rb_button_2:
                        if (!amountInput.getText().toString().trim().isEmpty())
                            try {
                                curr_amount = Double.parseDouble(amountInput.getText().toString().trim());
                            } catch (NumberFormatException nfe) {
                                curr_amount = 0;
                            }
                        amountInput.setText("" + formatAmount(curr_amount + 100) + "");
                        amountInput.setSelection(amountInput.getText().length());
                        break;
                    case R.id.p_rb_button_3:
                        if (!amountInput.getText().toString().trim().isEmpty())
                            try {
                                curr_amount = Double.parseDouble(amountInput.getText().toString().trim());
                            } catch (NumberFormatException nfe) {
                                curr_amount = 0;
                            }
                        amountInput.setText("" + formatAmount(curr_amount + 200) + "");
                        amountInput.setSelection(amountInput.getText().length());
                        break;
                }//end switch
            }//end onCheckedChanged
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double available_balance = Double.parseDouble(balance);
                phoneText = phoneInput.getText().toString().trim();
                amountText = amountInput.getText().toString().trim();
                SharedPreferences prefs = WalletPopup.this.context.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                // The minimum withdrawal comes from the stored organisation settings and is "1000"
                // when absent. A value that cannot be parsed becomes 0, which lets any
                // non-negative amount pass the minimum check.
                String min_withdrawal = prefs.getString("min_withdrawal", "1000");
                double min_withdraw_amount = 0;
                double entered_amount = 0;
                try
                {
                    // Amount text that cannot be parsed counts as 0.
                    entered_amount = Double.parseDouble(amountText);
                }//end try
                catch (NumberFormatException nfe)
                {
                    entered_amount=0;
                }//end catch
                try
                {
                    min_withdraw_amount = Double.parseDouble(min_withdrawal);
                }//end try
                catch (NumberFormatException nfe)
                {
                    min_withdraw_amount=0;
                }//end catch
                phoneText = phoneInput.getText().toString().trim();
                amountText = amountInput.getText().toString().trim();
                messageText = messageInput.getText().toString().trim();
                // The checks run in order, and the first one that fails shows an error toast and
                // refocuses its field: blank amount, amount above the balance, amount below the
                // minimum, then an empty phone number. With a balance of 800, entering 900 reports
                // a low balance; with a balance of 5000 and a minimum of 1000, entering 500
                // reports the minimum.
                if (amountText.equals("")) {
                    StyledToast.makeCustomToast(WalletPopup.this.context, WalletPopup.this.context.getString(R.string.a_f_blank), StyledToast.longDuration, 3).show();
                    amountInput.setCursorVisible(true);
                    amountInput.requestFocus();
                } else if (entered_amount > available_balance) {
                    StyledToast.makeCustomToast(WalletPopup.this.context, "Low balance in wallet!", StyledToast.longDuration, 3).show();
                    amountInput.setCursorVisible(true);
                    amountInput.requestFocus();
                }//end if
                else if (entered_amount<min_withdraw_amount) {
                    StyledToast.makeCustomToast(WalletPopup.this.context, "Withdrawal amound should be greater than "+min_withdraw_amount, StyledToast.longDuration, 3).show();
                    amountInput.setCursorVisible(true);
                    amountInput.requestFocus();
                }//end if
                else {
                    if (!phoneText.isEmpty()) {
                        // The amount is sent as Double's text form, so entering "1500" sends
                        // "1500.0".
                        double actual_amount = Double.parseDouble(amountText);
                        // The description always contains the phone number; the user's message is
                        // added on its own line only when one was typed.
                        if (messageText.isEmpty()) {
                            messageText = ("Request From App, Transfer to my PhonePe/Paytm/Google Pay Number  : " + phoneText);
                        } else {
                            messageText = ("Request From App, Transfer to my PhonePe/Paytm/Google Pay Number  : " + phoneText + "\n Message : " + messageText);
                        }
                        //end if
                        submitWithdrawal(""+actual_amount, messageText);
                    }
                    //end if
                    else {
                        StyledToast.makeCustomToast(WalletPopup.this.context, WalletPopup.this.context.getString(R.string.your_10_digit_phone_number), StyledToast.longDuration, 3).show();
                        phoneInput.setCursorVisible(true);
                        phoneInput.requestFocus();
                    }
                }

            }
        });


        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.dismiss();
            }
        });

        // The same window is returned to the caller and shown by the delayed runnable above.
        return popup;
    }//end createPopup


}//end WalletPopup
