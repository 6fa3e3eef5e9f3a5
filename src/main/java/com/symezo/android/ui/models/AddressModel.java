/*
 * Parcelable that holds an Android Address, a display text and two int geofence settings. The
 * CREATOR builds an empty model and then reads the address, text, radius and transition in the
 * same order writeToParcel writes them. Changing one order without the other would put values into
 * the wrong fields.
 */
package com.symezo.android.ui.models;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

public class AddressModel implements Parcelable{
    public Address address;
    public String text;
    public int geofenceRadius;
    public int geofenceTransition;

    /**
     * Used by CREATOR. With either constructor the geofence fields start at 0 until they are
     * assigned directly.
     */
    public AddressModel() {
    }

    public AddressModel(Address address, String text) {
        this.address = address;
        this.text = text;
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            AddressModel addressModel = new AddressModel();
            // The Address class loader is needed so the nested Parcelable can be rebuilt.
            addressModel.address = in.readParcelable(Address.class.getClassLoader());
            addressModel.text = in.readString();
            addressModel.geofenceRadius = in.readInt();
            addressModel.geofenceTransition = in.readInt();
            return addressModel;
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(address, 0);
        parcel.writeString(text);
        parcel.writeInt(geofenceRadius);
        parcel.writeInt(geofenceTransition);
    }
}
