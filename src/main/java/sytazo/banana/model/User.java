/*
 * Models a contact identified by e-mail, with a local row id, an optional display name and a
 * blocked flag. Equality and hashing use only the e-mail, so two User objects with the same
 * address are equal even when their ids or names differ, and two with null e-mails are equal as
 * well.
 */
package sytazo.banana.model;

import sytazo.banana.utils.Utils;

import java.io.Serializable;

/**
 * A friend, known by e-mail.
 */
public class User implements Serializable {
    public static final String TAG = "user";

    private Long id;
    private String email;
    private String name;
    private boolean blocked;

    public User() {
    }

    public User(String email) {
        this.email = email;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameOrEmail() {
        // An empty or null name falls back to the e-mail; the result is null when both are
        // missing.
        return Utils.isNotEmpty(name) ? name : email;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void block() {
        blocked = true;
    }

    public void unblock() {
        blocked = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        String other = ((User) o).email;
        return email == null ? other == null : email.equals(other);
    }

    @Override
    public int hashCode() {
        return email == null ? 0 : email.hashCode();
    }
}
