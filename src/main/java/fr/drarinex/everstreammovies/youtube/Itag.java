package fr.drarinex.everstreammovies.youtube;

/**
 * This class is the base representation of an itag in the context of YouTube.
 */
public class Itag {
    protected int itag;

    public Itag(int itag) {
        this.itag = itag;
    }

    // parses the itag from an fmt_list entry such as "22/1280x720/..."
    public Itag(String fmt) {
        // Only the text before the first slash is parsed; a non-numeric prefix throws
        // NumberFormatException.
        this.itag = Integer.parseInt(fmt.split("/")[0]);
    }

    public int getItag() {
        return itag;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by itag number alone, which lets List.contains and indexOf find a matching
        // format.
        return (o instanceof Itag && ((Itag) o).itag == this.itag);
    }
}
