/*
 * Holds a shop's address, name, image, logo, main products, summary, keeper name, two phone
 * numbers and an array of image strings, and passes them through a Parcel. writeToParcel writes
 * nine strings and then an image count, followed by the array only when the count is non-zero;
 * CREATOR reads the same sequence and keeps the count in propImgLength. checkShopObj fills empty
 * text fields of a given ShopObj with placeholder strings.
 */
package com.ralralix.origin.activity.correcting3.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralralix.frame.utils.StringUtil;

public class ShopObj implements Parcelable {
	private String address;
	private String fdShopName;
	private String fdShopImage;
	private String fdShopLogo;
	private String fdShopProduct;
	private String fdShopSummary;
	private String Shopkeeper;
	private String Phone;
	private String fdShopTelephone;
	private String[] propImages;
	/**
	 * Set by CREATOR from the written count or by its setter; writeToParcel ignores it and writes
	 * propImages.length instead, so after a round trip it matches the array size.
	 */
	private int propImgLength;
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.address);
		dest.writeString(this.fdShopName);
		dest.writeString(this.fdShopImage);
		dest.writeString(this.fdShopLogo);
		dest.writeString(this.fdShopProduct);
		dest.writeString(this.fdShopSummary);
		dest.writeString(this.Shopkeeper);
		dest.writeString(this.Phone);
		dest.writeString(this.fdShopTelephone);
		// The count goes before the array so the reader can tell whether an array follows. A null
		// or empty array is written as count 0 with no array data.
		if(propImages == null || propImages.length == 0){
			dest.writeInt(0);
		}else{
			dest.writeInt(propImages.length);
			dest.writeStringArray(this.propImages);
		}
	}
	
	/**
	 * Works on the argument, not on this: each field that StringUtil.isEmpty reports empty gets a
	 * Chinese "not filled in" placeholder, except image and logo, which are set to an empty
	 * string; propImages is left as it is.
	 */
	public void checkShopObj(ShopObj obj){
		if(StringUtil.isEmpty(obj.address)){
			obj.address = "地址未填";
		}
		if(StringUtil.isEmpty(obj.fdShopName)){
			obj.fdShopName = "店铺名称未填";
		}
		if(StringUtil.isEmpty(obj.fdShopImage)){
			obj.fdShopImage = "";
		}
		if(StringUtil.isEmpty(obj.fdShopLogo)){
			obj.fdShopLogo = "";
		}
		if(StringUtil.isEmpty(obj.fdShopProduct)){
			obj.fdShopProduct = "主营未填";
		}
		if(StringUtil.isEmpty(obj.fdShopSummary)){
			obj.fdShopSummary = "店铺简介未填";
		}
		if(StringUtil.isEmpty(obj.Shopkeeper)){
			obj.Shopkeeper = "店主名称未填";
		}
		if(StringUtil.isEmpty(obj.Phone)){
			obj.Phone = "手机未填";
		}
		if(StringUtil.isEmpty(obj.fdShopTelephone)){
			obj.fdShopTelephone = "电话未填";
		}
	}

    /**
     * Reads the nine strings in write order into an object made with the implicit no-arg
     * constructor.
     */
    public static final Parcelable.Creator<ShopObj> CREATOR = new Parcelable.Creator<ShopObj>() {
        @Override
        public ShopObj createFromParcel(Parcel source) {
        	ShopObj so = new ShopObj();
        	so.address = source.readString();
        	so.fdShopName = source.readString();
        	so.fdShopImage = source.readString();
        	so.fdShopLogo = source.readString();
        	so.fdShopProduct = source.readString();
        	so.fdShopSummary = source.readString();
        	so.Shopkeeper = source.readString();
        	so.Phone = source.readString();
        	so.fdShopTelephone = source.readString();
        	// For example, three images are written as 3 followed by the array; here a String[3]
        	// is allocated so that readStringArray has an array of the written length to fill.
        	so.propImgLength = source.readInt();
        	// A count of 0 skips the array read and leaves propImages null, so an empty array on
        	// write comes back as null.
        	if(so.propImgLength > 0){
        		so.propImages = new String[so.propImgLength];
        		source.readStringArray(so.propImages);	
        	}
        	return so;
        }

        @Override
        public ShopObj[] newArray(int size) {
            return new ShopObj[size];
        }
    };
    
    public String getFdShopName() {
		return fdShopName;
	}

	public void setFdShopName(String fdShopName) {
		this.fdShopName = fdShopName;
	}

	public String getFdShopImage() {
		return fdShopImage;
	}

	public void setFdShopImage(String fdShopImage) {
		this.fdShopImage = fdShopImage;
	}

	public String getFdShopLogo() {
		return fdShopLogo;
	}

	public void setFdShopLogo(String fdShopLogo) {
		this.fdShopLogo = fdShopLogo;
	}

	public String getFdShopProduct() {
		return fdShopProduct;
	}

	public void setFdShopProduct(String fdShopProduct) {
		this.fdShopProduct = fdShopProduct;
	}

	public String getFdShopSummary() {
		return fdShopSummary;
	}

	public void setFdShopSummary(String fdShopSummary) {
		this.fdShopSummary = fdShopSummary;
	}

	public String getShopkeeper() {
		return Shopkeeper;
	}

	public void setShopkeeper(String shopkeeper) {
		Shopkeeper = shopkeeper;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getFdShopTelephone() {
		return fdShopTelephone;
	}

	public void setFdShopTelephone(String fdShopTelephone) {
		this.fdShopTelephone = fdShopTelephone;
	}

	/**
	 * Null when the shop had no images, including after an empty array was parcelled.
	 */
	public String[] getPropImages() {
		return propImages;
	}

	public void setPropImages(String[] propImages) {
		this.propImages = propImages;
	}

	public int getPropImgLength() {
		return propImgLength;
	}

	public void setPropImgLength(int propImgLength) {
		this.propImgLength = propImgLength;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
