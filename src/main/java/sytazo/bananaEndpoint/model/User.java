package sytazo.bananaEndpoint.model;

/**
 * Model definition for User.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bananaEndpoint.
 * </p>
 *
 */
public final class User extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String username;

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    // Fields marked @Key map to JSON keys of the same name; null means the key is absent.
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public User setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUsername() {
    return username;
  }

  /**
   * @param username username or {@code null} for none
   */
  public User setUsername(String username) {
    this.username = username;
    return this;
  }

  @Override
  public User set(String fieldName, Object value) {
    // Narrowed return type so set() chains as a User; it sets @Key fields by name as well as
    // unknown keys.
    return (User) super.set(fieldName, value);
  }

  @Override
  public User clone() {
    // Narrowed return type only, so callers need no cast.
    return (User) super.clone();
  }

}
