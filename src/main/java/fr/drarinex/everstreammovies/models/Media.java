/*
 * Describes one movie with mutable public fields and chaining setters. It can be passed between
 * Android components through a Parcel, field by field in a fixed order, and it can be stored
 * through Java serialization. Its id and 3D flag produce the playback keys that SynchroManager
 * uses to name files and match download records.
 */
package fr.drarinex.everstreammovies.models;

import android.os.Parcel;
import android.os.Parcelable;

import fr.drarinex.everstreammovies.AppConfig;

import java.io.Serializable;

public class Media implements Parcelable, Serializable {

    private static final long serialVersionUID = AppConfig.verboseErrors ? 6727608187784694536L : 1L;

    public String id;
    public String title;
    public String genre;
    public String year;
    public boolean is3d = false;
    public String poster;
    public String url;
    public String studio;
    public String cast;
    public String duration;
    public String language;
    public String country;
    public String subtitleUrl;
    public String director;
    public String synopsis;
    public float rating;
    public boolean watched = false;
    public String trailer;

    /**
     * Starts at 1 and is carried through the Parcel like every other field.
     */
    public int rank = 1;

    public Media() {
    }

    public Media setRank(int rank) {
        this.rank = rank;
        return this;
    }

    /**
     * Takes a boxed Float that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public Media setRating(Float rating) {
        this.rating = rating;
        return this;
    }

    public Media setId(String id) {
        this.id = id;
        return this;
    }

    public Media setIs3d(boolean is3d) {
        this.is3d = is3d;
        return this;
    }

    /**
     * Appends a lowercase suffix for 3D. For example, id "42" with is3d true gives "42_3d", and
     * with is3d false gives "42".
     */
    public String getPlaybackId() {
        return is3d ? id + "_3d" : id;
    }

    public Media setTitle(String title) {
        this.title = title;
        return this;
    }

    public Media setWatched(boolean watched) {
        this.watched = watched;
        return this;
    }

    /**
     * Same as getPlaybackId but with an uppercase suffix, so "42" becomes "42_3D". SynchroManager
     * stores and compares download records by this form, and its file names use the same "_3D"
     * suffix.
     */
    public String getPlaybackIdUpper() {
        return is3d ? id + "_3D" : id;
    }

    public Media setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public Media setYear(String year) {
        this.year = year;
        return this;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Media setPoster(String poster) {
        this.poster = poster;
        return this;
    }

    public Media setUrl(String url) {
        this.url = url;
        return this;
    }

    public Media setStudio(String studio) {
        this.studio = studio;
        return this;
    }

    public Media setCast(String cast) {
        this.cast = cast;
        return this;
    }

    public Media setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public Media setLanguage(String language) {
        this.language = language;
        return this;
    }

    public Media setCountry(String country) {
        this.country = country;
        return this;
    }

    public Media setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
        return this;
    }

    public Media setDirector(String director) {
        this.director = director;
        return this;
    }

    public Media setSynopsis(String synopsis) {
        this.synopsis = synopsis;
        return this;
    }

    /**
     * The write order here must match the read order in Media(Parcel) exactly, because a Parcel is
     * read positionally. Booleans go out as a single byte, 1 or 0. When a field is added, it must
     * go into both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.genre);
        dest.writeString(this.year);
        dest.writeByte((byte) (is3d ? 1 : 0));
        dest.writeString(this.poster);
        dest.writeString(this.url);
        dest.writeString(this.studio);
        dest.writeString(this.cast);
        dest.writeString(this.duration);
        dest.writeString(this.language);
        dest.writeString(this.country);
        dest.writeString(this.subtitleUrl);
        dest.writeString(this.director);
        dest.writeString(this.synopsis);
        dest.writeFloat(this.rating);
        dest.writeByte((byte) (this.watched ? 1 : 0));
        dest.writeInt(this.rank);
    }

    /**
     * Reads the fields back in the same sequence writeToParcel wrote them. Any byte other than 0
     * reads back as true.
     */
    protected Media(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.genre = in.readString();
        this.year = in.readString();
        this.is3d = in.readByte() != 0;
        this.poster = in.readString();
        this.url = in.readString();
        this.studio = in.readString();
        this.cast = in.readString();
        this.duration = in.readString();
        this.language = in.readString();
        this.country = in.readString();
        this.subtitleUrl = in.readString();
        this.director = in.readString();
        this.synopsis = in.readString();
        this.rating = in.readFloat();
        this.watched = in.readByte() != 0;
        this.rank = in.readInt();

    }

    /**
     * Android looks up this static CREATOR field by name when unparceling a Media, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
