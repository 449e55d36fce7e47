/*
 * Shows a non-cancelable price dialog with month, year and one-time buttons. Each label gets the
 * matching static price from BillingManager and is styled so the price stands out. The caller
 * supplies the three click handlers, and the close icon dismisses the dialog, which is kept in
 * builder_local so callers can dismiss it too.
 */
package com.quarilin;

import static android.graphics.Color.WHITE;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.R;

public class ConsentManager {

    /**
     * The most recently created price dialog; each show_price_form call replaces it, so only the
     * latest dialog can be dismissed through this field.
     */
    public AlertDialog builder_local;

    /**
     * Same styling as in BillingManager: white from the first '-', and a 65% superscript from the
     * first '.'. For "Month 1.99 $" there is no '-', so all of the text is white and ".99 $"
     * shrinks.
     */
    private void adopt_price_tv_to_ui_concept(TextView tv) {
        String tv_text = tv.getText().toString();
        SpannableString ss = new SpannableString(tv_text);
        if (tv_text.contains("-")) {
            int start_index = tv_text.indexOf("-");
            ss.setSpan(new ForegroundColorSpan(WHITE), start_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int dot_index = tv_text.indexOf(".");
            if (dot_index > 0 && dot_index < tv_text.length()){
                ss.setSpan(new android.text.style.SuperscriptSpan(), dot_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new android.text.style.RelativeSizeSpan(0.65f), dot_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            ss.setSpan(new ForegroundColorSpan(WHITE), 0, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int dot_index = tv_text.indexOf(".");
            if (dot_index > 0 && dot_index < tv_text.length()) {
                ss.setSpan(new android.text.style.SuperscriptSpan(), dot_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new android.text.style.RelativeSizeSpan(0.65f), dot_index, tv_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(ss);
    }

    /**
     * The supplied listeners are attached as they are, so a tap on a price button leaves the
     * dialog open unless that listener dismisses builder_local.
     */
    public void show_price_form(Activity context, View.OnClickListener on_month_subs_pressed_listener, View.OnClickListener on_year_subs_pressed_listener, View.OnClickListener on_buy_once_pressed_listener){
        if(context == null)
            return;
        if(context.isDestroyed())
            return;
        if(context.isFinishing())
            return;

        View view = LayoutInflater.from(context).inflate(R.layout.price_layout, null);
        builder_local = new AlertDialog.Builder(context, R.style.AlertDialogSettings).setView(view).setCancelable(false).create();

        TextView month_subs_btn = view.findViewById(R.id.month_subs_btn);
        TextView year_subs_btn = view.findViewById(R.id.year_subs_btn);
        TextView buy_once_btn = view.findViewById(R.id.buy_once_btn);

        // Each button keeps its layout text and gets a space plus the price appended; a label
        // "Month" with price "1.99 $" reads "Month 1.99 $".
        month_subs_btn.setText(month_subs_btn.getText() + " " + BillingManager.monthSkuPrice);
        year_subs_btn.setText(year_subs_btn.getText() + " " + BillingManager.yearSkuPrice);
        buy_once_btn.setText(buy_once_btn.getText() + " " + BillingManager.singleSkuPrice);

        adopt_price_tv_to_ui_concept(month_subs_btn);
        adopt_price_tv_to_ui_concept(year_subs_btn);
        adopt_price_tv_to_ui_concept(buy_once_btn);

        month_subs_btn.setOnClickListener(on_month_subs_pressed_listener);
        year_subs_btn.setOnClickListener(on_year_subs_pressed_listener);
        buy_once_btn.setOnClickListener(on_buy_once_pressed_listener);

        ImageView close_view = view.findViewById(R.id.closeView);
        close_view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                builder_local.dismiss();
            }
        });

        // The title bar is removed and the rounded dark background is applied before the dialog is
        // shown.
        builder_local.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder_local.getWindow().setBackgroundDrawableResource(R.drawable.roundcornersrect_dark_blue);

        builder_local.show();
    }
}
