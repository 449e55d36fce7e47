/*
 * Sizes a TextureView to a fixed width-to-height ratio. setAspectRatio stores the ratio and
 * requests a new layout. onMeasure then enlarges one side of the offered size, so the view keeps
 * that ratio and still covers the whole offered area.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

//стандартный виджет, который можно использовать совместно с TextureView и наследуемыми классами для возможности отображения картинки с определенным соотношением сторон
public class AutoFitTextureView extends TextureView
{
    /**
     * While either value is zero (the default), onMeasure uses the offered size unchanged.
     */
    private int aspectWidth=0;
    private int aspectHeight=0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height)
    {
        // Zero is accepted and turns the ratio off again, because onMeasure checks for zero.
        if(width<0||height<0)
            throw new IllegalArgumentException("Size cannot be negative.");
        aspectWidth=width;
        aspectHeight=height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int wid=View.MeasureSpec.getSize(widthMeasureSpec);
        int hei=View.MeasureSpec.getSize(heightMeasureSpec);
        if(aspectWidth==0||aspectHeight==0)
        {
            setMeasuredDimension(wid, hei);
        }
        else{
            float aspectRatio=(float)aspectWidth/aspectHeight;
            // If the offered box is narrower than the ratio, the width grows; otherwise the height
            // grows. Example: offered 1080x1920 with ratio 3:4 (0.75) gives 0.5625 < 0.75, so the
            // measured size is 1440x1920, wider than the parent.
            if(wid/(float)hei<aspectRatio)
                setMeasuredDimension((int)(hei*aspectRatio),hei);
            else setMeasuredDimension(wid,(int)(wid/aspectRatio));
        }
    }
}
