/*
 * Holds one plan row that OperatorPlanRequest and PlanCategoryRequest build from each JSON record
 * and collect into PlanLists.rechargeList; optional keys missing from a record arrive here as
 * empty strings.
 */
package com.fenmemex.plan.model;

public class PlanRecord {

    public String rs, description, validity, lastUpdate, category;

    public PlanRecord(String rs, String description, String validity, String lastUpdate, String category) {
        this.rs = rs;
        this.description = description;
        this.validity = validity;
        this.lastUpdate = lastUpdate;
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getRs() {
        return rs;
    }

    public String getCategory() {
        return category;
    }

    public String getValidity() {
        return validity;
    }

}
