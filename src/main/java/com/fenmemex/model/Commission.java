/*
 * Groups the commissions of one provider type: the type's name and icon, a provider count, and a
 * list of DataOuter entries, each filled through its own setter. The count is a separate int field
 * and is not derived from the list, so the two agree only if callers set them to match.
 */
package com.fenmemex.model;

import java.util.List;

/**
 * The commission of one provider type, with one entry per provider.
 */
public class Commission {

    private String providertype;
    private String icon;
    private int providerscount;
    /**
     * setData keeps the caller's list reference rather than a copy, so later changes made through
     * that list show up here. The field is null until setData is called.
     */
    private List<DataOuter> data;

    public String getProvidertype() {
        return providertype;
    }

    public String getIcon() {
        return icon;
    }

    public int getProviderscount() {
        return providerscount;
    }

    public List<DataOuter> getData() {
        return data;
    }

    public void setProvidertype(String providertype) {
        this.providertype = providertype;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setProviderscount(int providerscount) {
        this.providerscount = providerscount;
    }

    public void setData(List<DataOuter> data) {
        this.data = data;
    }
}
