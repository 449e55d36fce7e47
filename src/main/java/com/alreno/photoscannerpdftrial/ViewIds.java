/*
 * Gathers view ids into public static int fields. A long block of literals whose names end in
 * their own values comes first, then fields copied from R.id, grouped by screen or dialog. Apart
 * from two final menu-action fields, every field is mutable and set at class initialization. Those
 * mutable fields are not constant expressions, so none can be a switch case label.
 */
package com.alreno.photoscannerpdftrial;

/**
 * No constructor is declared, so Java adds a public default one; all state is static.
 */
public final class ViewIds {
    /**
     * The literal fields repeat in groups of five drawn from different ranges rather than in
     * numeric order, so find one by name; as plain numbers they are not bound to R and will not
     * follow it if generated ids change.
     */
    public static int view_2131296383 = 2131296383;

    public static int view_2131296549 = 2131296549;

    public static int view_2131296805 = 2131296805;

    public static int view_2131296911 = 2131296911;

    public static int view_2131297067 = 2131297067;

    public static int view_2131296386 = 2131296386;

    public static int view_2131296550 = 2131296550;

    public static int view_2131296826 = 2131296826;

    public static int view_2131296918 = 2131296918;

    public static int view_2131297068 = 2131297068;

    public static int view_2131296387 = 2131296387;

    public static int view_2131296551 = 2131296551;

    public static int view_2131296827 = 2131296827;

    public static int view_2131296919 = 2131296919;

    public static int view_2131297070 = 2131297070;

    public static int view_2131296388 = 2131296388;

    public static int view_2131296552 = 2131296552;

    public static int view_2131296835 = 2131296835;

    public static int view_2131296920 = 2131296920;

    public static int view_2131297071 = 2131297071;

    public static int view_2131296389 = 2131296389;

    public static int view_2131296553 = 2131296553;

    public static int view_2131296838 = 2131296838;

    public static int view_2131296921 = 2131296921;

    public static int view_2131297072 = 2131297072;

    public static int view_2131296390 = 2131296390;

    public static int view_2131296555 = 2131296555;

    public static int view_2131296840 = 2131296840;

    public static int view_2131296923 = 2131296923;

    public static int view_2131297075 = 2131297075;

    public static int view_2131296393 = 2131296393;

    public static int view_2131296556 = 2131296556;

    public static int view_2131296841 = 2131296841;

    public static int view_2131296924 = 2131296924;

    public static int view_2131297076 = 2131297076;

    public static int view_2131296396 = 2131296396;

    public static int view_2131296557 = 2131296557;

    public static int view_2131296842 = 2131296842;

    public static int view_2131296925 = 2131296925;

    public static int view_2131297077 = 2131297077;

    public static int view_2131296403 = 2131296403;

    public static int view_2131296558 = 2131296558;

    public static int view_2131296843 = 2131296843;

    public static int view_2131296930 = 2131296930;

    public static int view_2131297078 = 2131297078;

    public static int view_2131296406 = 2131296406;

    public static int view_2131296559 = 2131296559;

    public static int view_2131296844 = 2131296844;

    public static int view_2131296936 = 2131296936;

    public static int view_2131297093 = 2131297093;

    public static int view_2131296416 = 2131296416;

    public static int view_2131296562 = 2131296562;

    public static int view_2131296845 = 2131296845;

    public static int view_2131296937 = 2131296937;

    public static int view_2131297097 = 2131297097;

    public static int view_2131296432 = 2131296432;

    public static int view_2131296577 = 2131296577;

    public static int view_2131296846 = 2131296846;

    public static int view_2131296938 = 2131296938;

    public static int view_2131297103 = 2131297103;

    public static int view_2131296434 = 2131296434;

    public static int view_2131296578 = 2131296578;

    public static int view_2131296847 = 2131296847;

    public static int view_2131296939 = 2131296939;

    public static int view_2131297104 = 2131297104;

    public static int view_2131296446 = 2131296446;

    public static int view_2131296590 = 2131296590;

    public static int view_2131296848 = 2131296848;

    public static int view_2131296940 = 2131296940;

    public static int view_2131297115 = 2131297115;

    public static int view_2131296447 = 2131296447;

    public static int view_2131296603 = 2131296603;

    public static int view_2131296849 = 2131296849;

    public static int view_2131296942 = 2131296942;

    public static int view_2131297120 = 2131297120;

    public static int view_2131296449 = 2131296449;

    public static int view_2131296606 = 2131296606;

    public static int view_2131296850 = 2131296850;

    public static int view_2131296946 = 2131296946;

    public static int view_2131297125 = 2131297125;

    public static int view_2131296450 = 2131296450;

    public static int view_2131296607 = 2131296607;

    public static int view_2131296851 = 2131296851;

    public static int view_2131296950 = 2131296950;

    public static int view_2131297142 = 2131297142;

    public static int view_2131296458 = 2131296458;

    public static int view_2131296609 = 2131296609;

    public static int view_2131296852 = 2131296852;

    public static int view_2131296952 = 2131296952;

    public static int view_2131297148 = 2131297148;

    public static int view_2131296460 = 2131296460;

    public static int view_2131296615 = 2131296615;

    public static int view_2131296853 = 2131296853;

    public static int view_2131296953 = 2131296953;

    public static int view_2131297150 = 2131297150;

    public static int view_2131296463 = 2131296463;

    public static int view_2131296617 = 2131296617;

    public static int view_2131296854 = 2131296854;

    public static int view_2131296954 = 2131296954;

    public static int view_2131297161 = 2131297161;

    public static int view_2131296466 = 2131296466;

    public static int view_2131296620 = 2131296620;

    public static int view_2131296860 = 2131296860;

    public static int view_2131296955 = 2131296955;

    public static int view_2131297162 = 2131297162;

    public static int view_2131296467 = 2131296467;

    public static int view_2131296621 = 2131296621;

    public static int view_2131296862 = 2131296862;

    public static int view_2131296958 = 2131296958;

    public static int view_2131296468 = 2131296468;

    public static int view_2131296624 = 2131296624;

    public static int view_2131296863 = 2131296863;

    public static int view_2131296964 = 2131296964;

    public static int view_2131296469 = 2131296469;

    public static int view_2131296630 = 2131296630;

    public static int view_2131296865 = 2131296865;

    public static int view_2131296965 = 2131296965;

    public static int view_2131296470 = 2131296470;

    public static int view_2131296631 = 2131296631;

    public static int view_2131296867 = 2131296867;

    public static int view_2131296972 = 2131296972;

    public static int view_2131296471 = 2131296471;

    public static int view_2131296632 = 2131296632;

    public static int view_2131296869 = 2131296869;

    public static int view_2131296973 = 2131296973;

    /**
     * This smaller value breaks the group pattern again; the block has no sort order to preserve
     * when adding entries.
     */
    public static int view_2131296263 = 2131296263;

    public static int view_2131296474 = 2131296474;

    public static int view_2131296633 = 2131296633;

    public static int view_2131296871 = 2131296871;

    public static int view_2131296986 = 2131296986;

    public static int view_2131296326 = 2131296326;

    public static int view_2131296475 = 2131296475;

    public static int view_2131296640 = 2131296640;

    public static int view_2131296872 = 2131296872;

    public static int view_2131296990 = 2131296990;

    public static int view_2131296330 = 2131296330;

    public static int view_2131296480 = 2131296480;

    public static int view_2131296645 = 2131296645;

    public static int view_2131296873 = 2131296873;

    public static int view_2131296991 = 2131296991;

    public static int view_2131296356 = 2131296356;

    public static int view_2131296481 = 2131296481;

    public static int view_2131296664 = 2131296664;

    public static int view_2131296874 = 2131296874;

    public static int view_2131296992 = 2131296992;

    public static int view_2131296358 = 2131296358;

    public static int view_2131296483 = 2131296483;

    public static int view_2131296666 = 2131296666;

    public static int view_2131296875 = 2131296875;

    public static int view_2131296993 = 2131296993;

    public static int view_2131296359 = 2131296359;

    public static int view_2131296484 = 2131296484;

    public static int view_2131296667 = 2131296667;

    public static int view_2131296876 = 2131296876;

    public static int view_2131296994 = 2131296994;

    public static int view_2131296360 = 2131296360;

    public static int view_2131296491 = 2131296491;

    public static int view_2131296669 = 2131296669;

    public static int view_2131296878 = 2131296878;

    public static int view_2131296995 = 2131296995;

    public static int view_2131296362 = 2131296362;

    public static int view_2131296493 = 2131296493;

    public static int view_2131296673 = 2131296673;

    public static int view_2131296879 = 2131296879;

    public static int view_2131296996 = 2131296996;

    public static int view_2131296364 = 2131296364;

    public static int view_2131296498 = 2131296498;

    public static int view_2131296682 = 2131296682;

    public static int view_2131296880 = 2131296880;

    public static int view_2131296997 = 2131296997;

    public static int view_2131296365 = 2131296365;

    public static int view_2131296499 = 2131296499;

    public static int view_2131296683 = 2131296683;

    public static int view_2131296881 = 2131296881;

    public static int view_2131296998 = 2131296998;

    public static int view_2131296366 = 2131296366;

    public static int view_2131296511 = 2131296511;

    public static int view_2131296692 = 2131296692;

    public static int view_2131296882 = 2131296882;

    public static int view_2131296999 = 2131296999;

    public static int view_2131296367 = 2131296367;

    public static int view_2131296512 = 2131296512;

    public static int view_2131296700 = 2131296700;

    public static int view_2131296883 = 2131296883;

    public static int view_2131297000 = 2131297000;

    public static int view_2131296368 = 2131296368;

    public static int view_2131296513 = 2131296513;

    public static int view_2131296701 = 2131296701;

    public static int view_2131296884 = 2131296884;

    public static int view_2131297001 = 2131297001;

    public static int view_2131296369 = 2131296369;

    public static int view_2131296532 = 2131296532;

    public static int view_2131296702 = 2131296702;

    public static int view_2131296885 = 2131296885;

    public static int view_2131297002 = 2131297002;

    public static int view_2131296371 = 2131296371;

    public static int view_2131296533 = 2131296533;

    public static int view_2131296703 = 2131296703;

    public static int view_2131296886 = 2131296886;

    public static int view_2131297003 = 2131297003;

    public static int view_2131296372 = 2131296372;

    public static int view_2131296534 = 2131296534;

    public static int view_2131296704 = 2131296704;

    public static int view_2131296888 = 2131296888;

    public static int view_2131297028 = 2131297028;

    public static int view_2131296373 = 2131296373;

    public static int view_2131296535 = 2131296535;

    public static int view_2131296732 = 2131296732;

    public static int view_2131296890 = 2131296890;

    public static int view_2131297043 = 2131297043;

    public static int view_2131296374 = 2131296374;

    public static int view_2131296537 = 2131296537;

    public static int view_2131296733 = 2131296733;

    public static int view_2131296891 = 2131296891;

    public static int view_2131297046 = 2131297046;

    public static int view_2131296375 = 2131296375;

    public static int view_2131296538 = 2131296538;

    public static int view_2131296780 = 2131296780;

    public static int view_2131296892 = 2131296892;

    public static int view_2131297048 = 2131297048;

    public static int view_2131296376 = 2131296376;

    public static int view_2131296542 = 2131296542;

    public static int view_2131296789 = 2131296789;

    public static int view_2131296894 = 2131296894;

    public static int view_2131297052 = 2131297052;

    public static int view_2131296377 = 2131296377;

    public static int view_2131296543 = 2131296543;

    public static int view_2131296790 = 2131296790;

    public static int view_2131296901 = 2131296901;

    public static int view_2131297053 = 2131297053;

    public static int view_2131296378 = 2131296378;

    public static int view_2131296544 = 2131296544;

    public static int view_2131296791 = 2131296791;

    public static int view_2131296903 = 2131296903;

    public static int view_2131297055 = 2131297055;

    public static int view_2131296379 = 2131296379;

    public static int view_2131296545 = 2131296545;

    public static int view_2131296792 = 2131296792;

    public static int view_2131296906 = 2131296906;

    public static int view_2131297059 = 2131297059;

    public static int view_2131296380 = 2131296380;

    public static int view_2131296546 = 2131296546;

    public static int view_2131296794 = 2131296794;

    public static int view_2131296907 = 2131296907;

    public static int view_2131297060 = 2131297060;

    public static int view_2131296381 = 2131296381;

    public static int view_2131296547 = 2131296547;

    public static int view_2131296795 = 2131296795;

    public static int view_2131296908 = 2131296908;

    public static int view_2131297061 = 2131297061;

    public static int view_2131296382 = 2131296382;

    public static int view_2131296548 = 2131296548;

    public static int view_2131296796 = 2131296796;

    public static int view_2131296909 = 2131296909;

    public static int view_2131297066 = 2131297066;
    /**
     * From here the fields copy R.id values; this first run is sorted by character code, so
     * upper-case names (K, W2, X2) come before lower-case ones.
     */
    public static int K = R.id.K;
    public static int W2 = R.id.W2;
    public static int X2 = R.id.X2;
    /**
     * Suffixes such as _iv, _tv and _rl are carried over from the R.id names unchanged.
     */
    public static int check_iv = R.id.check_iv;
    public static int d = R.id.d;
    /**
     * grid_container, grid_item_image, grid_item_left and grid_item_right share a prefix, but each
     * is its own R.id entry, not derived from the container's value.
     */
    public static int grid_container = R.id.grid_container;
    public static int grid_item_image = R.id.grid_item_image;
    public static int grid_item_left = R.id.grid_item_left;
    public static int grid_item_right = R.id.grid_item_right;
    public static int i0 = R.id.i0;
    public static int item_number_tv = R.id.item_number_tv;
    public static int j0 = R.id.j0;
    public static int left_item_rl = R.id.left_item_rl;
    public static int n0 = R.id.n0;
    /**
     * ocr_copy_button, ocr_save_button and ocr_share_button sit alongside ocr_edit_text; all four
     * keep their resource names.
     */
    public static int ocr_copy_button = R.id.ocr_copy_button;
    public static int ocr_edit_text = R.id.ocr_edit_text;
    public static int ocr_language_name_tv = R.id.ocr_language_name_tv;
    public static int ocr_language_state_tv = R.id.ocr_language_state_tv;
    public static int ocr_save_button = R.id.ocr_save_button;
    public static int ocr_share_button = R.id.ocr_share_button;
    public static int ocr_tv = R.id.ocr_tv;
    public static int page_iv = R.id.page_iv;
    public static int right_item_rl = R.id.right_item_rl;
    public static int scroll_view = R.id.scroll_view;
    /**
     * select_all_button is a view id, separate from the action_select_all field further down.
     */
    public static int select_all_button = R.id.select_all_button;
    public static int spinner_item_text = R.id.spinner_item_text;
    public static int start_ocr_button = R.id.start_ocr_button;
    public static int u1 = R.id.u1;
    public static int u2 = R.id.u2;
    public static int v1 = R.id.v1;
    public static int v2 = R.id.v2;
    public static int w1 = R.id.w1;
    public static int z1 = R.id.z1;
    /**
     * Unlike every other field in this class, action_select_all and action_reset_all are final, so
     * they cannot be reassigned after class initialization.
     */
    public static final int action_select_all = R.id.action_select_all;
    public static final int action_reset_all = R.id.action_reset_all;
    /**
     * A run of short names copied from R.id with no sort order; each field name matches its R.id
     * entry exactly, including case.
     */
    public static int U1 = R.id.U1;
    public static int F3 = R.id.F3;
    public static int F1 = R.id.F1;
    public static int O1 = R.id.O1;
    public static int N1 = R.id.N1;
    public static int H1 = R.id.H1;
    public static int c2 = R.id.c2;
    public static int Q0 = R.id.Q0;
    public static int T1 = R.id.T1;
    public static int S1 = R.id.S1;
    public static int M1 = R.id.M1;
    public static int G1 = R.id.G1;
    public static int P1 = R.id.P1;
    public static int m2 = R.id.m2;
    public static int V1 = R.id.V1;
    public static int r2 = R.id.r2;
    public static int s2 = R.id.s2;
    public static int W1 = R.id.W1;
    public static int f2 = R.id.f2;
    public static int t2 = R.id.t2;
    public static int Z1 = R.id.Z1;
    public static int X1 = R.id.X1;
    public static int Y1 = R.id.Y1;
    /**
     * color_button, increase_button and decrease_button here and colorButton, increaseButton and
     * decreaseButton below are six distinct R.id entries; the snake_case and camelCase names do
     * not alias each other.
     */
    public static int color_button = R.id.color_button;
    public static int increase_button = R.id.increase_button;
    public static int decrease_button = R.id.decrease_button;
    public static int reduce_button = R.id.reduce_button;
    public static int backButton = R.id.backButton;
    public static int colorButton = R.id.colorButton;
    public static int increaseButton = R.id.increaseButton;
    public static int decreaseButton = R.id.decreaseButton;
    /**
     * layout_zoom_switch and zoom_switch_layout, like switch_text and zoom_switch_text, are
     * separate ids despite sharing words.
     */
    public static int layout_zoom_switch = R.id.layout_zoom_switch;
    public static int switch_text = R.id.switch_text;
    public static int paint_zoom_switch = R.id.paint_zoom_switch;
    public static int zoom_switch_layout = R.id.zoom_switch_layout;
    public static int zoom_switch_text = R.id.zoom_switch_text;
    /**
     * Nine ratio ids follow, from ratioAny through ratio2x1, with A4 and card each in a portrait
     * and a landscape form.
     */
    public static int ratioAny = R.id.ratioAny;
    public static int ratioOriginal = R.id.ratioOriginal;
    public static int ratioA4Portrait = R.id.ratioA4Portrait;
    public static int ratioA4Landscape = R.id.ratioA4Landscape;
    public static int ratioCardPortrait = R.id.ratioCardPortrait;
    public static int ratioCardLandscape = R.id.ratioCardLandscape;
    public static int ratio1x1 = R.id.ratio1x1;
    public static int ratio1x2 = R.id.ratio1x2;
    public static int ratio2x1 = R.id.ratio2x1;
    /**
     * Three filter option ids, named first to third.
     */
    public static int filter_first_option = R.id.filter_first_option;
    public static int filter_second_option = R.id.filter_second_option;
    public static int filter_third_option = R.id.filter_third_option;
    /**
     * rotate_left_editor_bbv and rotate_right_editor_bbv are distinct from rotate_left and
     * rotate_right further down.
     */
    public static int rotate_left_editor_bbv = R.id.rotate_left_editor_bbv;
    public static int rotate_right_editor_bbv = R.id.rotate_right_editor_bbv;
    /**
     * Brightness and contrast each have a plain id and a _default id, four fields in all.
     */
    public static int pe_lighting_default_brightness = R.id.pe_lighting_default_brightness;
    public static int pe_lighting_default_contrast = R.id.pe_lighting_default_contrast;
    public static int pe_lighting_brightness = R.id.pe_lighting_brightness;
    public static int pe_lighting_contrast = R.id.pe_lighting_contrast;
    public static int photo_editor_pager = R.id.photo_editor_pager;
    /**
     * dimViewBottom and dimViewTop are separate from dim_view in the alphabetical group below.
     */
    public static int dimViewBottom = R.id.dimViewBottom;
    public static int dimViewTop = R.id.dimViewTop;
    /**
     * takePictureBtn here and takePictureButton further down are two separate ids, as are
     * checkContourView and contourView.
     */
    public static int takePictureBtn = R.id.takePictureBtn;
    public static int checkContourView = R.id.checkContourView;
    public static int acceptButton = R.id.acceptButton;
    public static int rotate_left = R.id.rotate_left;
    public static int rotate_right = R.id.rotate_right;
    public static int overlayMessageText = R.id.overlayMessageText;
    public static int title_tv = R.id.title_tv;
    /**
     * add_loading_task_pb and add_loading_task_rl share a prefix but are independent ids.
     */
    public static int add_loading_task_pb = R.id.add_loading_task_pb;
    public static int add_loading_task_rl = R.id.add_loading_task_rl;
    public static int cancel_tv = R.id.cancel_tv;
    /**
     * The general_ and local_ runs are parallel: each prefix has a _pb, _progress_tv, _percent_tv
     * and _ratio_tv id.
     */
    public static int general_pb = R.id.general_pb;
    public static int general_progress_tv = R.id.general_progress_tv;
    public static int general_percent_tv = R.id.general_percent_tv;
    public static int general_ratio_tv = R.id.general_ratio_tv;
    public static int local_pb = R.id.local_pb;
    public static int local_progress_tv = R.id.local_progress_tv;
    public static int local_percent_tv = R.id.local_percent_tv;
    public static int local_ratio_tv = R.id.local_ratio_tv;
    /**
     * stop_tv and cancel_tv above are separate ids.
     */
    public static int stop_tv = R.id.stop_tv;
    public static int graphicOverlay = R.id.graphicOverlay;
    public static int takePictureButton = R.id.takePictureButton;
    public static int contourView = R.id.contourView;
    public static int fadeView = R.id.fadeView;
    public static int beautifulBar = R.id.beautifulBar;
    public static int toggleButton = R.id.toggleButton;
    public static int modeButton = R.id.modeButton;
    public static int glSurfaceView = R.id.glSurfaceView;
    /**
     * The plan ids come in three parallel sets for month, threeMonth and year, each with a price
     * text, an icon and a container, listed by kind rather than by plan.
     */
    public static int planNoticeText = R.id.planNoticeText;
    public static int closeButton = R.id.closeButton;
    public static int monthPriceText = R.id.monthPriceText;
    public static int threeMonthPriceText = R.id.threeMonthPriceText;
    public static int yearPriceText = R.id.yearPriceText;
    public static int yearIcon = R.id.yearIcon;
    public static int monthIcon = R.id.monthIcon;
    public static int threeMonthIcon = R.id.threeMonthIcon;
    public static int yearContainer = R.id.yearContainer;
    public static int monthContainer = R.id.monthContainer;
    public static int threeMonthContainer = R.id.threeMonthContainer;
    public static int purchaseButton = R.id.purchaseButton;
    /**
     * The settings ids pair tvSettings and buttonSettings fields by topic; the page size and
     * quality buttons omit Settings (buttonPageSize, buttonQuality), and Autocorrect has
     * switcherSettingsAutocorrect in place of a tvSettings field.
     */
    public static int ibtSettingsBack = R.id.ibtSettingsBack;
    public static int tvSettingsPath = R.id.tvSettingsPath;
    public static int switcherSettingsAutocorrect = R.id.switcherSettingsAutocorrect;
    public static int tvSettingsFilter = R.id.tvSettingsFilter;
    public static int tvSettingsOCR = R.id.tvSettingsOCR;
    public static int tvSettingsPageSize = R.id.tvSettingsPageSize;
    public static int tvSettingsQuality = R.id.tvSettingsQuality;
    public static int buttonSettingsFilter = R.id.buttonSettingsFilter;
    public static int buttonSettingsAutocorrect = R.id.buttonSettingsAutocorrect;
    public static int buttonSettingsOCR = R.id.buttonSettingsOCR;
    public static int buttonSettingsPath = R.id.buttonSettingsPath;
    public static int buttonPageSize = R.id.buttonPageSize;
    public static int buttonQuality = R.id.buttonQuality;
    /**
     * Three rg ids, for filter, page size and quality, one per topic.
     */
    public static int rgFilterSettings = R.id.rgFilterSettings;
    public static int rgPageSizeSettings = R.id.rgPageSizeSettings;
    public static int rgQualitySettings = R.id.rgQualitySettings;
    public static int open_settings_tv = R.id.open_settings_tv;
    public static int progress_bar = R.id.progress_bar;
    public static int percent_tv = R.id.percent_tv;
    public static int start_tv = R.id.start_tv;
    public static int thumbnailView = R.id.thumbnailView;
    /**
     * From ad_container to the end the fields are in alphabetical order, so a new one can be
     * placed by name.
     */
    public static int ad_container = R.id.ad_container;
    public static int add_folder_fab = R.id.add_folder_fab;
    public static int add_folder_label = R.id.add_folder_label;
    public static int archive_recycler = R.id.archive_recycler;
    public static int bottom_sheet = R.id.bottom_sheet;
    public static int camera_fab = R.id.camera_fab;
    public static int camera_label = R.id.camera_label;
    public static int cancel_button = R.id.cancel_button;
    public static int clear_name = R.id.clear_name;
    public static int delete_cancel = R.id.delete_cancel;
    public static int delete_confirm = R.id.delete_confirm;
    public static int delete_message = R.id.delete_message;
    public static int dialog_title = R.id.dialog_title;
    public static int dim_view = R.id.dim_view;
    public static int edit_name = R.id.edit_name;
    public static int empty_image = R.id.empty_image;
    /**
     * fab_button and fab_menu_layout, and the camera_, import_ and add_folder_ fab and label
     * pairs, are each separate ids.
     */
    public static int fab_button = R.id.fab_button;
    public static int fab_menu_layout = R.id.fab_menu_layout;
    public static int import_browser = R.id.import_browser;
    public static int import_fab = R.id.import_fab;
    public static int import_gallery = R.id.import_gallery;
    public static int import_label = R.id.import_label;
    public static int ok_button = R.id.ok_button;
    public static int pro_banner = R.id.pro_banner;
    public static int rate_button = R.id.rate_button;
    public static int search_button = R.id.search_button;
    public static int search_remove = R.id.search_remove;
    public static int search_view = R.id.search_view;
    public static int settings_button = R.id.settings_button;
    public static int sort_docs = R.id.sort_docs;
}
