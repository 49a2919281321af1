package sytazo.bananaEndpoint.model;

/**
 * Model definition for BananasResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bananaEndpoint.
 * </p>
 *
 */
public final class BananasResponse extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.util.List<Banana> bananas;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String status;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private User user;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<Banana> getBananas() {
    // Null means the key was absent from the response, which is not the same as an empty list;
    // callers must check both.
    return bananas;
  }

  /**
   * @param bananas bananas or {@code null} for none
   */
  public BananasResponse setBananas(java.util.List<Banana> bananas) {
    // Null omits the key from the JSON, while an empty list is written as an empty array.
    this.bananas = bananas;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStatus() {
    return status;
  }

  /**
   * @param status status or {@code null} for none
   */
  public BananasResponse setStatus(String status) {
    this.status = status;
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
  public BananasResponse setUser(User user) {
    this.user = user;
    return this;
  }

  @Override
  public BananasResponse set(String fieldName, Object value) {
    // Keeps the BananasResponse type for chaining on generic set calls.
    return (BananasResponse) super.set(fieldName, value);
  }

  @Override
  public BananasResponse clone() {
    // The cast holds because the clone keeps the runtime class.
    return (BananasResponse) super.clone();
  }

}
