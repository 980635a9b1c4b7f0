/*
 * Plain data holder for one product category: ten private fields, each exposed through a matching
 * getter and setter with no validation or conversion, so any value set is returned unchanged. Four
 * fields are typed Object and accept a value of any shape, so callers must check and cast what
 * they read.
 */
package com.telvinia.snapmerchant.gsonbean;

public class ProductCategories {
    private String categoryId;
    private String categoryDescription;
    /**
     * Primitive int, so it reads 0 when never set, while the String and Object fields stay null.
     */
    private int orderById;
    /**
     * Typed Object rather than String, so a reader must test the runtime type before casting; the
     * same holds for the next two fields and for subcategory.
     */
    private Object categoryClassName;
    private Object categoryDuringProdPage;
    private Object categorySEODescription;
    private String categoriesImage;
    private String categoriesColorCode;
    private String categoryDefalutImage;
    /**
     * Also held as Object, so whatever is stored here, a single value or a collection, is kept
     * without checks.
     */
    private Object subcategory;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public int getOrderById() {
        return orderById;
    }

    public void setOrderById(int orderById) {
        this.orderById = orderById;
    }

    public Object getCategoryClassName() {
        return categoryClassName;
    }

    public void setCategoryClassName(Object categoryClassName) {
        this.categoryClassName = categoryClassName;
    }

    public Object getCategoryDuringProdPage() {
        return categoryDuringProdPage;
    }

    public void setCategoryDuringProdPage(Object categoryDuringProdPage) {
        this.categoryDuringProdPage = categoryDuringProdPage;
    }

    public Object getCategorySEODescription() {
        return categorySEODescription;
    }

    public void setCategorySEODescription(Object categorySEODescription) {
        this.categorySEODescription = categorySEODescription;
    }

    public String getCategoriesImage() {
        return categoriesImage;
    }

    public void setCategoriesImage(String categoriesImage) {
        this.categoriesImage = categoriesImage;
    }

    public String getCategoriesColorCode() {
        return categoriesColorCode;
    }

    public void setCategoriesColorCode(String categoriesColorCode) {
        this.categoriesColorCode = categoriesColorCode;
    }

    public String getCategoryDefalutImage() {
        return categoryDefalutImage;
    }

    public void setCategoryDefalutImage(String categoryDefalutImage) {
        this.categoryDefalutImage = categoryDefalutImage;
    }

    public Object getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(Object subcategory) {
        this.subcategory = subcategory;
    }
}
