/*
 * Holds a product's details as eighteen String fields plus two JSONArray fields and passes them
 * between components as a Parcelable. Only the String fields cross the Parcel: writeToParcel and
 * the Parcel constructor handle them in one shared order, while propSKUs and propProperties are
 * neither written nor read, so they are null on any copy rebuilt by CREATOR. Price, price range
 * and count values are all held as text; nothing in this class parses or checks them. The rest of
 * the class is plain getters and setters.
 */
package com.ralralix.origin.activity.correcting3.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

public class GoodsDetail implements Parcelable {
	private String fdProdId;
	
	private String fdProdClassifyIdId;
	
	private String fdProdName;
	
	private String fdProdImage;
	
	/**
	 * Kept as a String like the other price and quantity fields.
	 */
	private String fdProdPrice;
	
	private String fdProdUnit;
	
	private String fdProdStart;
	
	private String fdProdUses;
	
	private String fdProdIsPublish;
	
	private String fdProdOrigin;
	
	private String fdProdPriceLow;
	
	private String fdProdPriceHigh;
	
	private String fdProdNegotiable;
	
	private String fdProdNum;
	
	private String propImages;
	
	private String Images;
	
	/**
	 * In memory only: not carried through the Parcel.
	 */
	private JSONArray propSKUs;
	
	private String SKU;
	
	/**
	 * In memory only, like propSKUs.
	 */
	private JSONArray propProperties;
	
	private String Properties;
	
    /**
     * Used by callers that fill the object through its setters.
     */
    public GoodsDetail(){}
    
    /**
     * Eighteen reads in the order writeToParcel writes them; a new field must be inserted at the
     * same position in both methods.
     */
    protected GoodsDetail(Parcel in) {
    	fdProdId = in.readString();
    	fdProdClassifyIdId = in.readString();
    	fdProdName = in.readString();
    	fdProdImage = in.readString();
    	fdProdPrice = in.readString();
    	fdProdUnit = in.readString();
    	fdProdStart = in.readString();
    	fdProdUses = in.readString();
    	fdProdIsPublish = in.readString();
    	fdProdOrigin = in.readString();
    	fdProdPriceLow = in.readString();
    	fdProdPriceHigh = in.readString();
    	fdProdNegotiable = in.readString();
    	fdProdNum = in.readString();
    	propImages = in.readString();
    	Images = in.readString();
    	// SKU follows Images directly because propSKUs is never written.
    	SKU = in.readString();
    	Properties = in.readString();
    }
    
	public String getFdProdId() {
		return fdProdId;
	}

	public void setFdProdId(String fdProdId) {
		this.fdProdId = fdProdId;
	}

	public String getFdProdClassifyIdId() {
		return fdProdClassifyIdId;
	}

	public void setFdProdClassifyIdId(String fdProdClassifyIdId) {
		this.fdProdClassifyIdId = fdProdClassifyIdId;
	}

	public String getFdProdName() {
		return fdProdName;
	}

	public void setFdProdName(String fdProdName) {
		this.fdProdName = fdProdName;
	}

	public String getFdProdImage() {
		return fdProdImage;
	}

	public void setFdProdImage(String fdProdImage) {
		this.fdProdImage = fdProdImage;
	}

	public String getFdProdPrice() {
		return fdProdPrice;
	}

	public void setFdProdPrice(String fdProdPrice) {
		this.fdProdPrice = fdProdPrice;
	}

	public String getFdProdUnit() {
		return fdProdUnit;
	}

	public void setFdProdUnit(String fdProdUnit) {
		this.fdProdUnit = fdProdUnit;
	}

	public String getFdProdStart() {
		return fdProdStart;
	}

	public void setFdProdStart(String fdProdStart) {
		this.fdProdStart = fdProdStart;
	}

	public String getFdProdUses() {
		return fdProdUses;
	}

	public void setFdProdUses(String fdProdUses) {
		this.fdProdUses = fdProdUses;
	}

	public String getFdProdIsPublish() {
		return fdProdIsPublish;
	}

	public void setFdProdIsPublish(String fdProdIsPublish) {
		this.fdProdIsPublish = fdProdIsPublish;
	}

	public String getFdProdOrigin() {
		return fdProdOrigin;
	}

	public void setFdProdOrigin(String fdProdOrigin) {
		this.fdProdOrigin = fdProdOrigin;
	}

	public String getFdProdPriceLow() {
		return fdProdPriceLow;
	}

	public void setFdProdPriceLow(String fdProdPriceLow) {
		this.fdProdPriceLow = fdProdPriceLow;
	}

	public String getFdProdPriceHigh() {
		return fdProdPriceHigh;
	}

	public void setFdProdPriceHigh(String fdProdPriceHigh) {
		this.fdProdPriceHigh = fdProdPriceHigh;
	}

	public String getFdProdNegotiable() {
		return fdProdNegotiable;
	}

	public void setFdProdNegotiable(String fdProdNegotiable) {
		this.fdProdNegotiable = fdProdNegotiable;
	}

	public String getFdProdNum() {
		return fdProdNum;
	}

	public void setFdProdNum(String fdProdNum) {
		this.fdProdNum = fdProdNum;
	}

	public String getPropImages() {
		return propImages;
	}

	public void setPropImages(String propImages) {
		this.propImages = propImages;
	}

	public String getImages() {
		return Images;
	}

	public void setImages(String images) {
		Images = images;
	}

	/**
	 * Null on an object rebuilt from a Parcel until setPropSKUs is called.
	 */
	public JSONArray getPropSKUs() {
		return propSKUs;
	}

	public void setPropSKUs(JSONArray propSKUs) {
		this.propSKUs = propSKUs;
	}

	public String getSKU() {
		return SKU;
	}

	public void setSKU(String sKU) {
		SKU = sKU;
	}

	/**
	 * Null on an object rebuilt from a Parcel until setPropProperties is called.
	 */
	public JSONArray getPropProperties() {
		return propProperties;
	}

	public void setPropProperties(JSONArray propProperties) {
		this.propProperties = propProperties;
	}

	public String getProperties() {
		return Properties;
	}

	public void setProperties(String properties) {
		Properties = properties;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the String fields only; flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fdProdId);
		dest.writeString(fdProdClassifyIdId);
		dest.writeString(fdProdName);
		dest.writeString(fdProdImage);
		dest.writeString(fdProdPrice);
		dest.writeString(fdProdUnit);
		dest.writeString(fdProdStart);
		dest.writeString(fdProdUses);
		dest.writeString(fdProdIsPublish);
		dest.writeString(fdProdOrigin);
		dest.writeString(fdProdPriceLow);
		dest.writeString(fdProdPriceHigh);
		dest.writeString(fdProdNegotiable);
		dest.writeString(fdProdNum);
		dest.writeString(propImages);
		dest.writeString(Images);
		dest.writeString(SKU);
		dest.writeString(Properties);
	}

    /**
     * Delegates to the Parcel constructor, which holds the read order.
     */
    public static final Parcelable.Creator<GoodsDetail> CREATOR = new Parcelable.Creator<GoodsDetail>() {
        @Override
        public GoodsDetail createFromParcel(Parcel in) {
            return new GoodsDetail(in);
        }

        @Override
        public GoodsDetail[] newArray(int size) {
            return new GoodsDetail[size];
        }
    };

}
