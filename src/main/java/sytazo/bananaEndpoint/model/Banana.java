package sytazo.bananaEndpoint.model;

/**
 * Model definition for Banana.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bananaEndpoint.
 * </p>
 *
 */
public final class Banana extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key @com.google.api.client.json.JsonString
  private Long created;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String data;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<String> geocells;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key @com.google.api.client.json.JsonString
  private Long id;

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
  private String type;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private User user;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Boolean valid;

  /**
   * @return value or {@code null} for none
   */
  public Long getCreated() {
    // Null means the key was absent from the JSON; on the wire this Long is a quoted string
    // because of @JsonString, so 42 travels as "42".
    return created;
  }

  /**
   * @param created created or {@code null} for none
   */
  public Banana setCreated(Long created) {
    // Passing null leaves the key out when serialized; the field is kept as a Long and only
    // written as a JSON string.
    this.created = created;
    // Returning this lets setters be chained, e.g. new Banana().setLat(1.0).setLon(2.0).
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
  public Banana setData(String data) {
    this.data = data;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<String> getGeocells() {
    // Returns the stored list itself, so changes through it change this object.
    return geocells;
  }

  /**
   * @param geocells geocells or {@code null} for none
   */
  public Banana setGeocells(java.util.List<String> geocells) {
    this.geocells = geocells;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getId() {
    // Also serialized as a quoted string, which keeps large ids from losing precision in JSON
    // parsers that read numbers as doubles.
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public Banana setId(Long id) {
    this.id = id;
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
  public Banana setLat(Double lat) {
    // No range check is made here; any Double, including NaN or values outside plus or minus 90,
    // is stored as given.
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
  public Banana setLon(Double lon) {
    this.lon = lon;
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
  public Banana setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public User getUser() {
    return user;
  }

  /**
   * @param user user or {@code null} for none
   */
  public Banana setUser(User user) {
    this.user = user;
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
  public Banana setValid(Boolean valid) {
    this.valid = valid;
    return this;
  }

  @Override
  public Banana set(String fieldName, Object value) {
    // Covariant override so a chained generic set keeps the Banana type; the cast cannot fail
    // because super.set returns this.
    return (Banana) super.set(fieldName, value);
  }

  @Override
  public Banana clone() {
    // The cast holds because GenericJson.clone returns an object of the runtime class.
    return (Banana) super.clone();
  }

}
