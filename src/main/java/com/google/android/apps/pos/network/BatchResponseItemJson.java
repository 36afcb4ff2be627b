package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.Metadata;
import com.google.android.apps.pos.model.PlusoneError;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * An item within a Json batch response.
 */
public class BatchResponseItemJson extends GenericJson {
  /**
   * Mapped from the JSON "id" member; JSON-RPC batch responses may arrive in any order, so callers
   * match items by this value rather than by position.
   */
  @Key("id")
  private String responseId;

  /**
   * Absent on success. When present, JsonHelper throws before the result is looked at, so a slice
   * carrying both is treated as a failure.
   */
  @Key
  private PlusoneError error;

  /**
   * Absent when the call failed or returned nothing; converters then leave the model with only its
   * response id.
   */
  @Key
  private ResultJson result;

  /**
   * @return A string indicating the response this item should be matched
   *         to. If the request contained an id then the response will contain
   *         that same id in this field.
   */
  public String getResponseId() {
    return responseId;
  }

  /**
   * Indicates if the BatchResponse slice resulted in an error.
   *
   * @return a boolean indicating whether or not a BatchResponse slice
   *         has an error.
   */
  public boolean hasError() {
    return error != null;
  }

  /**
   * If BatchResponse slice contains an error, the <code>getError()</code> will
   * return the error.
   *
   * @return the {@link PlusoneError} of this slice
   */
  public PlusoneError getError() {
    return error;
  }

  /**
   * Indicates if it has result.
   *
   * @return a boolean indicating whether or not a BatchResponse slice has a
   *         result.
   */
  public boolean hasResult() {
    return result != null;
  }

  /**
   * It returns {@link ResultJson} as result.
   *
   * @return ResultJson is result of BatchResponse
   * @see ResultJson for more information
   */
  public ResultJson getResult() {
    return result;
  }

  /**
   * Union of the fields returned by the get, insert, delete and sign-up-state methods; any one
   * response fills only some of them, so every getter may return null.
   */
  public static class ResultJson extends GenericJson {

    @Key
    private String kind;

    @Key
    private String id;

    /**
     * Boxed so that an absent member stays null instead of reading as false.
     */
    @Key("isSetByViewer")
    private Boolean setByViewer;

    /**
     * The JSON name uses an underscore, unlike the camel-case members around it.
     */
    @Key("display_name")
    private String displayName;

    @Key("email")
    private String email;

    /**
     * Boxed for the same reason as setByViewer: null means the server did not say.
     */
    @Key("signedUp")
    private Boolean signedUp;

    @Key
    private Metadata metadata;

    /**
     * Returns the display name.
     */
    public String getDisplayName() {
      return displayName;
    }

    /**
     * Returns the user's email.
     */
    public String getEmail() {
      return email;
    }

    /**
     * Indicates whether the user has opted in to the plusone feature.
     */
    public Boolean isSignedUp() {
      return signedUp;
    }

    /**
     * Returns the id of the +1 resource.
     */
    public String getId() {
      return id;
    }

    /**
     * Returns a string indicating the type of requested resource.
     */
    public String getKind() {
      return kind;
    }

    /**
     * Returns +1 metadata of the plusone resource excluding plusone data.
     */
    public Metadata getMetadata() {
      return metadata;
    }

    /**
     * Indicates whether the user has +1ed the item.
     *
     * @return a boolean indicating whether or not a result has been plusone'd
     *         by the viewer.
     */
    public Boolean isSetByViewer() {
      return setByViewer;
    }
  }
}
