/*
 * Builds a custom popup menu from the items of an androidx PopupMenu and shows it in a PopupWindow
 * anchored to a view. For each item it inflates a row with the item's title and icon, measures the
 * row and adds it to a container inflated from a layout. Tapping a row dismisses the popup and
 * runs the listener mapped to that item's id. The audo_or_manual flag places the popup above or
 * below the anchor.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.R;

import java.util.Map;

public class PopUpWindowMaker {

    public static PopupWindow createPopUpWindow(View view, int paddingRight) {

        return null;
    }

    public static void createPopUpWindow(
            View anchor, boolean audo_or_manual, PopupMenu popupMenu,
            Map<Integer, View.OnClickListener>clickListeners
    ){
        final PopupWindow popup = new PopupWindow(anchor.getContext());
        // The popup width is capped at 75% of the screen width.
        final int maxWidth = (int) ((float) anchor.getResources().getDisplayMetrics().widthPixels*.75f);
        int wrapping_w_p = 0;

        // inflate our popup layout:
        final LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
        final LinearLayout llContainer = (LinearLayout) inflater.inflate(R.layout.popup_window_menu_template, null);

        int menu_items_length = popupMenu.getMenu().size();
        LinearLayout popup_menu_item;
        for(int i = 0; i < menu_items_length; i++){
            final MenuItem item = popupMenu.getMenu().getItem(i);
            popup_menu_item = (LinearLayout) inflater.inflate(R.layout.popup_menu_item, null, false);
            popup_menu_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(popup.isShowing())
                        popup.dismiss();
                    // The listener is fetched from the map by the item's id and invoked directly,
                    // so every item id in the menu needs an entry.
                    clickListeners.get(item.getItemId()).onClick(v);
                }
            });
            TextView tv = popup_menu_item.findViewById(R.id.menu_item_tv);
            ImageView iv = popup_menu_item.findViewById(R.id.icon_iv);

            tv.setText(item.getTitle().toString());
            iv.setImageDrawable(item.getIcon());

            popup_menu_item.requestLayout();
            // Measuring with UNSPECIFIED specs gives each row the width it wants with no parent
            // limit; the widest one sets the popup width.
            popup_menu_item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if(wrapping_w_p < popup_menu_item.getMeasuredWidth())
                wrapping_w_p = popup_menu_item.getMeasuredWidth();
            llContainer.addView(popup_menu_item);
        }

        popup.setContentView(llContainer);

        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // For example, on a 1080-pixel-wide screen the cap is 810: rows at most 600 wide give a
        // 600-pixel popup, while a 900-wide row is cut to 810.
        popup.setWidth(Math.min(maxWidth, wrapping_w_p));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        int margin_y = 20;

        // The container is measured before it is shown because its height is needed for the offset
        // below.
        llContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // When the flag is true the offset is -(20 + anchor height + popup height). Since
        // showAsDropDown starts below the anchor, an anchor of 100 and a popup of 300 give -420,
        // which puts the popup's bottom 20 pixels above the anchor's top. Otherwise the popup sits
        // 20 pixels below the anchor.
        final int offsetX = 0,
                offsetY = (audo_or_manual ? (-(margin_y + anchor.getHeight() + llContainer.getMeasuredHeight())) : margin_y);

        //Note: setAsDropDown() will show PopupWindow beneath the anchor view.
        popup.showAsDropDown(anchor, offsetX, offsetY); //relative to top-left of anchor view
    }

}
