/*
 * A parcelable crew member. The parcel constructor reads back, in the same order, what
 * writeToParcel writes: id, name, image url, then the movie list through Media's CREATOR. A field
 * added to one must be added at the same place in the other.
 */
package fr.drarinex.everstreammovies.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A crew member with the movies he or she worked on, passed to PersonActivity as a Parcel.
 */
public class Person implements Parcelable {
    public String id;
    public String name;
    public String imageUrl;
    /**
     * Empty for a person built by hand; the parcel constructor replaces it with the list read
     * back.
     */
    public ArrayList<Media> medias = new ArrayList<Media>();

    public Person() {
    }

    protected Person(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.medias = in.createTypedArrayList(Media.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeTypedList(this.medias);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild Person objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
