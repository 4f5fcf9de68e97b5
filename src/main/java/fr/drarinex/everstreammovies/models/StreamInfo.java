/*
 * Holds the details of one playable stream, built with chaining setters. Eight of its twelve
 * fields have setters. referer, host, id and language are assigned directly. SynchroManager reads
 * its subtitleUrl, referer and token when queueing a download.
 */
package fr.drarinex.everstreammovies.models;

public class StreamInfo {
    public String url;
    public String quality;
    public String mimeType;
    public String codec;
    public String subtitleUrl;
    public String extension;
    public String token;
    public String label;
    public String referer;
    public String host;
    public String id;
    public String language;

    public StreamInfo() {
    }

    public StreamInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public StreamInfo setQuality(String quality) {
        this.quality = quality;
        return this;
    }

    public StreamInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public StreamInfo setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public StreamInfo setCodec(String codec) {
        this.codec = codec;
        return this;
    }

    public StreamInfo setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
        return this;
    }

    public StreamInfo setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public StreamInfo setLabel(String label) {
        this.label = label;
        return this;
    }
}
