/*
 * Holds one paper format's name, its dimensions and a checked flag, and builds a display string of
 * the dimensions when constructed. Static helpers work on a whole list: getChecked finds the first
 * checked entry, and checkData adjusts the flags so exactly one entry is checked.
 */
package com.alreno.photoscannerpdftrial.ui.PaperFormat;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import java.util.List;

public class PaperFormatModel {

    private String format_name;
    private final Vector2d format_dim;
    private final String format_dim_string;

    private boolean is_checked;

    public PaperFormatModel(String format_name, Vector2d format_dim, boolean is_checked) {
        this.format_dim = format_dim;
        // A zero dimension is shown as an ellipsis, so a format with a width and a zero height
        // reads "<width> x ...". The string is computed only here and never rebuilt.
        this.format_dim_string = (format_dim.x==0 ? "..." : "" + format_dim.x) + " x " + (format_dim.y==0 ? "..." : "" +format_dim.y);
        this.format_name = format_name;
        this.is_checked = is_checked;
    }

    public float getFormatHWratio(){
        return format_dim.y/format_dim.x;
    }
    public String getFormat_dim_string() {
        return format_dim_string;
    }
    public String getFormat_name() {
        return format_name;
    }

    public boolean is_checked() {
        return is_checked;
    }

    public void setFormat_name(String format_name) {
        this.format_name = format_name;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public static PaperFormatModel getChecked(List<PaperFormatModel> list){
        for (PaperFormatModel formatModel : list) if(formatModel.is_checked()) return formatModel;
        return null;
    }

    /**
     * Keeps the first checked entry and clears every later one, and checks the first entry if none
     * was checked. For example, flags [F,T,T] become [F,T,F] and [F,F] become [T,F]. An empty list
     * is left unchanged.
     */
    public static void checkData(List<PaperFormatModel> list){
        if(list.size()<1)return;
        boolean is_anyChecked=false;
        for (int i=0; i<list.size(); i++){
            if(is_anyChecked)list.get(i).setIs_checked(false);
            if(list.get(i).is_checked)is_anyChecked=true;
        }
        if(!is_anyChecked)list.get(0).setIs_checked(true);
    }
}
