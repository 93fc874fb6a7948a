package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in: a place with its id, name, address text and address components; Parcelable. */
public final class Place implements Parcelable {
    /**
     * Only five of the SDK's Place.Field values exist here.
     */
    public enum Field { ID, NAME, LAT_LNG, ADDRESS, ADDRESS_COMPONENTS }

    private final String id;
    private final String name;
    private final String address;
    private final AddressComponents addressComponents;

    public Place(String id, String name, String address, AddressComponents addressComponents) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.addressComponents = addressComponents;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public AddressComponents getAddressComponents() { return addressComponents; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        List<AddressComponent> list = addressComponents == null ? new ArrayList<>() : addressComponents.asList();
        dest.writeInt(list.size());
        for (AddressComponent c : list) {
            dest.writeString(c.getName());
            dest.writeString(c.getShortName());
            dest.writeStringList(c.getTypes());
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String id = in.readString(), name = in.readString(), address = in.readString();
            int n = in.readInt();
            List<AddressComponent> list = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                String cn = in.readString(), cs = in.readString();
                List<String> types = new ArrayList<>();
                in.readStringList(types);
                list.add(new AddressComponent(cn, cs, types));
            }
            return new Place(id, name, address, new AddressComponents(list));
        }

        @Override
        public Place[] newArray(int size) { return new Place[size]; }
    };
}
