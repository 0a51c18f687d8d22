/*
 * Pairs attribute arrays with the index fields used to read them. Each int[] lists attribute IDs
 * under one name, and each Name_attr field gives that attribute's position in the Name array. A
 * TypedArray from Android's obtainStyledAttributes keeps the order of the array passed in, so
 * StickyListHeadersListView_hasStickyHeaders (21) reads position 21. Indices and array order must
 * change together, or a stale index reads a different attribute.
 */
package com.fenmemex;

/** Compile-time references to Android styleable resources. */
public abstract class StyleableRes {
    /**
     * The BannerSlider indices run from 0 to 9, one for each of the ten entries in the
     * BannerSlider array below, in the same order.
     */
    public static int BannerSlider_animateIndicators = 0;
    public static int BannerSlider_defaultBanner = 1;
    public static int BannerSlider_defaultIndicators = 2;
    public static int BannerSlider_emptyView = 3;
    public static int BannerSlider_hideIndicators = 4;
    public static int BannerSlider_indicatorSize = 5;
    public static int BannerSlider_interval = 6;
    public static int BannerSlider_loopSlides = 7;
    public static int BannerSlider_selected_slideIndicator = 8;
    public static int BannerSlider_unselected_slideIndicator = 9;
    /**
     * FontButton, FontEditText and FontTextView each have a one-element array, so each of their
     * index fields is 0.
     */
    public static int FontButton_fontButton = 0;
    public static int FontEditText_fontText = 0;
    public static int FontTextView_fontTextView = 0;
    /**
     * The ShaderImageView indices 0 to 12 match its thirteen array entries, which are consecutive
     * values from 0x7f04049d to 0x7f0404a9.
     */
    public static int ShaderImageView_siArrowPosition = 0;
    public static int ShaderImageView_siBorderAlpha = 1;
    public static int ShaderImageView_siBorderColor = 2;
    public static int ShaderImageView_siBorderType = 3;
    public static int ShaderImageView_siBorderWidth = 4;
    public static int ShaderImageView_siForeground = 5;
    public static int ShaderImageView_siRadius = 6;
    public static int ShaderImageView_siShape = 7;
    public static int ShaderImageView_siSquare = 8;
    public static int ShaderImageView_siStrokeCap = 9;
    public static int ShaderImageView_siStrokeJoin = 10;
    public static int ShaderImageView_siStrokeMiter = 11;
    public static int ShaderImageView_siTriangleHeight = 12;
    /**
     * These fields are declared in name order, not index order: cacheColorHint is 13, while
     * scrollbarStyle, declared later, is 0. Indices 0 to 20 point at the android.R.attr entries at
     * the head of the array.
     */
    public static int StickyListHeadersListView_android_cacheColorHint = 13;
    public static int StickyListHeadersListView_android_choiceMode = 16;
    public static int StickyListHeadersListView_android_clipToPadding = 8;
    public static int StickyListHeadersListView_android_divider = 14;
    public static int StickyListHeadersListView_android_dividerHeight = 15;
    public static int StickyListHeadersListView_android_drawSelectorOnTop = 10;
    public static int StickyListHeadersListView_android_fadingEdgeLength = 7;
    public static int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;
    public static int StickyListHeadersListView_android_fastScrollEnabled = 17;
    public static int StickyListHeadersListView_android_listSelector = 9;
    public static int StickyListHeadersListView_android_overScrollMode = 18;
    public static int StickyListHeadersListView_android_padding = 1;
    public static int StickyListHeadersListView_android_paddingBottom = 5;
    public static int StickyListHeadersListView_android_paddingLeft = 2;
    public static int StickyListHeadersListView_android_paddingRight = 4;
    public static int StickyListHeadersListView_android_paddingTop = 3;
    public static int StickyListHeadersListView_android_requiresFadingEdge = 20;
    public static int StickyListHeadersListView_android_scrollbarStyle = 0;
    public static int StickyListHeadersListView_android_scrollbars = 6;
    public static int StickyListHeadersListView_android_scrollingCache = 11;
    public static int StickyListHeadersListView_android_transcriptMode = 12;
    /**
     * The two indices without the android_ prefix, 21 and 22, point at the last two array entries,
     * which are literal IDs in the 0x7f04 range.
     */
    public static int StickyListHeadersListView_hasStickyHeaders = 21;
    public static int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;

    /**
     * The literals are listed in ascending order, and BannerSlider_loopSlides (7), for instance,
     * selects 0x7f040356.
     */
    public static int[] BannerSlider = new int[]{
            0x7f040038,
            0x7f0401b7,
            0x7f0401b9,
            0x7f0401ec,
            0x7f04028a,
            0x7f0402b2,
            0x7f0402b6,
            0x7f040356,
            0x7f040482,
            0x7f0405bc
    };
    public static int[] FontButton = new int[]{
            0x7f040253
    };
    public static int[] FontEditText = new int[]{
            0x7f04025e
    };
    public static int[] FontTextView = new int[]{
            0x7f04025f
    };
    public static int[] ShaderImageView = new int[]{
            0x7f04049d,
            0x7f04049e,
            0x7f04049f,
            0x7f0404a0,
            0x7f0404a1,
            0x7f0404a2,
            0x7f0404a3,
            0x7f0404a4,
            0x7f0404a5,
            0x7f0404a6,
            0x7f0404a7,
            0x7f0404a8,
            0x7f0404a9
    };
    /**
     * Framework IDs from android.R.attr come first and the app-level literals last, and this order
     * defines every StickyListHeadersListView_ index: android_divider (14), for instance, picks
     * android.R.attr.divider.
     */
    public static int[] StickyListHeadersListView = new int[]{
            android.R.attr.scrollbarStyle,
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.scrollbars,
            android.R.attr.fadingEdgeLength,
            android.R.attr.clipToPadding,
            android.R.attr.listSelector,
            android.R.attr.drawSelectorOnTop,
            android.R.attr.scrollingCache,
            android.R.attr.transcriptMode,
            android.R.attr.cacheColorHint,
            android.R.attr.divider,
            android.R.attr.dividerHeight,
            android.R.attr.choiceMode,
            android.R.attr.fastScrollEnabled,
            android.R.attr.overScrollMode,
            android.R.attr.fastScrollAlwaysVisible,
            android.R.attr.requiresFadingEdge,
            0x7f040282,
            0x7f0402b7
    };
}
