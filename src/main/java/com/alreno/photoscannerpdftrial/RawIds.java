/*
 * Keeps three literal ids and two ids copied from R.menu in mutable static int fields.
 */
package com.alreno.photoscannerpdftrial;

public final class RawIds {
    public static int raw_2131623936 = 2131623936;

    public static int raw_2131623937 = 2131623937;

    public static int raw_2131623938 = 2131623938;
    /**
     * Despite the class name, these two fields copy R.menu values, so they hold menu resource ids
     * rather than raw ones.
     */
    public static int multi_page_ocr_menu = R.menu.multi_page_ocr_menu;
    public static int import_menu = R.menu.import_menu;
}
