package sytazo.bananaEndpoint.model;

/**
 * Model definition for LocalBananasRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bananaEndpoint.
 * </p>
 *
 */
public final class LocalBananasRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String email;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Double lat;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Double lon;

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
  public LocalBananasRequest setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Double getLat() {
    // Null means no position was sent; lat and lon are independent, so one may be present without
    // the other.
    return lat;
  }

  /**
   * @param lat lat or {@code null} for none
   */
  public LocalBananasRequest setLat(Double lat) {
    // Any Double is stored unchecked; this object does no coordinate or pairing validation.
    this.lat = lat;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Double getLon() {
    return lon;
  }

  /**
   * @param lon lon or {@code null} for none
   */
  public LocalBananasRequest setLon(Double lon) {
    this.lon = lon;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getValid() {
    // A Boolean rather than a boolean, so an absent key stays null instead of defaulting to false.
    return valid;
  }

  /**
   * @param valid valid or {@code null} for none
   */
  public LocalBananasRequest setValid(Boolean valid) {
    this.valid = valid;
    return this;
  }

  @Override
  public LocalBananasRequest set(String fieldName, Object value) {
    // Keeps the LocalBananasRequest type for chaining; unknown field names go into the generic key
    // map.
    return (LocalBananasRequest) super.set(fieldName, value);
  }

  @Override
  public LocalBananasRequest clone() {
    // The cast holds because the clone keeps the runtime class.
    return (LocalBananasRequest) super.clone();
  }

}
