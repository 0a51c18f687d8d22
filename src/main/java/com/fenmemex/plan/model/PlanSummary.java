/*
 * Carries the same five public text fields as PlanDetails, all null until set; it adds a getter
 * for extra, while code and detail are read only through the fields.
 */
package com.fenmemex.plan.model;

public class PlanSummary {

    public String title, code, detail, note, extra;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getExtra() {
        return extra;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
