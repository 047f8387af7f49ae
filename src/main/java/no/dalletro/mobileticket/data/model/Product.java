/*
 * Parcelable ticket product that can also turn itself into ContentValues for the product table.
 * toContentValues keys each of the nine fields by its ProductColumn name. writeToParcel and the
 * Parcel constructor carry the same nine fields in one fixed order. A new field has to be added in
 * all three places, or it is left out of the database row or misread from the Parcel.
 */
package no.dalletro.mobileticket.data.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import no.dalletro.mobileticket.data.provider.ProductColumn;

/**
 * A ticket product. imageUrl holds the path of the downloaded product image.
 */
public class Product implements Parcelable {
    public int wsId;
    /**
     * Kept and stored as text; nothing here parses it.
     */
    public String modified;
    public int productTypeId;
    public String typeCode;
    public int topologyId;
    public String topologyName;
    public String topologyType;
    public String imageUrl;
    /**
     * An int, written with writeInt and put into ContentValues as an Integer.
     */
    public int returnTicket;

    public Product() {
    }

    Product(Parcel parcel) {
        this.wsId = parcel.readInt();
        this.modified = parcel.readString();
        this.productTypeId = parcel.readInt();
        this.typeCode = parcel.readString();
        this.topologyId = parcel.readInt();
        this.topologyName = parcel.readString();
        this.topologyType = parcel.readString();
        this.imageUrl = parcel.readString();
        this.returnTicket = parcel.readInt();
    }

    public ContentValues toContentValues() {
        // ContentValues.put is overloaded by type, so ints go in as Integer and strings as String,
        // and null strings stay null.
        ContentValues values = new ContentValues();
        // Only column names come from ProductColumn; the values hold no row id, so the caller
        // decides whether they insert a row or update one.
        values.put(ProductColumn.MODIFIED.getName(), modified);
        values.put(ProductColumn.WS_ID.getName(), wsId);
        values.put(ProductColumn.WS_PRODUCT_TYPE_ID.getName(), productTypeId);
        values.put(ProductColumn.TYPE_CODE.getName(), typeCode);
        values.put(ProductColumn.WS_TOPOLOGY_ID.getName(), topologyId);
        values.put(ProductColumn.TOPOLOGY_NAME.getName(), topologyName);
        values.put(ProductColumn.TOPOLOGY_TYPE.getName(), topologyType);
        values.put(ProductColumn.IMAGE_URL.getName(), imageUrl);
        values.put(ProductColumn.RETURN_TICKET.getName(), returnTicket);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.wsId);
        parcel.writeString(this.modified);
        parcel.writeInt(this.productTypeId);
        parcel.writeString(this.typeCode);
        parcel.writeInt(this.topologyId);
        parcel.writeString(this.topologyName);
        parcel.writeString(this.topologyType);
        parcel.writeString(this.imageUrl);
        parcel.writeInt(this.returnTicket);
    }

    public static final Parcelable.Creator CREATOR = new ProductCreator();
}
