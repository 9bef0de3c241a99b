/*
 * Works out, for an amount typed into the edit field, what buying at rateBuy costs, what selling
 * at rateSell returns, and the profit between them. onCreate shows the pair header plus the buy
 * and sell sources and rates from the inherited fromto, sourceBuy, sourceSell, rateBuy and
 * rateSell fields, which Arbitrage fills after loading market data. Each key event on the edit
 * field and each state restore calls computeAndShow, which first clears the results and then
 * refills them from the current text.
 */
package com.lanrevo.android.currencytable.crypto.arbitrage.under;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanrevo.android.currencytable.crypto.Config;
import com.lanrevo.android.currencytable.crypto.R;
import com.lanrevo.android.currencytable.crypto.source.help.Helps;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * calculator activity
 */
public class CalculatorArbitrage extends Undermenu implements View.OnClickListener, View.OnKeyListener {

    private EditText editView;
    public static SharedPreferences prefs;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // assign layout
        setContentView(R.layout.calculator_arbitrage);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        editView = findViewById(R.id.edit_number);
        // Key events from the edit field trigger a recompute; see onKey.
        editView.setOnKeyListener(this);

        // icon line - currency pair
        int ii = fromto.indexOf("/");
        String from = fromto.substring(0, ii);
        String to = fromto.substring(ii + 1);
        findViewById(R.id.button_from).setBackgroundResource(Helps.getImageId("logo_" + from));
        findViewById(R.id.button_to).setBackgroundResource(Helps.getImageId("flag_" + to));
        TextView text;
        text = findViewById(R.id.text_from_to);
        text.setText(fromto);
        Resources res = getResources();
        String curTitle = Config.getCurName(res, from) + " / " + Config.getCurName(res, to);
        text = findViewById(R.id.text_fromto_full);
        text.setText(curTitle);

        // show source-logo for buy source
        findViewById(R.id.button_source_buy).setBackgroundResource(Helps.getImageId("source_" + sourceBuy));
        // for sell rate
        findViewById(R.id.button_source_sell).setBackgroundResource(Helps.getImageId("source_" + sourceSell));

        // Rates are shown as the raw strings Arbitrage stored; computeAndShow also copes with them
        // being null or empty.
        text = findViewById(R.id.text_rate_buy);
        text.setText(rateBuy);

        text = findViewById(R.id.text_rate_sell);
        text.setText(rateSell);


        // The same FROM/TO split as above, done with split, showing each code on its own.
        String[] spl = fromto.split("/");
        text = findViewById(R.id.text_currency_from);
        text.setText(spl[0]);
        text = findViewById(R.id.text_currency_to);
        text.setText(spl[1]);


        // The profit row stays hidden until computeAndShow finds a positive profit.
        findViewById(R.id.row_profit).setVisibility(View.GONE);

        Helps.buildAdContainerView(this);

        if(getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    //-------------------- ONCLICK ---------------------------------------------------------------

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The edit field brings back its text on restore, so the results are computed again from
        // it.
        computeAndShow();
    }

    /**
     * called before the menu is shown
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the inherited miCalculator item while this screen is showing.
        miCalculator.setVisible(false);
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int viewId = v.getId();

        if (viewId == R.id.edit_number) {
            // The listener runs before the EditText handles the key, so the text read on key down
            // lacks the new character; the matching key up event sees it.
            computeAndShow();
        }

        // Returning false lets the EditText still process the key.
        return false;
    }

    /** compute and show result */
    private void computeAndShow() {
        BigDecimal bd100 = BigDecimal.valueOf(100);

        // A comma is accepted as the decimal separator, e.g. "1,5" becomes "1.5".
        String amountStr = editView.getText().toString().replace(",", ".");

        // Input of ten or more characters clears the field and counts as empty.
        if (amountStr.length() > 9) {
            editView.setText("");
            amountStr = "";
        }

        TextView textAmountBuy=  findViewById(R.id.text_amount_buy);
        TextView textAmountSell =  findViewById(R.id.text_amount_sell);
        TextView textProfitAmount =  findViewById(R.id.text_profit_amount);
        TextView textProfitPercent =  findViewById(R.id.text_profit_percent);
        // The earlier amount's results go first, so an empty or unparsable amount shows none.
        textAmountBuy.setText("");
        textAmountSell.setText("");
        findViewById(R.id.row_profit).setVisibility(View.GONE);

        // A missing amount or rate leaves all results cleared.
        if (amountStr.isEmpty() || rateSell == null || rateSell.isEmpty() || rateBuy == null || rateBuy.isEmpty()) {
            textAmountBuy.setText("");
        } else {
            try {
                // entered amount
                BigDecimal amount = new BigDecimal(amountStr);

                // buy sum
                BigDecimal amountBuy = amount.multiply(new BigDecimal(rateBuy)).setScale(2, RoundingMode.HALF_UP);
                textAmountBuy.setText(amountBuy.toPlainString());
                // sell sum
                BigDecimal amountSell = amount.multiply(new BigDecimal(rateSell)).setScale(2, RoundingMode.HALF_UP);
                textAmountSell.setText(amountSell.toPlainString());
                // profit
                BigDecimal profitAmount = amountSell.subtract(amountBuy).setScale(2, RoundingMode.HALF_UP);
                if (profitAmount.compareTo(BigDecimal.ZERO) > 0) {
                    textProfitAmount.setText("+" + profitAmount);
                    // percent
                    BigDecimal profitPercent = profitAmount.multiply(bd100).divide(amountBuy, 2, RoundingMode.HALF_UP);
                    textProfitPercent.setText("+" + profitPercent + " %");
                    findViewById(R.id.row_profit).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.row_profit).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Unparsable input such as "1.2.3" ends here; its results stay cleared.
                System.out.println(e.getMessage());
            }
        }
    }

}
