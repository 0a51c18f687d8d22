/*
 * Mutable bundle of style values for SVG drawing; the copy constructor shares the source's
 * referenced objects instead of duplicating them.
 */
package com.payu.assetprovider.svgHandler;

public class SvgStyle {
    public SvgDocument.SvgContainer fillPaint = null;
    public SvgPaint clipPath = null;
    public SvgValues.SvgColor StrokeColor = null;
    public String fontFamily = null;
    public SvgValues.SvgColor fillColor = null;

    public boolean hasElements() {
        SvgDocument.SvgContainer svgContainer = this.fillPaint;
        // True only when fillPaint exists and its element list is non-null and non-empty.
        return svgContainer != null && (svgContainer.elements != null ? svgContainer.elements.size() : 0) > 0;
    }

    public SvgStyle() {
    }

    public SvgStyle(SvgStyle svgStyle) {
        this.fillPaint = svgStyle.fillPaint;
        this.clipPath = svgStyle.clipPath;
        this.StrokeColor = svgStyle.StrokeColor;
        this.fontFamily = svgStyle.fontFamily;
        this.fillColor = svgStyle.fillColor;
    }
}
