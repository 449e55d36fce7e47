package com.alreno.photoscannerpdftrial;

/**
 * Each field holds the integer it is named after, so code that reads a field and code that uses
 * the literal number refer to the same view id. The fields are public, static and not final, so
 * any caller can reassign one at runtime, and every later lookup through that field then gets the
 * new value.
 */
public final class ViewIds {
    /**
     * Each name's suffix matches its value. If one is changed without the other, searching the
     * code by number will no longer find the field.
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
     * The declaration order does not follow the numeric order, so this field, with the smallest
     * value in the class, appears far down the list. Nothing here depends on the order in which
     * the fields are declared.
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
}
