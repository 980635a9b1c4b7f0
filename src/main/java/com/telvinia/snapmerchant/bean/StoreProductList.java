/*
 * Store product record passed between Android components as a Parcelable, holding names, ids,
 * prices, long date values, sale terms and a delete flag. writeToParcel flattens the nineteen
 * fields in declaration order, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in the same order with the same types. A parcel carries no field names, so both
 * lists must change together: reordering, adding or retyping a field on only one side shifts every
 * later read. The no-argument constructor leaves defaults of null, 0 and 0.0 for building a record
 * by hand.
 */
package com.telvinia.snapmerchant.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreProductList implements Parcelable {

	private String productName;
	private long productId;
	private int storeId;
	private double salePrice;
	private double mrpPrice;
	private String productDescription;
	/**
	 * expiry and the sale dates are longs and must stay paired with writeLong and readLong,
	 * because reading one with readInt takes four of its eight bytes and misaligns every field
	 * after it.
	 */
	private long expiry;
	private long saleStartDate;
	private long saleEndDate;
	/**
	 * Text rather than a boolean; writeString records null, and readString restores it as null.
	 */
	private String onSale;
	private double dealPrice;
	private int saleBuy;
	private int saleGet;
	private int deleteFlag;
	private String productUnit;
	private int createBy;
	private int modifiedBy;
	private int prodUnitId;
	private String productImageIcon;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}

	public double getMrpPrice() {
		return mrpPrice;
	}

	public void setMrpPrice(double mrpPrice) {
		this.mrpPrice = mrpPrice;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getExpiry() {
		return expiry;
	}

	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public long getSaleStartDate() {
		return saleStartDate;
	}

	public void setSaleStartDate(long saleStartDate) {
		this.saleStartDate = saleStartDate;
	}

	public long getSaleEndDate() {
		return saleEndDate;
	}

	public void setSaleEndDate(long saleEndDate) {
		this.saleEndDate = saleEndDate;
	}

	public String getOnSale() {
		return onSale;
	}

	public void setOnSale(String onSale) {
		this.onSale = onSale;
	}

	public double getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(double dealPrice) {
		this.dealPrice = dealPrice;
	}

	public int getSaleBuy() {
		return saleBuy;
	}

	public void setSaleBuy(int saleBuy) {
		this.saleBuy = saleBuy;
	}

	public int getSaleGet() {
		return saleGet;
	}

	public void setSaleGet(int saleGet) {
		this.saleGet = saleGet;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}

	public int getCreateBy() {
		return createBy;
	}

	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}

	public int getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(int modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	public int getProdUnitId() {
		return prodUnitId;
	}

	public void setProdUnitId(int prodUnitId) {
		this.prodUnitId = prodUnitId;
	}

	public String getProductImageIcon() {
		return productImageIcon;
	}

	public void setProductImageIcon(String productImageIcon) {
		this.productImageIcon = productImageIcon;
	}

	/**
	 * 0 reports that the flattened form holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in declaration order, and the Parcel constructor below must keep this exact
		// sequence.
		dest.writeString(productName);
		dest.writeLong(productId);
		dest.writeInt(storeId);
		dest.writeDouble(salePrice);
		dest.writeDouble(mrpPrice);
		dest.writeString(productDescription);
		dest.writeLong(expiry);
		dest.writeLong(saleStartDate);
		dest.writeLong(saleEndDate);
		dest.writeString(onSale);
		dest.writeDouble(dealPrice);
		dest.writeInt(saleBuy);
		dest.writeInt(saleGet);
		dest.writeInt(deleteFlag);
		dest.writeString(productUnit);
		dest.writeInt(createBy);
		dest.writeInt(modifiedBy);
		dest.writeInt(prodUnitId);
		dest.writeString(productImageIcon);
	}
	/**
	 * Leaves every field at its default, to be filled through the setters.
	 */
	public StoreProductList(){

	}
	/**
	 * Protected, so outside code builds instances through CREATOR or the public constructor. Each
	 * read mirrors one write in writeToParcel.
	 */
	protected StoreProductList(Parcel in) {
		productName = in.readString();
		productId = in.readLong();
		storeId = in.readInt();
		salePrice = in.readDouble();
		mrpPrice = in.readDouble();
		productDescription = in.readString();
		expiry = in.readLong();
		saleStartDate = in.readLong();
		saleEndDate = in.readLong();
		onSale = in.readString();
		dealPrice = in.readDouble();
		saleBuy = in.readInt();
		saleGet = in.readInt();
		deleteFlag = in.readInt();
		productUnit = in.readString();
		createBy = in.readInt();
		modifiedBy = in.readInt();
		prodUnitId = in.readInt();
		// The last read must match the last write, so a field appended to writeToParcel needs its
		// read appended here as well.
		productImageIcon=in.readString();
	}

	/**
	 * The typed Creator lets the framework rebuild single objects and arrays, while newArray only
	 * allocates null slots.
	 */
	public static final Creator<StoreProductList> CREATOR = new Creator<StoreProductList>() {
		@Override
		public StoreProductList createFromParcel(Parcel in) {
			return new StoreProductList(in);
		}

		@Override
		public StoreProductList[] newArray(int size) {
			return new StoreProductList[size];
		}
	};
}
