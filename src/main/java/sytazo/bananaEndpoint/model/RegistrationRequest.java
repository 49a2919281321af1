package sytazo.bananaEndpoint.model;

/**
 * Model definition for RegistrationRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bananaEndpoint.
 * </p>
 *
 */
public final class RegistrationRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String registrationId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String username;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Boolean valid;

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public RegistrationRequest setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRegistrationId() {
    // The id is kept exactly as given; null means no key was sent, and the empty string is a
    // separate value.
    return registrationId;
  }

  /**
   * @param registrationId registrationId or {@code null} for none
   */
  public RegistrationRequest setRegistrationId(String registrationId) {
    // Null omits registrationId from the JSON; no format check is made.
    this.registrationId = registrationId;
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
  public RegistrationRequest setUsername(String username) {
    this.username = username;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getValid() {
    // Null when the key is missing, so three states are possible: true, false and absent.
    return valid;
  }

  /**
   * @param valid valid or {@code null} for none
   */
  public RegistrationRequest setValid(Boolean valid) {
    this.valid = valid;
    return this;
  }

  @Override
  public RegistrationRequest set(String fieldName, Object value) {
    // Keeps the RegistrationRequest type for chaining on generic set calls.
    return (RegistrationRequest) super.set(fieldName, value);
  }

  @Override
  public RegistrationRequest clone() {
    // The cast holds because GenericJson.clone keeps the runtime class.
    return (RegistrationRequest) super.clone();
  }

}
