package com.fenmemex.model;

/**
 * A new DTH connection package.
 */
public class PackageModel {

    /**
     * The snake-case names carry into accessors such as getSub_product and setPackage_key. Every
     * value, amount included, is text that reads null until set.
     */
    private String name;
    private String sub_product;
    private String description;
    private String amount;
    /**
     * package_key is stored as given, and nothing here checks that it is unique.
     */
    private String package_key;
    private String parent_name;

    public String getName() {
        return name;
    }

    public String getSub_product() {
        return sub_product;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getPackage_key() {
        return package_key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public void setSub_product(String sub_product) {
        this.sub_product = sub_product;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPackage_key(String package_key) {
        this.package_key = package_key;
    }
}
