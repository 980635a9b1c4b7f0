package com.telvinia.snapmerchant.bean;

import java.util.ArrayList;

/**
 * A category with its subcategories, as the category services send it (a JSON array of these).
 */
public class GSONCategorySubCategory {
    private String categoryId;
    private String categoryDescription;
    private String categoriesImage;
    private ArrayList<SubCategory> subCategories;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public String getCategoriesImage() {
        return categoriesImage;
    }

    public ArrayList<SubCategory> getSubCategories() {
        return subCategories;
    }
}
