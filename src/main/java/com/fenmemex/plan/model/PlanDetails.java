/*
 * Mutable holder for five text fields filled through setters; only title and note have getters, so
 * code, detail and extra are read through the public fields, which start as null.
 */
package com.fenmemex.plan.model;

public class PlanDetails {

    public String title, code, detail, note, extra;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }


    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExtra(String extra) {
        this.extra = extra;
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

}
