/*
 * Builds a withdrawal request from the wallet out of an amount, a payout phone number and an
 * optional note. The balance arrives as the avlamt intent extra. Radio buttons add fixed sums to
 * the amount field. The send button checks the amount against that balance and against a minimum
 * from the orgDetails preferences, then calls requestWithdraw. A successful POST leads to
 * sendWhatsappMessage. That method saves the number stored under whatsapp as a contact when both
 * contacts permissions are held and, half a second later, opens a share intent with the request
 * text.
 */
package com.pelrizo.thirdstep.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrizo.R;

import app.util.JsonStore;
import app.util.StyledToast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * userId, fullName and mobile are read once in onCreate. They are used later by requestWithdraw
 * and in the share text.
 */
public class WMoney extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Finishes this screen and starts a new Profile, so back always lands on Profile, with the
        // slide animation.
        this.finish();
        Intent goToMain = new Intent(getBaseContext(), Profile.class);
        startActivity(goToMain);
        this.overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

    }

    EditText phoneInput, amountInput, messageInput;
    Button sendButton;
    RadioGroup radioGroup;
    /**
     * Holds the raw avlamt extra. It stays empty when the activity starts without extras.
     */
    String balance = "";
    TextView balanceText;

    /**
     * Filled from the inputs on each send click. message is then replaced by the composed request
     * text.
     */
    String phone,message,amount;
    String userId,fullName,mobile;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_withdraw_money);

        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        // Keys missing from teraSession become empty strings. These are later sent to the server
        // or placed in the share text as they are.
        userId = sharedPreferences.getString("uId", "");
        fullName = sharedPreferences.getString("uFullName", "");
        sharedPreferences.getString("uUserName", "");
        mobile = sharedPreferences.getString("uMobile", "");
        sharedPreferences.getString("uEmail", "");

        balanceText = findViewById(R.id.wal_avl_price);





        phoneInput = findViewById(R.id.ed_mobile);
        messageInput = findViewById(R.id.et_msg);
        // Each touch listener returns false so the EditText still handles the touch and takes
        // focus; the keyboard request runs in addition to that.
        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(phoneInput);
                return false;
            }
        });
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(messageInput);
                return false;
            }
        });

        amountInput = findViewById(R.id.ed_amt);
        radioGroup = findViewById(R.id.price_r_g);
        amountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(amountInput);
                return false;
            }
        });
        sendButton = findViewById(R.id.btn_send_money);
        final RelativeLayout relativeLayout = findViewById(R.id.rel_progress);
        final ProgressBar progressBar = findViewById(R.id.pbar);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            balance = getIntent().getStringExtra("avlamt");
        }
        // A non-numeric balance is shown as ₹0 here, while balance itself keeps its original text.
        double balanceDouble = 0.0;
        try {
            balanceDouble = Double.parseDouble(balance);
        } catch (NumberFormatException e) {

        }
        balanceText.setText(getString(R.string.a_balance)+" : ₹" + formatAmount(balanceDouble));
        // Each button adds its fixed sum to whatever the field holds, counting empty or
        // unparseable text as 0. Example: the field holds "120" and the second button is checked,
        // giving 220. The callback fires only when the checked button changes, so tapping the
        // button that is already checked adds nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                double price = 0.0;
                switch (checkedId) {
                    case R.id.p_rb_button_1:

                        if (!amountInput.getText().toString().trim().isEmpty()) {
                            try {
                                price = Double.parseDouble(amountInput.getText().toString().trim());
                            } catch (NumberFormatException e) {

                            }
                        }
                        price = price + 50;
                        // formatAmount rounds to a whole number, so a typed 10.6 plus 50 becomes
                        // "61".
                        amountInput.setText("" + formatAmount(price));
                        // Puts the cursor after the new text so further typing appends to it.
                        amountInput.setSelection(amountInput.getText().length());
                        break;
                    case R.id.p_rb_button_2:
                        if (!amountInput.getText().toString().trim().isEmpty()) {
                            try {
                                price = Double.parseDouble(amountInput.getText().toString().trim());
                            } catch (NumberFormatException e) {

                            }
                        }
                        price = price + 100;
                        amountInput.setText("" + formatAmount(price));
                        amountInput.setSelection(amountInput.getText().length());
                        break;
                    case R.id.p_rb_button_3:
                        if (!amountInput.getText().toString().trim().isEmpty()) {
                            try {
                                price = Double.parseDouble(amountInput.getText().toString().trim());
                            } catch (NumberFormatException e) {

                            }
                        }
                        price = price + 200;
                        amountInput.setText("" + formatAmount(price));
                        amountInput.setSelection(amountInput.getText().length());
                        break;

                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double walletBalance = Double.parseDouble(balance);
                phone = phoneInput.getText().toString().trim();
                amount = amountInput.getText().toString().trim();
                // The minimum comes from orgDetails and defaults to 1000 when the key is absent. A
                // stored value that doesn't parse leaves minAmount at 0.
                SharedPreferences sharedPreferences = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                String minWithdrawal = sharedPreferences.getString("min_withdrawal", "1000");
                // A parse failure leaves amt or minAmount at 0 instead of throwing.
                double amt = 0, minAmount = 0;
                try {
                    amt = Double.parseDouble(amount);
                } catch (NumberFormatException e) {

                }
                try {
                    minAmount = Double.parseDouble(minWithdrawal);
                } catch (NumberFormatException e) {

                }
                phone = phoneInput.getText().toString().trim();
                amount = amountInput.getText().toString().trim();
                message = messageInput.getText().toString().trim();
                // The checks run in this order and stop at the first failure: empty amount, amount
                // above the balance, amount below the minimum, then empty phone. Example with
                // balance 1500 and minimum 1000: 2000 fails the balance check, 800 fails the
                // minimum, and 1200 goes on to the phone check.
                if (amount.equals("")) {
                    Toast toast = StyledToast.makeCustomToast(getBaseContext(),
                            getString(R.string.a_f_blank), StyledToast.longDuration, 3);
                    toast.show();
                    amountInput.setCursorVisible(true);
                    amountInput.requestFocus();
                } else if (amt > walletBalance) {
                    Toast toast = StyledToast.makeCustomToast(getBaseContext(),
                            "Low balance in wallet!", StyledToast.longDuration, 3);
                    toast.show();
                    amountInput.setCursorVisible(true);
                    amountInput.requestFocus();
                } else if (amt < minAmount) {
                    Toast toast = StyledToast.makeCustomToast(getBaseContext(),
                            "Withdrawal amound should be greater than " + minAmount, StyledToast.longDuration, 3);
                    toast.show();
                    amountInput.setCursorVisible(true);
                    amountInput.requestFocus();
                } else {
                    if (!phone.isEmpty()) {
                        // sendAmt + "" uses Double's text form, so an entered "1200" is sent as
                        // "1200.0".
                        double sendAmt = Double.parseDouble(amount);
                        // The note is added only when the user typed one. The phone number is
                        // always part of the description sent to the server.
                        if (!message.isEmpty()) {
                            message = "Request From App, Transfer to my PhonePe/Paytm/Google Pay Number  : " + phone + "\n Message : " + message;
                        } else {
                            message = "Request From App, Transfer to my PhonePe/Paytm/Google Pay Number  : " + phone;
                        }
                        // requestWithdraw receives the amount string and the composed text as its
                        // description.
                        requestWithdraw(sendAmt + "", message);
                    } else {
                        // Only an empty phone is rejected here; there is no check on length or
                        // digits.
                        Toast toast = StyledToast.makeCustomToast(getBaseContext(),
                                getString(R.string.your_10_digit_phone_number), StyledToast.longDuration, 3);
                        toast.show();
                        phoneInput.setCursorVisible(true);
                        phoneInput.requestFocus();
                    }
                }
            }
        });


    }

    /**
     * Looks up the number through the contacts phone-lookup filter URI and returns true as soon as
     * a first row exists. The cursor is closed in finally on both outcomes.
     */
    private boolean hasContact(Context context, String number) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = {
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    /**
     * Asks for the soft keyboard only when the field is both enabled and focusable. Posting to the
     * view's queue delays the request until after the current touch event has been handled.
     */
    private void showKeyboard(final EditText ettext) {
        if (!(!ettext.isEnabled() || !ettext.isFocusable())) {
            ettext.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ettext, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Sends the withdrawal for userId as a debit with status pending. The string in the response's
     * error field decides the outcome: "false" calls sendWhatsappMessage with the same amount
     * string, and any other value shows the server's msg. Both listeners dismiss the dialog before
     * doing anything else.
     */
    private void requestWithdraw(final String amount, final String description) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        String url = "https://app-backend.example/api/add_wallet.php";
        StringRequest request = new StringRequest (Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The reply is handed to JsonStore.parse, and the JSONObject it returns is what
                // the checks below read.
                JsonStore jsonStore = new JsonStore(response);
                JSONObject jsonObject = jsonStore.parse();
                try {
                    // getString throws JSONException when error, or msg on the failure path, is
                    // absent. The catch then shows the exception text as a toast.
                    String status = jsonObject.getString("error");
                    // Compared as a string. Android's getString also turns a JSON boolean false
                    // into "false", so both forms count as success.
                    if (status.equals("false")) {
                        sendWhatsappMessage(amount + "", "withdraw");
                    }
                    else{
                        StyledToast.makeCustomToast(WMoney.this, jsonObject.getString("msg"), StyledToast.longDuration, 3)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StyledToast.makeCustomToast(WMoney.this, e.toString(), StyledToast.longDuration, 3).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                StyledToast.makeCustomToast(WMoney.this, error.toString(), StyledToast.longDuration, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The form fields sent with the POST: t_type dr, type WALLET, tax 0 and status
                // pending on every request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("f_uid", userId);
                params.put("title", "Money Withdraw From");
                params.put("subject", "Wallet");
                params.put("description", description);
                params.put("t_type", "dr");
                params.put("type", "WALLET");
                params.put("amount", amount);
                params.put("tax", "0");
                params.put("status", "pending");
                return params;
            }
        };
        // retry rethrows, so there is no second attempt. The single attempt may take up to 50
        // seconds.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Rounds half-even to a whole number with US symbols and no grouping. For example, 2500.5
     * gives "2500" and 99.7 gives "100".
     */
    public String formatAmount(double value) {
        try {
            DecimalFormatSymbols fs = new DecimalFormatSymbols(Locale.US);
            DecimalFormat formatter = new DecimalFormat("##0", fs);
            return formatter.format(value);
        } catch (NumberFormatException e) {
            return value + "";
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                Intent goToMain = new Intent(getBaseContext(), Profile.class);
                startActivity(goToMain);
                this.overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs both READ_CONTACTS and WRITE_CONTACTS. If either is missing it requests both under
     * request code 5 and returns, because the user answers that request later. The contact is
     * added only on a later call made when both are already granted. With both held it adds the
     * contact only if the lookup finds none, so repeated withdrawals don't duplicate it.
     */
    public void saveContactWithPermission(String mobile, String name) {

        String[] permissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,

        };
        boolean readGranted = ContextCompat.checkSelfPermission(this, permissions[0])
                == PackageManager.PERMISSION_GRANTED;
        boolean writeGranted = ContextCompat.checkSelfPermission(this, permissions[1])
                == PackageManager.PERMISSION_GRANTED;

        if (readGranted == false || writeGranted == false) {

            // Whether or not a rationale is due, the same request for both permissions is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}
                        , 5);
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}
                        , 5);

            }

        } else {
            // Adds the contact only when no existing contact has this number.
            if (!hasContact(this, mobile)) {
                addContact(mobile, name);
            }
        }
    }
    /**
     * Treats the types deposit and withdraw alike apart from the verb in the text. Any other type
     * still saves the contact but sends nothing. A null, empty or literal "null" number shows a
     * toast instead of either step.
     */
    public void sendWhatsappMessage(String amt,String type) {
        SharedPreferences preferences = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        String whatsapp = preferences.getString("whatsapp", "");
        if (whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty()) {
            // Runs before the share intent is scheduled, so the contact step, or its permission
            // request, has already happened when the share starts.
            saveContactWithPermission(whatsapp, getString(R.string.app_name));

            if (type.equalsIgnoreCase("deposit")){
                Handler handler = new Handler();
                // The intent starts 500 ms later through a Handler on the thread that calls this
                // method, which is the main thread when called from the Volley listener.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Removes the characters - + . ^ : and , and then the spaces. For
                            // example, "+12 345-678" becomes "12345678".
                            final String phone = whatsapp.replaceAll("[-+.^:,]", "");
                            final String phoneNumb = phone.replaceAll(" ", "");
                            String text = "Hello sir,\nI want to deposit " + amt;
                            String u = "\n";
                            text = text + u;
                            text = text + "My Name : " + fullName;
                            text = text + u;
                            text = text + "My Mobile : " + mobile;
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // The cleaned digits plus a fixed suffix go in the jid extra, and
                            // setPackage limits the share to the one app with that package name.
                            sendIntent.putExtra("jid", phoneNumb + "@s.whatsapp.net");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + text);
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.setType("text/plain");
                            // If that package is not installed, startActivity throws
                            // ActivityNotFoundException. The catch ignores it, so the user sees
                            // nothing.
                            startActivity(sendIntent);

                        } catch (android.content.ActivityNotFoundException ex) {


                        }
                    }
                }, 500);


            }
            else if (type.equalsIgnoreCase("withdraw")){
                // Same flow as the deposit branch, with the verb withdraw in the text.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String phone = whatsapp.replaceAll("[-+.^:,]", "");
                            final String phoneNumb = phone.replaceAll(" ", "");
                            String text = "Hello sir,\nI want to withdraw " + amt;
                            String u = "\n";
                            text = text + u;
                            text = text + "My Name : " + fullName;
                            text = text + u;
                            text = text + "My Mobile : " + mobile;
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra("jid", phoneNumb + "@s.whatsapp.net");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + text);
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);

                        } catch (android.content.ActivityNotFoundException ex) {


                        }
                    }
                }, 500);


            }

        } else {
            // Shown when no number is configured; in that case neither the contact step nor the
            // share runs.
            Toast.makeText(this, "WhatsApp number is not available now, try again later", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds one batch: a raw contact, then a name row and a phone row that point back to it
     * through index 0 of the batch. A null name or phone skips only that row. applyBatch runs the
     * inserts together, and any exception is printed without telling the caller.
     */
    private void addContact(String phone, String name) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // A null account type and account name make a contact kept on the device rather than under
        // a synced account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());


        if (name != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }
        if (phone != null) {
            // The number is saved with the mobile phone type.
            operations.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
