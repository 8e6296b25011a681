/*
 * Describes one goods classification node, with a unit, a name, an int id and a list of child
 * nodes of the same type, and moves the whole tree through a Parcel. The child list goes first,
 * written with writeTypedList and read back with createTypedArrayList using this class's own
 * CREATOR, so nested children are rebuilt recursively to any depth.
 */
package com.ralralix.origin.activity.correcting3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GoodsClassify implements Parcelable {
	private List<GoodsClassify> Childs;
	private String fdClasUnit;
	private String fdClasName;
	private int fdClasId;
    
    public GoodsClassify(){}
    
    /**
     * Reads the fields in write order: children, unit, name, id.
     */
    protected GoodsClassify(Parcel in) {
        Childs = in.createTypedArrayList(GoodsClassify.CREATOR);
        fdClasUnit = in.readString();
        fdClasName = in.readString();
        fdClasId = in.readInt();
    }
    
    public void setChilds(List<GoodsClassify> Childs){
    	this.Childs = Childs;
    }
    
    public List<GoodsClassify> getChilds(){
    	return Childs;
    }
    
    public void setFdClasUnit(String fdClasUnit){
    	this.fdClasUnit = fdClasUnit;
    }
    
    public String getFdClasUnit(){
    	return fdClasUnit;
    }
    
    public void setFdClasName(String fdClasName){
    	this.fdClasName = fdClasName;
    }
    
    public String getFdClasName(){
    	return fdClasName;
    }
    
    public void setFdClasId(int fdClasId){
    	this.fdClasId = fdClasId;
    }
    
    public int getFdClasId(){
    	return fdClasId;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must keep the same field order as the Parcel constructor, or every later field is read from
	 * the wrong position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(Childs);
		dest.writeString(fdClasUnit);
		dest.writeString(fdClasName);
		dest.writeInt(fdClasId);
	}

    public static final Parcelable.Creator<GoodsClassify> CREATOR = new Parcelable.Creator<GoodsClassify>() {
        @Override
        public GoodsClassify createFromParcel(Parcel in) {
            return new GoodsClassify(in);
        }

        @Override
        public GoodsClassify[] newArray(int size) {
            return new GoodsClassify[size];
        }
    };
}
