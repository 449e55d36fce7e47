/*
 * Presents the image filter bar of edit mode: it inflates an orientation-specific layout, wires
 * six filter buttons and an apply button to itself, sizes the embedded BrightnessView and the
 * button labels from the screen metrics, and reacts to clicks. A click on a filter flips its slot
 * in the static filterFlags array. Turning a filter off restores the original image at once, while
 * turning one on shows the shared progress dialog, blocks further clicks through isEnabled and
 * runs applyTask on a new thread. Buttons, flags and the brightness view are static, so the most
 * recently built FilterView is the one other classes reach.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForSlider.SliderPages;
import com.alreno.photoscannerpdftrial.ForSlider.forDrawingImageInFragment;

public class FilterView extends RelativeLayout implements View.OnClickListener {

    public static EditModeButtonView originalButton;
    public static EditModeButtonView blackAndWhiteButton;
    public static EditModeButtonView blackAndWhiteForDocButton;
    public static EditModeButtonView grayButton;
    public static EditModeButtonView highEnhanceButton;
    public static EditModeButtonView lowEnhanceButton;
    public static EditModeButtonView applyButton;
    public static BrightnessView brightnessView;
    public static boolean isApplying = false;
    /**
     * One slot per filter, in the order onClick uses: 0 black and white, 1 grey, 2 high enhance, 3
     * low enhance, 4 black and white for documents.
     */
    public static boolean[] filterFlags = new boolean[5];
    Handler handler;
    public int selectedId;
    String label;
    private float scale = 0.3f;

    private Runnable applyTask = new FilterApplyTask(this);

    /**
     * Click gate: onClick ignores every click while this is false; toggleFilter lowers it before
     * starting a filter thread.
     */
    public boolean isEnabled = true;

    public FilterView(Context context) {
        super(context);
        initViews(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public static void clearFilterFlags()
    {
        // Clears all five slots in place; since the array is static, this affects every
        // FilterView.
        for(int i=0;i<filterFlags.length;i++)
        {
            filterFlags[i]=false;
        }
    }

    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View filterLayout=null;
        // Create the filter view with filter choice buttons
        filterLayout = inflater.inflate(R.layout.filterlayoutportrait, null, false);

        // Orientation 0 picks the non-portrait filter layout; 1 and any other value keep the
        // portrait one.
        if(MainScreen.layoutOrientation==0)
             filterLayout = inflater.inflate(R.layout.filterlayout, null, false);
        if(MainScreen.layoutOrientation==1)
            filterLayout = inflater.inflate(R.layout.filterlayoutportrait, null, false);

        addView(filterLayout);
        // Flags are cleared on every construction, so a rebuilt view starts with no filter marked
        // active.
        clearFilterFlags();
        originalButton = (EditModeButtonView) findViewById(R.id.fvOriginal);
        originalButton.setOnClickListener(this);

        blackAndWhiteButton = (EditModeButtonView) findViewById(R.id.fvBlackAndWhite);
        blackAndWhiteButton.setOnClickListener(this);

        blackAndWhiteForDocButton = (EditModeButtonView) findViewById(R.id.fvBlackAndWhiteForDoc);
        blackAndWhiteForDocButton.setOnClickListener(this);

        grayButton = (EditModeButtonView) findViewById(R.id.fvGrey);
        grayButton.setOnClickListener(this);

        highEnhanceButton = (EditModeButtonView) findViewById(R.id.fvHighEnhance);
        highEnhanceButton.setOnClickListener(this);

        lowEnhanceButton = (EditModeButtonView) findViewById(R.id.fvLowEnhance);
        lowEnhanceButton.setOnClickListener(this);

        // The button with id fvCancel is the apply button; its label is set to the Apply string
        // further down.
        applyButton = (EditModeButtonView) findViewById(R.id.fvCancel);
        applyButton.setOnClickListener(this);

        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
        if(MainScreen.layoutOrientation==1) {
            int w, h,lw=0;
            if (MainScreen.displayMetrics.heightPixels > MainScreen.displayMetrics.widthPixels) {


                h = (int) (0.5f * MainScreen.displayMetrics.heightPixels - GalleryView.panelHeight);
                h = (int) (h * 0.65f);
                w = h / 3;
                lw = MainScreen.displayMetrics.widthPixels / 5;

            }
            else
            {
                h = (int) (0.5f * MainScreen.displayMetrics.widthPixels - GalleryView.panelHeight);
                h = (int) (h * 0.65f);
                w = h / 3;
                lw = MainScreen.displayMetrics.widthPixels / 5;


            }
        }
        // Only in orientation 0 is the scroll view background made partly transparent, with alpha
        // 160.
        if(MainScreen.layoutOrientation==0) {
            int h=0;
            if (MainScreen.displayMetrics.heightPixels < MainScreen.displayMetrics.widthPixels)
            {
                h = (int) (0.5f * MainScreen.displayMetrics.heightPixels/3);

            } else{
                h=(int)(0.5f*MainScreen.displayMetrics.widthPixels/3);

            }
            findViewById(R.id.filtersScrollView).getBackground().setAlpha(160);
        }

        // Each filter button wraps its content horizontally and fills the row's height; the apply
        // button keeps the params from its layout.
        LinearLayout.LayoutParams lparams =    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        originalButton.setLayoutParams(lparams);
        blackAndWhiteButton.setLayoutParams(lparams);
        blackAndWhiteForDocButton.setLayoutParams(lparams);
        grayButton.setLayoutParams(lparams);
        highEnhanceButton.setLayoutParams(lparams);
        lowEnhanceButton.setLayoutParams(lparams);

        brightnessView = (BrightnessView) findViewById(R.id.bcview);
        RelativeLayout.LayoutParams lparams1 = (RelativeLayout.LayoutParams) brightnessView.getLayoutParams();
        int bh = 0;
        // Orientation 1 uses the longer screen side: the height is 35% of half that side minus the
        // gallery panel height.
        if (MainScreen.layoutOrientation == 1) {


            if (MainScreen.displayMetrics.heightPixels > MainScreen.displayMetrics.widthPixels) {

                int h = (int) ((0.5f * MainScreen.displayMetrics.heightPixels - GalleryView.panelHeight) * 0.35f) ;


            bh=h;}
            else
            {
                int h = (int) ((0.5f * MainScreen.displayMetrics.widthPixels - GalleryView.panelHeight) * 0.35f);

               bh=h;


            }}
            // Orientation 0 uses the shorter side: 45% of half of it, so a shorter side of 1080
            // gives 0.5*1080*0.45 = 243 px.
            if(MainScreen.layoutOrientation==0)
            {
                if (MainScreen.displayMetrics.heightPixels < MainScreen.displayMetrics.widthPixels)
                {
                    int h = (int) (0.5f * MainScreen.displayMetrics.heightPixels * 0.45f) ;


                    bh=h;}
                else{
                    int h = (int) (0.5f * MainScreen.displayMetrics.widthPixels * 0.45f);

                    bh=h;

                }            }
        // Floor of 100 dp in pixels; at density 3 the floor is 300, so the 243 from above becomes
        // 300, and an orientation other than 0 or 1 leaves bh at 0 and also gets the floor.
        int minh = (int) (100 * MainScreen.displayMetrics.density);
        lparams1.height = (bh >= minh) ? bh : minh;
        brightnessView.setLayoutParams(lparams1);

        ((TextView) originalButton.findViewById(R.id.textForButton)).setText(R.string.filtersOriginal);
        ((TextView) blackAndWhiteButton.findViewById(R.id.textForButton)).setText(R.string.filtersBlackWhite);
        ((TextView) blackAndWhiteForDocButton.findViewById(R.id.textForButton)).setText(R.string.filtersBlackWhiteForDoc);
        ((TextView) grayButton.findViewById(R.id.textForButton)).setText(R.string.filtersGrayscale);
        ((TextView) highEnhanceButton.findViewById(R.id.textForButton)).setText(R.string.filtersHighEnhance);
        ((TextView) lowEnhanceButton.findViewById(R.id.textForButton)).setText(R.string.filtersLowEnhance);
        ((TextView) applyButton.findViewById(R.id.textForButton)).setText(R.string.Apply);

        int tw = 0;
        // Orientation 1 sizes text from 9% of the longer side, scaled by 0.8 times
        // MainScreen.textScale: 1920 gives 172, then 172*0.8 = 137 px at a textScale of 1.
        if(MainScreen.layoutOrientation==1)
        {
            int tw1=0;
            if(MainScreen.displayMetrics.widthPixels > MainScreen.displayMetrics.heightPixels)
            {
                tw1=(int)(0.09f * MainScreen.displayMetrics.widthPixels);
            }
            else
            {
                tw1=(int)(0.09f * MainScreen.displayMetrics.heightPixels);
            }
       tw=(int)(tw1 * (0.8f * MainScreen.textScale));
        }
        // Orientation 0 uses 8% of the longer side divided by 5: 1920 gives 153, then 30 px; any
        // other orientation leaves the size at 0.
        if (MainScreen.layoutOrientation == 0) {
            int tw1=0;
            if(MainScreen.displayMetrics.widthPixels > MainScreen.displayMetrics.heightPixels)
            {
                tw1=(int)(0.08f * MainScreen.displayMetrics.widthPixels);
            }
            else
            {
                tw1=(int)(0.08f * MainScreen.displayMetrics.heightPixels);
            }
            tw=tw1/5;

        }

        ((TextView) originalButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tw);
        ((TextView) blackAndWhiteButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tw);
        ((TextView) blackAndWhiteForDocButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tw);
        ((TextView) grayButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tw);
        ((TextView) highEnhanceButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tw);
        ((TextView) lowEnhanceButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tw);
        ((TextView) applyButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tw);

        ((ImageView) originalButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.originalfiltericon);
        ((ImageView) blackAndWhiteButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.bwfiltericon);
        ((ImageView) blackAndWhiteForDocButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.bwfordocfiltericon);
        ((ImageView) grayButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.greyfiltericon);
        ((ImageView) highEnhanceButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.highenhancefiltericon);
        ((ImageView) lowEnhanceButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.lowenhancefiltericon);
        ((ImageView) applyButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.apply);

        handler = new FilterHandlerCallback(this);

    }

    /**
     * Turning a filter off clears its slot and restores the original; turning one on does not set
     * the slot here, it only starts applyTask in the background.
     */
    public void toggleFilter(int i)
    {
        if(filterFlags[i])
        {
            filterFlags[i]=false;
            resetToOriginal();
        }
        else
        {
            // The dialog and the click gate are set before the thread starts, so clicks are
            // refused from the moment the work begins.
            EditModeView.progressDialog.setMessage(getContext().getString(R.string.progressDialogLoading));
            EditModeView.progressDialog.show();
            isEnabled = false;
            new Thread(applyTask).start();
        }
    }

    /**
     * Restores the image first, then clears every flag, including slots onClick has not yet
     * visited.
     */
    public void resetToOriginal() {
        EditModeView.editImageView.restoreOriginal();
        clearFilterFlags();
    }

    /**
     * Yes and No are handled by UndoConfirmListener and UndoCancelListener, both given this view.
     */
    public void showUndoDialog() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
        confirmDialog.setTitle(getContext().getString(R.string.undoChanges));
        confirmDialog.setMessage(getContext().getString(R.string.allChangesRevertedProceed));
        confirmDialog.setPositiveButton(getContext().getString(R.string.Yes), new UndoConfirmListener(this));
        confirmDialog.setNegativeButton(getContext().getString(R.string.No), new UndoCancelListener(this));
        confirmDialog.show();
    }

    @Override
    public void onClick(View v)
    {
        if (isEnabled)
        {
            // Stored in a public field, so the clicked id stays readable after this call returns.
            selectedId = v.getId();
            // Apply path: while the single edit image is visible, edit mode is exited with true;
            // otherwise the fragment of the current slider page applies its changes. Clicks are
            // blocked only for the length of this synchronous work.
            if (selectedId == R.id.fvCancel) {
                isEnabled=false;
                if (EditModeView.editImageView.getVisibility() == View.VISIBLE)
                    MainScreen.editModeHandler.exitEditMode(true);
               else  {
                    forDrawingImageInFragment f=(forDrawingImageInFragment) SliderPages.pages.get(EditModeView.pageSlider.getCurrentItem());
                    f.applyChanges();
                }
                isEnabled = true;
            }
            // The apply click also reaches this chain; since it matches no filter id, it ends with
            // every slot cleared.
            if(selectedId == R.id.fvOriginal){
                isEnabled = false;
                resetToOriginal();
                isEnabled = true;
            }
            else {
                // Each check either toggles the clicked filter or clears that slot, so the clicked
                // filter is the only slot left untouched. For grey, slot 0 is cleared first, slot
                // 1 toggles, then slots 2 to 4 are cleared after the toggle call has returned.
                if(selectedId == R.id.fvBlackAndWhite){
                    toggleFilter(0);
                }
                else {
                    filterFlags[0]=false;

                }
                if(selectedId == R.id.fvGrey){
                    toggleFilter(1);
                }
                else {
                    filterFlags[1] = false;
                }
                if(selectedId == R.id.fvHighEnhance){
                    toggleFilter(2);
                }
                else {
                    filterFlags[2] = false;

                }
                if(selectedId == R.id.fvLowEnhance){
                    toggleFilter(3);
                }
                else {
                    filterFlags[3] = false;

                }
                if(selectedId == R.id.fvBlackAndWhiteForDoc){
                    toggleFilter(4);
                }
                else {
                    filterFlags[4] = false;

                }

            }
            }
    }
}
