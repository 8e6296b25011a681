/*
 * Carries a demand's id, title, content, image, phone, a class name and an isDemand flag between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel handle the same
 * seven fields in the same order, so the two must always change together.
 */
package com.ralralix.origin.activity.correcting3.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DemandChatModel implements Parcelable {
	private String clazzName;
	
	private boolean isDemand;

	private String demandId;
	
	private String demandContent;
	
	private String demandImage;
	
	private String demandTitle;
	
	private String phone;

	
	/**
	 * Builds the object with the no-arg constructor and sets the private fields directly, reading
	 * in exactly the write order.
	 */
	public static final Creator<DemandChatModel> CREATOR = new Creator<DemandChatModel>(){
		@Override
		public DemandChatModel createFromParcel(Parcel source) {
			DemandChatModel dcm = new DemandChatModel();
			dcm.clazzName = source.readString();
			// The flag travels as one byte; any non-zero byte reads back as true.
			dcm.isDemand = source.readByte() != 0;
			dcm.demandId = source.readString();
			dcm.demandContent = source.readString();
			dcm.demandImage = source.readString();
			dcm.demandTitle = source.readString();
			dcm.phone = source.readString();
			return dcm;
		} 

		@Override
		public DemandChatModel[] newArray(int size) {
			return new DemandChatModel[size];
		}
		
	};
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.clazzName);
		// True is written as 1 and false as 0, matching the non-zero test on read.
		dest.writeByte((byte) (isDemand ? 1 : 0)); 
		dest.writeString(this.demandId);
		dest.writeString(this.demandContent);
		dest.writeString(this.demandImage);
		dest.writeString(this.demandTitle);
		dest.writeString(this.phone);
	}

	public String getClazzName() {
		return clazzName;
	}

	public void setClazzName(String clazzName) {
		this.clazzName = clazzName;
	}

	public boolean isDemand() {
		return isDemand;
	}

	public void setDemand(boolean isDemand) {
		this.isDemand = isDemand;
	}

	public String getDemandId() {
		return demandId;
	}

	public void setDemandId(String demandId) {
		this.demandId = demandId;
	}

	public String getDemandContent() {
		return demandContent;
	}

	public void setDemandContent(String demandContent) {
		this.demandContent = demandContent;
	}

	public String getDemandImage() {
		return demandImage;
	}

	public void setDemandImage(String demandImage) {
		this.demandImage = demandImage;
	}

	public String getDemandTitle() {
		return demandTitle;
	}

	public void setDemandTitle(String demandTitle) {
		this.demandTitle = demandTitle;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
