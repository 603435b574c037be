/*
 * A plain mutable holder for one product listing, with no validation or logic. Each field starts
 * null, and its getter returns whatever its setter last stored, null included.
 */
package com.misarel.gsp.android.payment;

/**
 * A product a payment channel sells, as getValidSkuList lists it; orgData is the store's own
 * description (JSON).
 */
public class Sku {
    private String title;
    private String description;
    /**
     * Price is kept as text, so nothing here parses, rounds or compares it. Currency and
     * priceLabel are separate fields beside it.
     */
    private String price;
    private String skuId;
    /**
     * Any type string is accepted as it is; no set of allowed values is checked here.
     */
    private String type;
    private String currency;
    private String priceLabel;
    private String orgData;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getSkuId() { return skuId; }
    public void setSkuId(String skuId) { this.skuId = skuId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getPriceLabel() { return priceLabel; }
    public void setPriceLabel(String priceLabel) { this.priceLabel = priceLabel; }
    public String getOrgData() { return orgData; }
    public void setOrgData(String orgData) { this.orgData = orgData; }
}
