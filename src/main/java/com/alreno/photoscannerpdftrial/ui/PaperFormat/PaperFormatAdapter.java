/*
 * Adapter that turns a list of paper formats into list rows showing each format's name and
 * dimension text. Ordinary entries get a radio mark, and the final entry gets an add button.
 * Selection lives in the models' checked flags: set_active_id makes exactly one entry checked and
 * triggers a redraw, and getChecked reads back the first checked model. The add-button listener is
 * stored on the adapter and attached to the last row whenever that row is built.
 */
package com.alreno.photoscannerpdftrial.ui.PaperFormat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.ui.BcgButtonView;
import com.alreno.photoscannerpdftrial.UI.CustomRadioBtn;

import java.util.List;

public class PaperFormatAdapter extends ArrayAdapter<PaperFormatModel> {
    private final Context context;
    private final List<PaperFormatModel> formatModels;
    private LayoutInflater inflater=null;
    private final int layout_id;
    private BcgButtonView.onTouchUpListener onTouchUpListener;

    public PaperFormatAdapter(Context context, int layout_id, List<PaperFormatModel> formatModels) {
        super(context, layout_id, formatModels);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.formatModels = formatModels;
        this.layout_id = layout_id;
    }

    /**
     * Returns the first checked model in list order, or null when none is checked. This is the
     * same rule as PaperFormatModel.getChecked.
     */
    public PaperFormatModel getChecked(){
        for (PaperFormatModel formatModel : formatModels) if(formatModel.is_checked())
            return formatModel;
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The last item is the entry for adding a custom format
        boolean isCustom = (position == formatModels.size()-1);
        // The layout is chosen by position and inflated anew on each call. Both layouts must hold
        // the name text at child 0, the dimension text at child 1 and the control at child 2,
        // because the casts below rely on that order.
        LinearLayout mLayout = (LinearLayout) inflater.inflate(isCustom ? R.layout.page_format_item_custom : layout_id,null);
        TextView tv_dim_name = (TextView) mLayout.getChildAt(0);
        TextView tv_dim = (TextView) mLayout.getChildAt(1);
        tv_dim_name.setText(formatModels.get(position).getFormat_name());
        tv_dim.setText(formatModels.get(position).getFormat_dim_string());

        boolean is_checked = formatModels.get(position).is_checked();
        if(isCustom){
            BcgButtonView btn_add = (BcgButtonView) mLayout.getChildAt(2);
            // The listener reaches the add button only if it was set before this row was built.
            // Setting it later takes effect the next time rows are rebuilt, for example after
            // notifyDataSetChanged.
            if(onTouchUpListener!=null){
                btn_add.setOnTouchUpListener(onTouchUpListener);
            }
        }else {
            CustomRadioBtn radioBtn = (CustomRadioBtn) mLayout.getChildAt(2);
            radioBtn.setIs_checked(is_checked);
        }
        return mLayout;
    }

    public void setOnAddNewFormatDialog(BcgButtonView.onTouchUpListener onTouchUpListener) {
        this.onTouchUpListener = onTouchUpListener;
    }

    /**
     * Clearing every flag first leaves exactly one item checked, and a position outside the list
     * throws from get. notifyDataSetChanged makes the list rebuild its rows so the radio marks
     * show the new flags.
     */
    public void set_active_id(int position){
        for (int i = 0; i < formatModels.size(); i++)
            formatModels.get(i).setIs_checked(false);
        formatModels.get(position).setIs_checked(true);
        notifyDataSetChanged();
    }

}
