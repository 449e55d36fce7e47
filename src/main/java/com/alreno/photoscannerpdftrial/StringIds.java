/*
 * Gathers string resource ids into public static int fields. First comes a block of literals whose
 * names end in their own values, then fields copied from R.string under the resource name or a
 * shorter one. Every field is non-final, so its value is fixed at class initialization unless some
 * caller reassigns it. None can serve as a switch case label.
 */
package com.alreno.photoscannerpdftrial;

/**
 * No constructor is declared, so the compiler's public default one applies; the class only carries
 * static fields.
 */
public final class StringIds {
    /**
     * The literal fields come in no numeric order (two rising sequences appear interleaved), so
     * look them up by name; they are plain numbers, not linked to R, and will not move with it if
     * generated ids change.
     */
    public static int string_2131886275 = 2131886275;

    public static int string_2131886691 = 2131886691;

    public static int string_2131886302 = 2131886302;

    public static int string_2131886692 = 2131886692;

    public static int string_2131886308 = 2131886308;

    public static int string_2131886693 = 2131886693;

    public static int string_2131886313 = 2131886313;

    public static int string_2131886694 = 2131886694;

    public static int string_2131886323 = 2131886323;

    public static int string_2131886695 = 2131886695;

    public static int string_2131886324 = 2131886324;

    public static int string_2131886696 = 2131886696;

    public static int string_2131886325 = 2131886325;

    public static int string_2131886697 = 2131886697;

    public static int string_2131886326 = 2131886326;

    public static int string_2131886698 = 2131886698;

    public static int string_2131886330 = 2131886330;

    public static int string_2131886700 = 2131886700;

    public static int string_2131886343 = 2131886343;

    public static int string_2131886702 = 2131886702;

    public static int string_2131886344 = 2131886344;

    public static int string_2131886719 = 2131886719;

    public static int string_2131886345 = 2131886345;

    public static int string_2131886720 = 2131886720;

    public static int string_2131886347 = 2131886347;

    public static int string_2131886729 = 2131886729;

    public static int string_2131886361 = 2131886361;

    public static int string_2131886730 = 2131886730;

    public static int string_2131886366 = 2131886366;

    public static int string_2131886739 = 2131886739;

    public static int string_2131886368 = 2131886368;

    public static int string_2131886742 = 2131886742;

    public static int string_2131886391 = 2131886391;

    public static int string_2131886743 = 2131886743;

    public static int string_2131886400 = 2131886400;

    public static int string_2131886744 = 2131886744;

    public static int string_2131886404 = 2131886404;

    public static int string_2131886745 = 2131886745;

    public static int string_2131886424 = 2131886424;

    public static int string_2131886746 = 2131886746;

    public static int string_2131886435 = 2131886435;

    public static int string_2131886747 = 2131886747;

    public static int string_2131886443 = 2131886443;

    public static int string_2131886748 = 2131886748;

    public static int string_2131886444 = 2131886444;

    public static int string_2131886751 = 2131886751;

    public static int string_2131886450 = 2131886450;

    public static int string_2131886752 = 2131886752;

    public static int string_2131886451 = 2131886451;

    public static int string_2131886753 = 2131886753;

    public static int string_2131886452 = 2131886452;

    public static int string_2131886755 = 2131886755;

    /**
     * This literal and several after it are lower than their neighbours, so the block keeps no
     * sort order; a new entry can go anywhere as long as its name still ends in its value.
     */
    public static int string_2131886083 = 2131886083;

    public static int string_2131886756 = 2131886756;

    public static int string_2131886453 = 2131886453;

    public static int string_2131886766 = 2131886766;

    public static int string_2131886118 = 2131886118;

    public static int string_2131886454 = 2131886454;

    public static int string_2131886767 = 2131886767;

    public static int string_2131886121 = 2131886121;

    public static int string_2131886455 = 2131886455;

    public static int string_2131886777 = 2131886777;

    public static int string_2131886126 = 2131886126;

    public static int string_2131886457 = 2131886457;

    public static int string_2131886780 = 2131886780;

    public static int string_2131886130 = 2131886130;

    public static int string_2131886458 = 2131886458;

    public static int string_2131886786 = 2131886786;

    public static int string_2131886137 = 2131886137;

    public static int string_2131886516 = 2131886516;

    public static int string_2131886787 = 2131886787;

    public static int string_2131886138 = 2131886138;

    public static int string_2131886525 = 2131886525;

    public static int string_2131886788 = 2131886788;

    public static int string_2131886143 = 2131886143;

    public static int string_2131886526 = 2131886526;

    public static int string_2131886789 = 2131886789;

    public static int string_2131886162 = 2131886162;

    public static int string_2131886539 = 2131886539;

    public static int string_2131886790 = 2131886790;

    public static int string_2131886190 = 2131886190;

    public static int string_2131886541 = 2131886541;

    public static int string_2131886791 = 2131886791;

    public static int string_2131886191 = 2131886191;

    public static int string_2131886550 = 2131886550;

    public static int string_2131886194 = 2131886194;

    public static int string_2131886556 = 2131886556;

    public static int string_2131886800 = 2131886800;

    public static int string_2131886199 = 2131886199;

    public static int string_2131886560 = 2131886560;

    public static int string_2131886801 = 2131886801;

    public static int string_2131886200 = 2131886200;

    public static int string_2131886565 = 2131886565;

    public static int string_2131886802 = 2131886802;

    public static int string_2131886219 = 2131886219;

    public static int string_2131886568 = 2131886568;

    public static int string_2131886804 = 2131886804;

    public static int string_2131886230 = 2131886230;

    public static int string_2131886574 = 2131886574;

    public static int string_2131886815 = 2131886815;

    public static int string_2131886232 = 2131886232;

    public static int string_2131886575 = 2131886575;

    public static int string_2131886818 = 2131886818;

    public static int string_2131886241 = 2131886241;

    public static int string_2131886585 = 2131886585;

    public static int string_2131886820 = 2131886820;

    public static int string_2131886243 = 2131886243;

    public static int string_2131886586 = 2131886586;

    public static int string_2131886821 = 2131886821;

    public static int string_2131886244 = 2131886244;

    public static int string_2131886656 = 2131886656;

    public static int string_2131886823 = 2131886823;

    public static int string_2131886245 = 2131886245;

    public static int string_2131886660 = 2131886660;

    public static int string_2131886826 = 2131886826;

    public static int string_2131886246 = 2131886246;

    public static int string_2131886665 = 2131886665;

    public static int string_2131886832 = 2131886832;

    public static int string_2131886267 = 2131886267;

    public static int string_2131886676 = 2131886676;

    public static int string_2131886834 = 2131886834;

    public static int string_2131886268 = 2131886268;

    public static int string_2131886678 = 2131886678;

    public static int string_2131886841 = 2131886841;

    public static int string_2131886269 = 2131886269;

    public static int string_2131886689 = 2131886689;

    public static int string_2131886847 = 2131886847;

    public static int string_2131886270 = 2131886270;

    public static int string_2131886690 = 2131886690;
    /**
     * Fields from here copy values out of R.string at class initialization; each is an independent
     * int, so assigning one here affects only readers of StringIds, not R.
     */
    public static int C = R.string.C;
    public static int E = R.string.E;
    /**
     * H here and h further down are distinct fields because Java names are case sensitive, as are
     * C and c; check the case when referring to them.
     */
    public static int H = R.string.H;
    public static int J0 = R.string.J0;
    public static int b = R.string.b;
    public static int c = R.string.c;
    /**
     * The OCR-related fields from here keep their resource names unchanged, so each matches its
     * R.string entry one to one.
     */
    public static int cancel_ocr_message = R.string.cancel_ocr_message;
    public static int cancel_ocr_partial_message = R.string.cancel_ocr_partial_message;
    public static int cancel_ocr_title = R.string.cancel_ocr_title;
    public static int cropContourInvalid = R.string.cropContourInvalid;
    public static int cropContourValid = R.string.cropContourValid;
    public static int d = R.string.d;
    public static int d0 = R.string.d0;
    public static int d1 = R.string.d1;
    public static int g0 = R.string.g0;
    public static int h0 = R.string.h0;
    public static int i = R.string.i;
    public static int negative_button = R.string.negative_button;
    public static int no_pages_selected = R.string.no_pages_selected;
    public static int ocr_exists = R.string.ocr_exists;
    public static int ocr_language_download = R.string.ocr_language_download;
    public static int ocr_language_installed = R.string.ocr_language_installed;
    public static int ocr_language_load_error = R.string.ocr_language_load_error;
    public static int ocr_progress_title = R.string.ocr_progress_title;
    public static int ocr_share_title = R.string.ocr_share_title;
    public static int ocr_text_copied = R.string.ocr_text_copied;
    public static int ocr_text_label = R.string.ocr_text_label;
    public static int ocr_text_saved = R.string.ocr_text_saved;
    public static int pages = R.string.pages;
    public static int please_wait = R.string.please_wait;
    public static int positive_button = R.string.positive_button;
    public static int processing = R.string.processing;
    public static int recognized = R.string.recognized;
    public static int s1 = R.string.s1;
    public static int selected = R.string.selected;
    public static int stop_ocr_message = R.string.stop_ocr_message;
    public static int stop_ocr_title = R.string.stop_ocr_title;
    public static int u0 = R.string.u0;
    public static int x = R.string.x;
    public static int h = R.string.h;
    public static int a = R.string.a;
    /**
     * default_title, default_editor_title, paint_title and eraser_paint_title copy four title
     * strings under the same names.
     */
    public static int default_title = R.string.default_title;
    public static int default_editor_title = R.string.default_editor_title;
    public static int paint_title = R.string.paint_title;
    public static int eraser_paint_title = R.string.eraser_paint_title;
    /**
     * This run of short names (z0 through H0, then c1 and k0) follows no letter order; each copies
     * the R.string entry of the same name, so a rename must change both sides.
     */
    public static int z0 = R.string.z0;
    public static int F0 = R.string.F0;
    public static int E0 = R.string.E0;
    public static int y0 = R.string.y0;
    public static int C0 = R.string.C0;
    public static int D0 = R.string.D0;
    public static int A0 = R.string.A0;
    public static int B0 = R.string.B0;
    public static int G0 = R.string.G0;
    public static int H0 = R.string.H0;
    public static int c1 = R.string.c1;
    public static int k0 = R.string.k0;
    /**
     * bad_loop_message here and badLoopErrorMessage below are separate R.string entries with their
     * own values, not aliases of each other.
     */
    public static int bad_loop_message = R.string.bad_loop_message;
    public static int default_text = R.string.default_text;
    public static int move_text_toast = R.string.move_text_toast;
    public static int paint_printed = R.string.paint_printed;
    public static int errorSavingFile = R.string.errorSavingFile;
    public static int contourInProgress = R.string.contourInProgress;
    public static int badContour = R.string.badContour;
    public static int badLoopErrorMessage = R.string.badLoopErrorMessage;
    public static int goodLoopErrorMessage = R.string.goodLoopErrorMessage;
    public static int turnOnFlashHint = R.string.turnOnFlashHint;
    public static int darkImageTitle = R.string.darkImageTitle;
    public static int darkImageMessage = R.string.darkImageMessage;
    public static int cancel = R.string.cancel;
    public static int openSystemCamera = R.string.openSystemCamera;
    public static int processingError = R.string.processingError;
    public static int defaultMessage = R.string.defaultMessage;
    public static int loadingText = R.string.loadingText;
    public static int errorText = R.string.errorText;
    public static int storageUnavailable = R.string.storageUnavailable;
    public static int dialog_title_first = R.string.dialog_title_first;
    public static int dialog_title_second = R.string.dialog_title_second;
    public static int cameraError = R.string.cameraError;
    public static int captureError = R.string.captureError;
    /**
     * The trial and plan strings are stored as separate pieces: a start, a middle, an end, and
     * three period suffixes (perMonth, perYear, perThreeMonths) whose names line up with the
     * month, threeMonth and year price fields in ViewIds.
     */
    public static int trialNoticeStart = R.string.trialNoticeStart;
    public static int trialNoticeMiddle = R.string.trialNoticeMiddle;
    public static int perMonth = R.string.perMonth;
    public static int planNoticeEnd = R.string.planNoticeEnd;
    public static int perYear = R.string.perYear;
    public static int perThreeMonths = R.string.perThreeMonths;
    public static int trialButton = R.string.trialButton;
    public static int subscribeButton = R.string.subscribeButton;
    public static int planDialogTitle = R.string.planDialogTitle;
    public static int planDialogButton = R.string.planDialogButton;
    /**
     * Five filter label fields follow, each copying an R.string entry with the same name.
     */
    public static int FilterOff = R.string.FilterOff;
    public static int FilterMonochrome = R.string.FilterMonochrome;
    public static int FilterGreys = R.string.FilterGreys;
    public static int FilterOriginal = R.string.FilterOriginal;
    public static int FilterCopy = R.string.FilterCopy;
    /**
     * Page size labels are listed A0, A4, businessCard, A3, A5, A6, not in size order; rely on the
     * field name, not the position.
     */
    public static int page_A0 = R.string.page_A0;
    public static int page_A4 = R.string.page_A4;
    public static int page_businessCard = R.string.page_businessCard;
    public static int page_A3 = R.string.page_A3;
    public static int page_A5 = R.string.page_A5;
    public static int page_A6 = R.string.page_A6;
    /**
     * Three quality labels, ordered low, average, high.
     */
    public static int photoQualityLow = R.string.photoQualityLow;
    public static int photoQualityAverage = R.string.photoQualityAverage;
    public static int photoQualityHigh = R.string.photoQualityHigh;
    public static int MailDialogProceed = R.string.MailDialogProceed;
    public static int MailDialogDefault = R.string.MailDialogDefault;
    public static int FilterDialogTitle = R.string.FilterDialogTitle;
    public static int rotationDialogTitle = R.string.rotationDialogTitle;
    public static int QualityDialogTitle = R.string.QualityDialogTitle;
    /**
     * From here to the end the fields are in alphabetical order by name, so a new one can be
     * placed by name.
     */
    public static int add_folder = R.string.add_folder;
    public static int create = R.string.create;
    public static int delete_question = R.string.delete_question;
    public static int empty_name_error = R.string.empty_name_error;
    public static int exit_question = R.string.exit_question;
    public static int image_not_found_error = R.string.image_not_found_error;
    public static int importing = R.string.importing;
    public static int invalid_name_error = R.string.invalid_name_error;
    public static int new_folder = R.string.new_folder;
    public static int no = R.string.no;
    public static int no_documents = R.string.no_documents;
    public static int other_errors = R.string.other_errors;
    public static int part_of_name_error = R.string.part_of_name_error;
    public static int rename_error = R.string.rename_error;
    public static int wrong_image_format = R.string.wrong_image_format;
    public static int wrong_name_error = R.string.wrong_name_error;
    public static int wrong_pdf_format = R.string.wrong_pdf_format;
    public static int yes = R.string.yes;
}
