package sytazo.bananaEndpoint.model;

/**
 * Model definition for BananaRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bananaEndpoint.
 * </p>
 *
 */
public final class BananaRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key @com.google.api.client.json.JsonString
  private Long id;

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
  public BananaRequest setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getId() {
    // Null means no id was sent; when present it is written as a quoted decimal string because of
    // @JsonString.
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public BananaRequest setId(Long id) {
    // Chainable; null omits the id key from the JSON.
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getValid() {
    return valid;
  }

  /**
   * @param valid valid or {@code null} for none
   */
  public BananaRequest setValid(Boolean valid) {
    this.valid = valid;
    return this;
  }

  @Override
  public BananaRequest set(String fieldName, Object value) {
    // Keeps the BananaRequest type for chaining; keys that match no field are kept as unknown
    // keys.
    return (BananaRequest) super.set(fieldName, value);
  }

  @Override
  public BananaRequest clone() {
    // The cast holds because the clone has the same runtime class.
    return (BananaRequest) super.clone();
  }

}
