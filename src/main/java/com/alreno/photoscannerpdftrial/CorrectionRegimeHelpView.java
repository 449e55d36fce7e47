/*
 * Builds a help panel by inflating one of two layouts chosen by MainScreen.layoutOrientation. It
 * then styles the panel's background, fills three image slots with colored shape icons and
 * attaches a HelpButtonListener to its button. All setup happens once, from either constructor.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CorrectionRegimeHelpView extends RelativeLayout {


    public CorrectionRegimeHelpView(Context context)
    {
        super(context);
        initViews(context);
    }

    public CorrectionRegimeHelpView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View correctionLayout=null;
        // Inflate the correction regime help layout for the current orientation
        correctionLayout = inflater.inflate(R.layout.correctionregimeslayout, null, false);
        // The portrait layout is already the default, so any orientation value other than 0 or 1
        // keeps it.
        if (MainScreen.layoutOrientation ==1)
            correctionLayout = inflater.inflate(R.layout.correctionregimeslayout, null, false);

        // Orientation 0 replaces it with the landscape variant before it is added.
        if (MainScreen.layoutOrientation == 0)
            correctionLayout = inflater.inflate(R.layout.correctionregimeslayoutlandscape, null, false);

        addView(correctionLayout);

        // Looked up only after addView, because findViewById searches this view's own children; an
        // alpha of 255 makes this background fully opaque.
        View correctionregimeLayout=(View) findViewById(R.id.correctionregimebackground);
        correctionregimeLayout.getBackground().setAlpha(255);
        // Only on API levels below 11 do the six hl views get their background alpha changed.
        if (Build.VERSION.SDK_INT< 11)
        {
            findViewById(R.id.hl1).getBackground().setAlpha(-160);
            findViewById(R.id.hl2).getBackground().setAlpha(-160);
            findViewById(R.id.hl3).getBackground().setAlpha(-160);
            findViewById(R.id.hl4).getBackground().setAlpha(-160);
            findViewById(R.id.hl5).getBackground().setAlpha(-160);
            findViewById(R.id.hl6).getBackground().setAlpha(-160);
        }
        ImageView iv1 = (ImageView) findViewById(R.id.image1);
        iv1.setImageResource(R.drawable.bluecircle);

        ImageView iv2 = (ImageView) findViewById(R.id.image2);
        iv2.setImageResource(R.drawable.bluesquare);

        ImageView iv3 = (ImageView) findViewById(R.id.image3);
        iv3.setImageResource(R.drawable.redcircle);

        Button helpButton = (Button) findViewById(R.id.button);

        // The listener receives this view twice, once for each of its two parameters.
        HelpButtonListener hbl = new HelpButtonListener(this, this);

        helpButton.setOnClickListener(hbl);
    }

}
