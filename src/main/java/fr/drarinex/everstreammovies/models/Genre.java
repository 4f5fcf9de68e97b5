/*
 * A plain holder for a genre's catalogue id, display name and drawable resource id, set once by
 * the constructor.
 */
package fr.drarinex.everstreammovies.models;

/**
 * A movie genre tile: its catalogue id, its name and its picture.
 */
public class Genre {
    public String id;
    public String name;
    public int imageRes;

    public Genre(String id, String name, int imageRes) {
        this.id = id;
        this.name = name;
        this.imageRes = imageRes;
    }
}
