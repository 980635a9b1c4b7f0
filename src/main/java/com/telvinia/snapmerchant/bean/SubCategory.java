/*
 * Gson fills these fields from JSON by name, as nothing else sets them; a missing key leaves its
 * field null.
 */
package com.telvinia.snapmerchant.bean;

/**
 * A subcategory of a GSONCategorySubCategory.
 */
public class SubCategory {
    private String subCategoryId;
    private String subCategoryDescription;
    private String subCategoriesImage;

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryDescription() {
        return subCategoryDescription;
    }

    public String getSubCategoriesImage() {
        return subCategoriesImage;
    }
}
