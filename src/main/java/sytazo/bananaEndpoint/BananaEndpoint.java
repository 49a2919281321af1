package sytazo.bananaEndpoint;

import sytazo.bananaEndpoint.model.BananaRequest;
import sytazo.bananaEndpoint.model.BananasRequest;
import sytazo.bananaEndpoint.model.BananasResponse;
import sytazo.bananaEndpoint.model.LocalBananasRequest;
import sytazo.bananaEndpoint.model.RegistrationRequest;
import sytazo.bananaEndpoint.model.User;

/**
 * Service definition for BananaEndpoint (v1).
 *
 * <p> The client of the app's backend, in the style of the clients that the Cloud Endpoints tools
 * generate for google-api-client: each operation returns a request whose {@code execute()} posts
 * the model object as JSON and parses the answer.
 * </p>
 */
public class BananaEndpoint extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  /**
   * The builder hands this root and the service path below to the base client; each request's
   * relative path, such as "registerDevice", is resolved under root plus service path.
   */
  public static final String DEFAULT_ROOT_URL = "https://sytazo-banana.appspot.com/_ah/api/";

  public static final String DEFAULT_SERVICE_PATH = "bananaEndpoint/v1/";

  /**
   * Package-private, so instances come only from Builder.build().
   */
  BananaEndpoint(Builder builder) {
    super(builder);
  }

  /** Registers a device (e-mail, user name and GCM registration id). */
  public RegisterDevice registerDevice(RegistrationRequest content) {
    return new RegisterDevice(content);
  }

  /** Sends a banana to the receivers and leaves a peel at the given place. */
  public SendBananas sendBananas(BananasRequest content) {
    return new SendBananas(content);
  }

  /** The peels that other users left near the given place. */
  public GetLocalBananas getLocalBananas(LocalBananasRequest content) {
    return new GetLocalBananas(content);
  }

  /** Deletes a peel. */
  public DeleteBanana deleteBanana(BananaRequest content) {
    return new DeleteBanana(content);
  }

  /** A registered user by e-mail. */
  public GetUser getUser(String email) {
    return new GetUser(email);
  }

  public class RegisterDevice extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<BananasResponse> {
    protected RegisterDevice(RegistrationRequest content) {
      // Every operation except getUser posts its model object as the JSON body and parses a
      // BananasResponse from the answer.
      super(BananaEndpoint.this, "POST", "registerDevice", content, BananasResponse.class);
    }
  }

  public class SendBananas extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<BananasResponse> {
    protected SendBananas(BananasRequest content) {
      super(BananaEndpoint.this, "POST", "sendBananas", content, BananasResponse.class);
    }
  }

  public class GetLocalBananas extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<BananasResponse> {
    protected GetLocalBananas(LocalBananasRequest content) {
      super(BananaEndpoint.this, "POST", "getLocalBananas", content, BananasResponse.class);
    }
  }

  public class DeleteBanana extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<BananasResponse> {
    protected DeleteBanana(BananaRequest content) {
      super(BananaEndpoint.this, "POST", "deleteBanana", content, BananasResponse.class);
    }
  }

  public class GetUser extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<User> {
    @com.google.api.client.util.Key
    private String email;

    protected GetUser(String email) {
      // GET carries no body, hence null content. The "{email}" placeholder is filled from the @Key
      // field of the same name, so the field must keep that name.
      super(BananaEndpoint.this, "GET", "getUser/{email}", null, User.class);
      // A null email throws NullPointerException with this message when the request is created,
      // before anything is sent.
      this.email = com.google.api.client.util.Preconditions.checkNotNull(email, "Required parameter email must be specified.");
    }
  }

  /**
   * Builder for {@link BananaEndpoint}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The final false turns off the legacy "data" wrapper, so request and response bodies are
      // the model objects themselves.
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    @Override
    public BananaEndpoint build() {
      return new BananaEndpoint(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // Overrides here only narrow the return type to Builder so chained calls keep it; super
      // returns this same builder, so the cast holds.
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }
  }
}
