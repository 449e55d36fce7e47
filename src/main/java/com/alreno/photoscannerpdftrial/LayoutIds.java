/*
 * Collects layout resource ids in public static int fields for other code to read. The first block
 * holds literals whose names repeat their values; the rest copy R.layout values under the resource
 * name or a renamed form. No field is final, so each is set at class initialization and can be
 * reassigned by any caller. None is a constant expression, so none can serve as a switch case
 * label.
 */
package com.alreno.photoscannerpdftrial;

/**
 * No constructor is declared, so Java supplies a public no-argument one; the class carries only
 * static state.
 */
public final class LayoutIds {
    /**
     * Each literal field's name ends in its own value, so editing one without the other breaks the
     * match; being plain numbers, the literals are not tied to R and do not follow it if generated
     * ids change.
     */
    public static int layout_2131493010 = 2131493010;

    public static int layout_2131493011 = 2131493011;

    public static int layout_2131493013 = 2131493013;

    public static int layout_2131493014 = 2131493014;

    public static int layout_2131493015 = 2131493015;

    public static int layout_2131493019 = 2131493019;

    public static int layout_2131493023 = 2131493023;

    public static int layout_2131493024 = 2131493024;

    public static int layout_2131493025 = 2131493025;

    public static int layout_2131493026 = 2131493026;

    public static int layout_2131493027 = 2131493027;

    public static int layout_2131493028 = 2131493028;

    public static int layout_2131493029 = 2131493029;

    public static int layout_2131493030 = 2131493030;

    public static int layout_2131493031 = 2131493031;

    public static int layout_2131493032 = 2131493032;

    public static int layout_2131493033 = 2131493033;

    public static int layout_2131493034 = 2131493034;

    public static int layout_2131493035 = 2131493035;

    public static int layout_2131493036 = 2131493036;

    public static int layout_2131493037 = 2131493037;

    public static int layout_2131493038 = 2131493038;

    public static int layout_2131493039 = 2131493039;

    public static int layout_2131493043 = 2131493043;

    public static int layout_2131493044 = 2131493044;

    public static int layout_2131493046 = 2131493046;

    /**
     * The literals are not in numeric order (this one is smaller than the one before), so find one
     * by name rather than by position.
     */
    public static int layout_2131492892 = 2131492892;

    public static int layout_2131493047 = 2131493047;

    public static int layout_2131492897 = 2131492897;

    public static int layout_2131493049 = 2131493049;

    public static int layout_2131492900 = 2131492900;

    public static int layout_2131492901 = 2131492901;

    public static int layout_2131492902 = 2131492902;

    public static int layout_2131492903 = 2131492903;

    public static int layout_2131492904 = 2131492904;

    public static int layout_2131492905 = 2131492905;

    public static int layout_2131492908 = 2131492908;

    public static int layout_2131492909 = 2131492909;

    public static int layout_2131492910 = 2131492910;

    public static int layout_2131492911 = 2131492911;

    public static int layout_2131492930 = 2131492930;

    public static int layout_2131492932 = 2131492932;

    public static int layout_2131492933 = 2131492933;

    public static int layout_2131492935 = 2131492935;

    public static int layout_2131492937 = 2131492937;

    public static int layout_2131492938 = 2131492938;

    public static int layout_2131492939 = 2131492939;

    public static int layout_2131492940 = 2131492940;

    public static int layout_2131492942 = 2131492942;

    public static int layout_2131492946 = 2131492946;

    public static int layout_2131493005 = 2131493005;

    public static int layout_2131493007 = 2131493007;

    public static int layout_2131493008 = 2131493008;

    public static int layout_2131493009 = 2131493009;
    /**
     * D, E and L differ in case from the R.layout entries they copy (d, e, l); Java names are case
     * sensitive, so a search for the exact resource name will not find these fields.
     */
    public static int D = R.layout.d;
    public static int E = R.layout.e;
    /**
     * From here the fields copy R.layout values; each copy is a separate int, so reassigning a
     * field here changes nothing in R.
     */
    public static int activity_edit_ocr_text = R.layout.activity_edit_ocr_text;
    public static int activity_multi_ocr_process = R.layout.activity_multi_ocr_process;
    public static int activity_multi_page_ocr = R.layout.activity_multi_page_ocr;
    public static int ocr_grid_line = R.layout.ocr_grid_line;
    public static int ocr_grid_row = R.layout.ocr_grid_row;
    public static int w = R.layout.w;
    public static int y = R.layout.y;
    public static int z = R.layout.z;
    public static int L = R.layout.l;
    public static int v = R.layout.v;
    /**
     * The editor page fields, first through ninth, each copy their own layout, nine fields in all,
     * one per page name.
     */
    public static int photo_editor_activity = R.layout.photo_editor_activity;
    public static int first_editor_page = R.layout.first_editor_page;
    public static int second_editor_page = R.layout.second_editor_page;
    public static int third_editor_page = R.layout.third_editor_page;
    public static int fourth_editor_page = R.layout.fourth_editor_page;
    public static int fifth_editor_page = R.layout.fifth_editor_page;
    public static int sixth_editor_page = R.layout.sixth_editor_page;
    public static int seventh_editor_page = R.layout.seventh_editor_page;
    public static int eighth_editor_page = R.layout.eighth_editor_page;
    public static int ninth_editor_page = R.layout.ninth_editor_page;
    /**
     * activityCheckContour does not share its resource's name: it copies checkcontour_activity_3,
     * so search by the resource name when tracing that layout.
     */
    public static int activityCheckContour = R.layout.checkcontour_activity_3;
    /**
     * Several fields from here use camelCase names for snake_case layouts (loadingDialog,
     * overlayMessage, activityCamera, subscriptionDialog, photoItemLayout, footerLayout), while
     * others keep the resource name unchanged.
     */
    public static int loadingDialog = R.layout.loading_dialog;
    public static int overlayMessage = R.layout.overlay_message;
    public static int double_progress_dialog = R.layout.double_progress_dialog;
    public static int activityCamera = R.layout.activity_camera;
    public static int subscriptionDialog = R.layout.subscription_dialog;
    public static int activity_settings = R.layout.activity_settings;
    public static int filter_dialog = R.layout.filter_dialog;
    public static int page_size_dialog = R.layout.page_size_dialog;
    public static int quality_dialog = R.layout.quality_dialog;
    public static int permission_dialog = R.layout.permission_dialog;
    public static int activity_launch = R.layout.activity_launch;
    public static int photoItemLayout = R.layout.photo_item_layout;
    public static int footerLayout = R.layout.footer_layout;
    public static int activity_archive = R.layout.activity_archive;
    public static int dialog_delete = R.layout.dialog_delete;
    public static int dialog_edit_name = R.layout.dialog_edit_name;
}
