/*
 * Holds one banana: its local and server ids, a type string, free-form data, a state string,
 * creation time, owning user and an optional position. Type and state are plain strings compared
 * against the constants here, and the is... helpers group types; for example, a sent banana and a
 * sent file both count as outgoing. It is Serializable so it can travel in intent extras, and as a
 * ClusterItem it gives the map clusterer a LatLng built from lat and lon.
 */
package sytazo.banana.model;

import sytazo.banana.R;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

/**
 * A banana sent or received, or a peel on the map.
 */
public class Banana implements Serializable, ClusterItem {
    /**
     * Extra key under which a banana is put into intents.
     */
    public static final String TAG = "banana";

    /**
     * Type values; a received banana carries the mirrored type of what the sender stored.
     */
    public static final String BANANA_OUT = "bananaOut";
    public static final String BANANA_IN = "bananaIn";
    public static final String FILE_OUT = "fileOut";
    public static final String FILE_IN = "fileIn";
    public static final String PEEL = "peel";
    public static final String PEEL_OUT = "peelOut";

    /**
     * State values; isSent tests only for SENT.
     */
    public static final String CREATED = "created";
    public static final String SENT = "sent";
    public static final String ERROR = "error";

    private Long id;
    private Long serverId;
    private String type;
    private String data;
    private String state;
    private Long created;
    private User user;
    private Double lat;
    private Double lon;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    @Override
    public LatLng getPosition() {
        // Without both coordinates there is no position, and null is returned.
        if (lat == null || lon == null) {
            return null;
        }
        return new LatLng(lat, lon);
    }

    public boolean isType(String type) {
        return this.type != null && this.type.equals(type);
    }

    /**
     * Substring test: containsType("peel") is true for both "peel" and "peelOut", whereas isType
     * matches one exact value.
     */
    public boolean containsType(String type) {
        return this.type != null && type != null && this.type.contains(type);
    }

    public boolean isIncoming() {
        return isType(BANANA_IN);
    }

    public boolean isOutgoing() {
        return isType(BANANA_OUT) || isType(FILE_OUT);
    }

    public boolean isFile() {
        return isType(FILE_OUT) || isType(FILE_IN);
    }

    public boolean isPeel() {
        return isType(PEEL);
    }

    public boolean isPeelOut() {
        return isType(PEEL_OUT);
    }

    public boolean isSent() {
        return SENT.equals(state);
    }

    public String getTitle(Context context) {
        // The title falls back to an empty name when there is no user or the user has neither a
        // name nor an e-mail.
        String name = user == null ? "" : user.getNameOrEmail();
        return context.getString(R.string.peel_title, name == null ? "" : name);
    }
}
