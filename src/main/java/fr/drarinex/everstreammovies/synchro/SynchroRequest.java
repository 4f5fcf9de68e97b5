package fr.drarinex.everstreammovies.synchro;

import java.io.Serializable;
import java.util.Date;

/**
 * une demande effectuee de telechargement d'un film, avec le suivi de son statut.
 */
public class SynchroRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public int bytesSoFar;
    /**
     * transient, so the message is not saved; it is null after loading until refreshStatus sets it
     * again.
     */
    public transient String statusMessage;
    public String mediaId;
    public Date requestedAt;
    public long downloadId;
    public String url;
    public String token;
    public int totalSize;
    public int status;

    public SynchroRequest() {

    }
}
