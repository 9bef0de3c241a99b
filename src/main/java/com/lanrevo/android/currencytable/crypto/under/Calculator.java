/*
 * Runs a currency calculator screen that multiplies a typed amount by the current pair's rate and
 * shows the total rounded to two decimals. onCreate fills in the source name, timestamp, pair
 * labels, rate and currency images from the inherited sourceKey, fromto and rate state. After
 * that, button clicks, key events in the amount field and state restoration all lead to
 * computeAndShow. Clicks and keys skip the computation when rate is the exact string "0".
 */
package com.lanrevo.android.currencytable.crypto.under;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevo.android.currencytable.crypto.Config;
import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.Source;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Calculator extends Undermenu implements View.OnClickListener, View.OnKeyListener {

    private Button btMultiply;
    private EditText editView;

    @Override
    public void onCreate(Bundle savedInstanceState) {  // Called when the activity is first created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculator);
        setSupportActionBar(findViewById(R.id.my_toolbar));

        btMultiply = findViewById(R.id.button_multiply);
        btMultiply.setOnClickListener(this);

        editView = findViewById(R.id.edit_amount);
        editView.setOnKeyListener(this);

        // The source object supplies only the source name and its timestamp; the rate itself comes
        // from the inherited rate field.
        Source source = Config.getSourceObj(sourceKey);
        TextView tv = findViewById(R.id.text_source);
        tv.setText(source.getSourceKey());
        tv = findViewById(R.id.text_date);
        tv.setText(source.getDatetime());
        tv = findViewById(R.id.text_total);
        tv.setText("");
        // Passing false shows the pair in its stored direction with the rate as is.
        setFromtoInverted(false, false);

        //ADMOB
        Helps.buildAdContainerView(this);

        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the instance state brings back the typed amount, so the total is recomputed to
        // match it.
        computeAndShow();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_multiply) {
            if (!"0".equals(rate))
                computeAndShow();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        miCalculator.setVisible(false);
        return true;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == R.id.edit_amount) {
            if (!"0".equals(rate))
                computeAndShow();
        }
        // Returning false leaves the key event unconsumed, so the EditText still handles the key
        // normally.
        return false;
    }

    private void setFromtoInverted(boolean invert, boolean save) {
        // The pair must be at least six characters and contain a slash, as in "BTC/USD", which
        // splits into from BTC and to USD.
        if (fromto != null && fromto.length() >= 6) {
            String[] carr = fromto.split("/");
            String from = carr[0];
            String to = carr[1];
            BigDecimal rateNumb = new BigDecimal(rate);

            if (invert) {
                if ((rateNumb.compareTo(BigDecimal.ZERO) > 0)) {
                    // The reciprocal uses the original rate's precision as its scale. For example,
                    // rate 4 has precision 1, so 1.00 / 4 = 0.25 rounds HALF_UP to 0.3. A rate of
                    // zero or below is shown as 0 instead, which avoids a division by zero.
                    rateNumb = (new BigDecimal("1.00")).divide(rateNumb, rateNumb.precision(), RoundingMode.HALF_UP);
                } else {
                    rateNumb = BigDecimal.ZERO;
                }
                String s = from;
                from = to;
                to = s;
            }

            TextView tv = findViewById(R.id.text_fromto);
            tv.setText(from + "/" + to);
            tv = findViewById(R.id.text_rate);
            tv.setText(rateNumb.toPlainString());
            tv = findViewById(R.id.text_from);
            tv.setText(from);
            tv = findViewById(R.id.text_to);
            tv.setText(to);// Currency

            View iv = findViewById(R.id.button_from);
            iv.setBackgroundResource(Helps.getImageId("logo_" + from));
            iv = findViewById(R.id.button_to);
            // The target side can use a flag or a logo image, which is why both names are passed.
            iv.setBackgroundResource(Helps.getDoubleImageId("flag_" + to, "logo_" + to));
        }
    }


    private void computeAndShow() {
        // Commas become dots so that "1,5" parses as 1.5.
        String amounts = editView.getText().toString().replace(",", ".");
        // Input longer than nine characters is wiped rather than computed.
        if (amounts.length() > 9) {
            editView.setText("");
            amounts = "";
        }
        int id = R.drawable.multiply;
        if (amounts.length() > 9)
            id = R.drawable.delete;
        btMultiply.setBackgroundResource(id); // Button
        TextView tv = findViewById(R.id.text_total);
        // The total is computed from any entered amount, and cleared when there is none.
        if (amounts != null && amounts.length() != 0) {
            try {
                // For example, amount 1.5 times rate 2.345 gives 3.5175, which is shown as 3.52.
                tv.setText((new BigDecimal(amounts)).multiply(new BigDecimal(rate)).setScale(2, RoundingMode.HALF_UP).toString());
            } catch (Exception e) {
                // A malformed amount such as "1.2.3", or a rate that is not a number, ends up
                // here.
                tv.setText(R.string.error);//Err
            }
        } else {
            tv.setText("");
        }
    }

}
