/*
 * Runs the bid screen for Sangam types, where each bid pairs two numbers. Whether an input wants a
 * single digit or a pana depends on the type and, for Half Sangam, on the session. For that reason
 * setNumberLists rebuilds both lists, hints and dropdowns whenever the session changes. Submitting
 * checks the session, both numbers and the points in that order, then posts through
 * GameBid.placeBid with the second number as digits2.
 */
package com.pelrizo.thirdstep.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrizo.R;

import java.util.List;

public class SangamBid extends AppCompatActivity {

    boolean halfSangam;
    RadioGroup sessionGroup;
    AutoCompleteTextView firstInput, secondInput;
    EditText pointsInput;
    Button submitButton;
    List<String> firstNumbers, secondNumbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sangam_bid);
        String typeTitle = getIntent().getStringExtra("typeTitle");
        getSupportActionBar().setTitle(getIntent().getStringExtra("gameTitle") + " - " + typeTitle);
        // Any title other than "Half Sangam" is handled as Full Sangam.
        halfSangam = typeTitle.equals("Half Sangam");

        sessionGroup = findViewById(R.id.rg_session);
        firstInput = findViewById(R.id.et_digits);
        secondInput = findViewById(R.id.et_digits2);
        pointsInput = findViewById(R.id.et_points);
        submitButton = findViewById(R.id.btn_submit);

        // Full Sangam has no session; Half Sangam loses the Open choice once the game has opened.
        if (!halfSangam) {
            sessionGroup.setVisibility(View.GONE);
        } else if (GameBid.openPassed(getIntent().getStringExtra("gameOpen"))) {
            findViewById(R.id.rb_open).setEnabled(false);
        }
        // Text already typed is kept when the session changes; it is checked against the new lists
        // only on submit.
        sessionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setNumberLists();
            }
        });
        // At first no button is checked, so open is false and Half Sangam starts with pana first
        // and digit second, as for Close.
        setNumberLists();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Full Sangam always posts an empty session.
                String session = halfSangam ? GameBid.session(sessionGroup) : "";
                String first = firstInput.getText().toString().trim();
                String second = secondInput.getText().toString().trim();
                String points = pointsInput.getText().toString().trim();
                if (halfSangam && session.isEmpty()) {
                    GameBid.toast(SangamBid.this, "Select a session", 3);
                } else if (!firstNumbers.contains(first)) {
                    // The hint names the expected kind, for example "Enter a valid Open Pana".
                    GameBid.toast(SangamBid.this, "Enter a valid " + firstInput.getHint(), 3);
                } else if (!secondNumbers.contains(second)) {
                    GameBid.toast(SangamBid.this, "Enter a valid " + secondInput.getHint(), 3);
                } else if (GameBid.pointsValid(SangamBid.this, points)) {
                    // On success all three inputs are cleared.
                    GameBid.placeBid(SangamBid.this, submitButton, session, first, second, points, new Runnable() {
                        @Override
                        public void run() {
                            firstInput.setText("");
                            secondInput.setText("");
                            pointsInput.setText("");
                        }
                    });
                }
            }
        });
    }

    /** Half Sangam: Open = open digit + close pana, Close = open pana + close digit; Full Sangam: two panas. */
    private void setNumberLists() {
        boolean open = sessionGroup.getCheckedRadioButtonId() == R.id.rb_open;
        boolean firstDigit = halfSangam && open;
        boolean secondDigit = halfSangam && !open;
        // "Pana" lacks the " Pana" suffix, so GameBid.numbers returns all 220 panas.
        firstNumbers = GameBid.numbers(firstDigit ? "Single Digits" : "Pana");
        secondNumbers = GameBid.numbers(secondDigit ? "Single Digits" : "Pana");
        firstInput.setHint(firstDigit ? "Open Digit" : "Open Pana");
        secondInput.setHint(secondDigit ? "Close Digit" : "Close Pana");
        firstInput.setAdapter(GameBid.adapter(this, firstNumbers));
        secondInput.setAdapter(GameBid.adapter(this, secondNumbers));
    }
}
