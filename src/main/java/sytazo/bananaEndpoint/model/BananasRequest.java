package sytazo.bananaEndpoint.model;

/**
 * Model definition for BananasRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bananaEndpoint.
 * </p>
 *
 */
public final class BananasRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Banana banana;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String data;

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
  private java.util.List<User> receivers;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String type;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Boolean valid;

  /**
   * @return value or {@code null} for none
   */
  public Banana getBanana() {
    // The nested Banana is parsed as its own model, so its id and created fields keep their
    // quoted-string form inside this request.
    return banana;
  }

  /**
   * @param banana banana or {@code null} for none
   */
  public BananasRequest setBanana(Banana banana) {
    this.banana = banana;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getData() {
    return data;
  }

  /**
   * @param data data or {@code null} for none
   */
  public BananasRequest setData(String data) {
    this.data = data;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public BananasRequest setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Double getLat() {
    return lat;
  }

  /**
   * @param lat lat or {@code null} for none
   */
  public BananasRequest setLat(Double lat) {
    // Stored unchecked, like lon; this object does no coordinate validation.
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
  public BananasRequest setLon(Double lon) {
    this.lon = lon;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<User> getReceivers() {
    // Returns the stored list, not a copy; edits through it show up when this request is
    // serialized.
    return receivers;
  }

  /**
   * @param receivers receivers or {@code null} for none
   */
  public BananasRequest setReceivers(java.util.List<User> receivers) {
    // Null omits the receivers key, while an empty list is written as an empty JSON array.
    this.receivers = receivers;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public BananasRequest setType(String type) {
    this.type = type;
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
  public BananasRequest setValid(Boolean valid) {
    this.valid = valid;
    return this;
  }

  @Override
  public BananasRequest set(String fieldName, Object value) {
    // Covariant override for chaining; the cast is safe because super.set returns this.
    return (BananasRequest) super.set(fieldName, value);
  }

  @Override
  public BananasRequest clone() {
    // The cast holds because GenericJson.clone keeps the runtime class.
    return (BananasRequest) super.clone();
  }

  static {
    // references the User list element type when the class is loaded
    com.google.api.client.util.Data.nullOf(User.class);
  }

}
