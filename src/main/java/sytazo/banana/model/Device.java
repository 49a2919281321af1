/*
 * Carries the device row: id, account e-mail, user name, push registration id and the app version
 * code that the registration was made under. The validity checks compare these with the running
 * app: the e-mail by pattern, and the registration by being non-empty and by matching the current
 * version code.
 */
package sytazo.banana.model;

import sytazo.banana.utils.Utils;

import android.content.Context;

/**
 * The signed-in device: account e-mail, user name and the GCM registration.
 */
public class Device {
    private Long id;
    private String email;
    private String username;
    private String registrationId;
    private int appVersion;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public boolean hasValidEmail() {
        return Utils.validEmail(email);
    }

    // A registration id only holds for the app version it was registered with.
    public boolean hasValidRegistrationId(Context context) {
        // Example: a stored appVersion of 3 with a running version code of 4 makes the id invalid
        // even when it is non-empty; a lookup failure in getAppVersion returns 0, which matches
        // only a stored 0.
        return Utils.isNotEmpty(registrationId) && appVersion == Utils.getAppVersion(context);
    }
}
