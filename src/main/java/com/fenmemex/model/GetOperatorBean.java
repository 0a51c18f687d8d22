/*
 * Describes one operator for the operator settings: identity fields, the mnlabel, mndatatype and
 * length bounds, the amt label and bounds, flags for optional services, and ten numbered
 * extra-field slots. The class declares only getters, so it never writes its own fields. On an
 * instance made with the implicit constructor, every String is null, every int is 0 and every
 * boolean is false until something outside the class assigns them. The flags come in two kinds:
 * enablefetchbill and each fieldNismandatory are booleans, while isenabled, isfixedprice, the
 * other enable fields and each showfieldN are Strings, so callers test the two kinds differently.
 */
package com.fenmemex.model;

/**
 * An operator of the operator settings: its input rules and which fields and services it has.
 */
public class GetOperatorBean {

    /**
     * id and providercode are separate fields, and nothing here keeps them in step.
     */
    private String id;
    private String providercode;
    private String providername;
    private String providericon;
    private String providersmscode;
    private String providertype;
    /**
     * isenabled is a String, not a boolean, so checking whether the operator is enabled means
     * comparing text. A null means the value was never assigned.
     */
    private String isenabled;
    private String mnlabel;
    private String mndatatype;
    /**
     * mnlengthmin and mnlengthmax are ints that default to 0. Nothing here checks that the minimum
     * is at most the maximum, so code that validates input length with them should expect a 0, or
     * a minimum above the maximum, to come through as stored.
     */
    private int mnlengthmin;
    private int mnlengthmax;
    private String amtlabel;
    /**
     * minamt and maxamt are ints, so they cannot hold a bound with a fractional part. Both read 0
     * if never assigned.
     */
    private int minamt;
    private int maxamt;
    /**
     * isfixedprice and price are Strings. price stays text even though minamt and maxamt are ints,
     * so comparing price with those bounds needs a parse first.
     */
    private String isfixedprice;
    private String price;
    private String note;
    /**
     * enablefetchbill is the one boolean among the service flags. enableroffer, enablesimpleplan,
     * enabledthinfo and enabledthplan below are Strings.
     */
    private boolean enablefetchbill;
    private String enableroffer;
    private String enablesimpleplan;
    private String enabledthinfo;
    private String enabledthplan;
    /**
     * Each of the ten slots uses the same five members in the same order: showfieldN, fieldNtype,
     * fieldNlabel, fieldNdatatype and fieldNismandatory. showfieldN is a String, so a slot's
     * visibility is tested as text, while fieldNismandatory is a boolean.
     */
    private String showfield1;
    private String field1type;
    private String field1label;
    private String field1datatype;
    /**
     * The mandatory flag defaults to false, so a slot whose value was never assigned reads as
     * optional. The same holds for slots 2 to 10.
     */
    private boolean field1ismandatory;
    private String showfield2;
    private String field2type;
    private String field2label;
    private String field2datatype;
    private boolean field2ismandatory;
    private String showfield3;
    private String field3type;
    private String field3label;
    private String field3datatype;
    private boolean field3ismandatory;
    private String showfield4;
    private String field4type;
    private String field4label;
    private String field4datatype;
    private boolean field4ismandatory;
    private String showfield5;
    private String field5type;
    private String field5label;
    private String field5datatype;
    private boolean field5ismandatory;
    private String showfield6;
    private String field6type;
    private String field6label;
    private String field6datatype;
    private boolean field6ismandatory;
    private String showfield7;
    private String field7type;
    private String field7label;
    private String field7datatype;
    private boolean field7ismandatory;
    private String showfield8;
    private String field8type;
    private String field8label;
    private String field8datatype;
    private boolean field8ismandatory;
    private String showfield9;
    private String field9type;
    private String field9label;
    private String field9datatype;
    private boolean field9ismandatory;
    /**
     * Slot numbering runs from 1 to 10, with no slot 0, so code that maps slots to zero-based
     * positions has to offset by one.
     */
    private String showfield10;
    private String field10type;
    private String field10label;
    private String field10datatype;
    private boolean field10ismandatory;

    public String getId() {
        return id;
    }

    public String getProvidercode() {
        return providercode;
    }

    public String getProvidername() {
        return providername;
    }

    public String getProvidericon() {
        return providericon;
    }

    public String getProvidersmscode() {
        return providersmscode;
    }

    public String getProvidertype() {
        return providertype;
    }

    public String getIsenabled() {
        return isenabled;
    }

    public String getMnlabel() {
        return mnlabel;
    }

    public String getMndatatype() {
        return mndatatype;
    }

    /**
     * Returns the stored int. A 0 here can be an explicit zero or a value that was never assigned,
     * and the class cannot tell the two apart.
     */
    public int getMnlengthmin() {
        return mnlengthmin;
    }

    public int getMnlengthmax() {
        return mnlengthmax;
    }

    public String getAmtlabel() {
        return amtlabel;
    }

    /**
     * Like getMnlengthmin, this returns 0 both for an explicit zero and for a value that was never
     * assigned.
     */
    public int getMinamt() {
        return minamt;
    }

    public int getMaxamt() {
        return maxamt;
    }

    public String getIsfixedprice() {
        return isfixedprice;
    }

    /**
     * Returns price as text. Any parse to compare it with getMinamt or getMaxamt happens in the
     * caller.
     */
    public String getPrice() {
        return price;
    }

    public String getNote() {
        return note;
    }

    /**
     * Uses the boolean accessor form isX, unlike getEnableroffer and the other String flags, which
     * return text.
     */
    public boolean isEnablefetchbill() {
        return enablefetchbill;
    }

    public String getEnableroffer() {
        return enableroffer;
    }

    public String getEnablesimpleplan() {
        return enablesimpleplan;
    }

    public String getEnabledthinfo() {
        return enabledthinfo;
    }

    public String getEnabledthplan() {
        return enabledthplan;
    }

    /**
     * Returns the String as stored. A null means this slot's visibility was never assigned.
     */
    public String getShowfield1() {
        return showfield1;
    }

    public String getField1type() {
        return field1type;
    }

    public String getField1label() {
        return field1label;
    }

    public String getField1datatype() {
        return field1datatype;
    }

    /**
     * The boolean field field1ismandatory is read through isField1ismandatory, and the same naming
     * repeats for slots 2 to 10.
     */
    public boolean isField1ismandatory() {
        return field1ismandatory;
    }

    public String getShowfield2() {
        return showfield2;
    }

    public String getField2type() {
        return field2type;
    }

    public String getField2label() {
        return field2label;
    }

    public String getField2datatype() {
        return field2datatype;
    }

    public boolean isField2ismandatory() {
        return field2ismandatory;
    }

    public String getShowfield3() {
        return showfield3;
    }

    public String getField3type() {
        return field3type;
    }

    public String getField3label() {
        return field3label;
    }

    public String getField3datatype() {
        return field3datatype;
    }

    public boolean isField3ismandatory() {
        return field3ismandatory;
    }

    public String getShowfield4() {
        return showfield4;
    }

    public String getField4type() {
        return field4type;
    }

    public String getField4label() {
        return field4label;
    }

    public String getField4datatype() {
        return field4datatype;
    }

    public boolean isField4ismandatory() {
        return field4ismandatory;
    }

    public String getShowfield5() {
        return showfield5;
    }

    public String getField5type() {
        return field5type;
    }

    public String getField5label() {
        return field5label;
    }

    public String getField5datatype() {
        return field5datatype;
    }

    public boolean isField5ismandatory() {
        return field5ismandatory;
    }

    public String getShowfield6() {
        return showfield6;
    }

    public String getField6type() {
        return field6type;
    }

    public String getField6label() {
        return field6label;
    }

    public String getField6datatype() {
        return field6datatype;
    }

    public boolean isField6ismandatory() {
        return field6ismandatory;
    }

    public String getShowfield7() {
        return showfield7;
    }

    public String getField7type() {
        return field7type;
    }

    public String getField7label() {
        return field7label;
    }

    public String getField7datatype() {
        return field7datatype;
    }

    public boolean isField7ismandatory() {
        return field7ismandatory;
    }

    public String getShowfield8() {
        return showfield8;
    }

    public String getField8type() {
        return field8type;
    }

    public String getField8label() {
        return field8label;
    }

    public String getField8datatype() {
        return field8datatype;
    }

    public boolean isField8ismandatory() {
        return field8ismandatory;
    }

    public String getShowfield9() {
        return showfield9;
    }

    public String getField9type() {
        return field9type;
    }

    public String getField9label() {
        return field9label;
    }

    public String getField9datatype() {
        return field9datatype;
    }

    public boolean isField9ismandatory() {
        return field9ismandatory;
    }

    public String getShowfield10() {
        return showfield10;
    }

    public String getField10type() {
        return field10type;
    }

    public String getField10label() {
        return field10label;
    }

    public String getField10datatype() {
        return field10datatype;
    }

    public boolean isField10ismandatory() {
        return field10ismandatory;
    }
}
