/*
 * Holds one provider's commission in two forms: a commission string with the ispercent and isslab
 * flags, and a Slab list with a separate slabcount. Which form a caller reads is decided outside
 * this class, because nothing here ties the flags to the other fields. Every field is set through
 * its own setter, and the getters return the values exactly as stored.
 */
package com.fenmemex.model;

import java.util.List;

/**
 * The commission of one provider: a flat amount or percent, or a list of slabs.
 */
public class DataOuter {

    private String providername;
    private String commission;
    /**
     * Both boolean flags default to false on a new instance, so an entry that never got
     * setIspercent or setIsslab reads as neither percent nor slab.
     */
    private boolean ispercent;
    private boolean isslab;
    /**
     * slabcount is stored apart from the slab list and is not derived from it, so it equals
     * slab.size() only if the caller set both to match.
     */
    private int slabcount;
    private List<Slab> slab;
    private String providercode;

    public String getProvidername() {
        return providername;
    }

    public String getCommission() {
        return commission;
    }

    /**
     * The accessor takes the plain field name, ispercent(), rather than isIspercent(), and callers
     * have to use that exact name. isslab() follows the same form.
     */
    public boolean ispercent() {
        return ispercent;
    }

    public boolean isslab() {
        return isslab;
    }

    public int getSlabcount() {
        return slabcount;
    }

    /**
     * Returns the list reference as stored, not a copy, which is null if setSlab was never called.
     */
    public List<Slab> getSlab() {
        return slab;
    }

    public void setProvidercode(String providercode) {
        this.providercode = providercode;
    }

    public void setProvidername(String providername) {
        this.providername = providername;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setIspercent(boolean ispercent) {
        this.ispercent = ispercent;
    }

    public void setIsslab(boolean isslab) {
        this.isslab = isslab;
    }

    public void setSlabcount(int slabcount) {
        this.slabcount = slabcount;
    }

    public void setSlab(List<Slab> slab) {
        this.slab = slab;
    }
}
