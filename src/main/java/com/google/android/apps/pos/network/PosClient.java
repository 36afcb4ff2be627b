/*
 * Sends +1 operations to the service as JSON-RPC batches over a single HTTP POST. Factory methods
 * wrap each id in a get, insert or delete request object, or build one sign-up state request, and
 * return a request whose execute() hands its array to executeAndParse. That method stamps the
 * source into every request, posts the array as one gzip-enabled JSON body built by
 * buildHttpRequest, and parses the reply into BatchResponseItemJson items that JsonHelper turns
 * into model objects. The request classes are inner classes, so credentials and globalSource are
 * read from the enclosing client when execute() runs, not when the request is created.
 */
package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneResponse;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.util.Key;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PosClient extends PosBaseClient {

  public PosClient(HttpTransport transport, JsonFactory jsonFactory) {
    // Uses the public Google APIs host and the /rpc path with no request initializer;
    // buildHttpRequest joins the two into the POST target.
    super("https://www.googleapis.com", "/rpc", transport, null, jsonFactory);
  }

  public PosClient(String baseServer, String basePath, HttpTransport transport,
      HttpRequestInitializer httpRequestInitializer, JsonFactory jsonFactory) {
    super(baseServer, basePath, transport, httpRequestInitializer, jsonFactory);
  }

  public GetSignUpStateRequest<com.google.android.apps.pos.model.SignUpState>
      createGetSignUpStateRequest() {
    return new GetSignUpStateRequest<com.google.android.apps.pos.model.SignUpState>();
  }

  public BatchGetRequest<com.google.android.apps.pos.model.Plusones> createBatchGetRequest(
      String[] ids) {
    // A null array fails here with NullPointerException; a null element fails in the
    // GetRequestJson constructor, so nothing is sent in either case.
    Preconditions.checkNotNull(ids);

    // Requests keep the order of ids, and toPlusones keeps the order of the reply items.
    GetRequestJson[] getRequests = new GetRequestJson[ids.length];
    for (int i = 0; i < ids.length; i++) {
      getRequests[i] = new GetRequestJson(ids[i]);
    }
    return new BatchGetRequest<com.google.android.apps.pos.model.Plusones>(getRequests);
  }

  public BatchDeleteRequest<com.google.android.apps.pos.model.Plusones> createBatchDeleteRequest(
      String[] ids) {
    Preconditions.checkNotNull(ids);

    DeleteRequestJson[] deleteRequests = new DeleteRequestJson[ids.length];
    for (int i = 0; i < ids.length; i++) {
      deleteRequests[i] = new DeleteRequestJson(ids[i]);
    }
    return new BatchDeleteRequest<com.google.android.apps.pos.model.Plusones>(deleteRequests);
  }

  public BatchInsertRequest<com.google.android.apps.pos.model.Plusones> createBatchInsertRequest(
      String[] ids) {
    Preconditions.checkNotNull(ids);

    InsertRequestJson[] insertRequests = new InsertRequestJson[ids.length];
    for (int i = 0; i < ids.length; i++) {
      insertRequests[i] = new InsertRequestJson(ids[i]);
    }
    return new BatchInsertRequest<com.google.android.apps.pos.model.Plusones>(insertRequests);
  }

  /**
   * Non-static, so each request can only exist alongside a client and uses that client's fields
   * when executed.
   */
  public abstract class PosRequest<T extends PlusoneResponse> {
    public abstract T execute() throws IOException, PosException, PosAuthorizationException;
  }

  /**
   * The type parameter named SignUpState hides the model class inside this body, which is why the
   * model type is written with its full package name.
   */
  public class GetSignUpStateRequest<SignUpState> extends
      PosRequest<com.google.android.apps.pos.model.SignUpState> {

    private GetSignUpStateRequest() {}

    private String container;

    @Override
    public com.google.android.apps.pos.model.SignUpState execute()
        throws IOException, PosException, PosAuthorizationException {

      // Create the request JSON
      GetSignUpStateRequestJson getSignUpStateRequestJson =
          new GetSignUpStateRequestJson().setContainer(container);

      // Sign-up state goes out as a one-element batch, and executeAndParseSingleResponseItem
      // requires exactly one item back.
      GetSignUpStateRequestJson[] posRequestsJson =
          new GetSignUpStateRequestJson[] {getSignUpStateRequestJson};

      // Execute the request and take its single response item
      BatchResponseItemJson batchResponseItem =
          executeAndParseSingleResponseItem(posRequestsJson);
      // Return the converted SignUpState
      return JsonHelper.toGetSignUpState(batchResponseItem);
    }
  }

  /**
   * As in the other batch classes, the type parameter Plusones hides the model class, so the model
   * type is fully qualified.
   */
  public class BatchGetRequest<Plusones> extends
      PosRequest<com.google.android.apps.pos.model.Plusones> {
    private GetRequestJson[] getRequests;

    private BatchGetRequest(GetRequestJson[] getRequests) {
      this.getRequests =  getRequests;
    }

    @Override
    public com.google.android.apps.pos.model.Plusones execute()
        throws IOException, PosException, PosAuthorizationException {
      com.google.android.apps.pos.model.Plusones plusones;

      // An empty id array returns a new Plusones without any network call.
      if (getRequests.length == 0) {
        plusones = new com.google.android.apps.pos.model.Plusones();
      } else {
        // Execute the request and parse the response items
        List<BatchResponseItemJson> batchResponseItemList = executeAndParse(getRequests);

        // Convert the Json into Plusones
        plusones = JsonHelper.toPlusones(batchResponseItemList);
      }
      // Return the converted Plusones
      return plusones;
    }
  }

  public class BatchInsertRequest<Plusones> extends
      PosRequest<com.google.android.apps.pos.model.Plusones> {

    private InsertRequestJson[] insertRequests;

    private BatchInsertRequest(InsertRequestJson[] insertRequests) {
      this.insertRequests =  insertRequests;
    }

    @Override
    public com.google.android.apps.pos.model.Plusones execute()
        throws IOException, PosException, PosAuthorizationException {
      com.google.android.apps.pos.model.Plusones plusones;

      // Same empty shortcut as the get batch: no ids means no request is sent.
      if (insertRequests.length == 0) {
        plusones = new com.google.android.apps.pos.model.Plusones();
      } else {
        // Execute the request and parse the response items
        List<BatchResponseItemJson> batchResponseItemList = executeAndParse(insertRequests);

        // Convert the Json into Plusones
        plusones = JsonHelper.toPlusones(batchResponseItemList);
      }

      // Return the converted Plusones
      return plusones;
    }
  }

  public class BatchDeleteRequest<Plusones> extends
      PosRequest<com.google.android.apps.pos.model.Plusones> {

    private DeleteRequestJson[] deleteRequests;

    private BatchDeleteRequest (DeleteRequestJson[] deleteRequests) {
      this.deleteRequests =  deleteRequests;
    }

    @Override
    public com.google.android.apps.pos.model.Plusones execute()
        throws IOException, PosException, PosAuthorizationException {
      com.google.android.apps.pos.model.Plusones plusones;

      // Same empty shortcut: an empty delete batch sends nothing.
      if (deleteRequests.length == 0) {
        plusones = new com.google.android.apps.pos.model.Plusones();
      } else {
        // Execute the request and parse the response items
        List<BatchResponseItemJson> batchResponseItemList = executeAndParse(deleteRequests);

        // Convert the Json into Plusones
        plusones = JsonHelper.toPlusones(batchResponseItemList);
      }

      // Return the converted Plusones
      return plusones;
    }
  }

  private BatchResponseItemJson executeAndParseSingleResponseItem(
      PosRequestJson[] posRequestsJson) throws IOException {

      // Execute the request and parse the response items
      List<BatchResponseItemJson> batchResponseItemList = executeAndParse(posRequestsJson);

      // Zero items or several items (for example two replies to the one sign-up request) both end
      // in IllegalStateException.
      if (batchResponseItemList.size() != 1) {
        throw new IllegalStateException("Expected single BatchResponseItem result");
      }

      return batchResponseItemList.get(0);
  }

  private List<BatchResponseItemJson> executeAndParse(PosRequestJson[] posRequestsJson)
    throws IOException {
    // Set the source field of each request to the global source, or the default if none is set.
    String source = globalSource != null ? globalSource : "native:android_app";
    // Each request is changed in place, so executing the same request again after changing
    // globalSource sends the new source.
    for (PosRequestJson posRequest : posRequestsJson) {
      posRequest.setSource(source);
    }

    // Build the HTTP Request
    HttpRequest request = buildHttpRequest(HttpMethod.POST, "", null);
    // Set the post body, and compress it if available
    request.content = createSerializer(posRequestsJson);
    // Lets the library compress the JSON body before sending it.
    request.enableGZipContent = true;

    // Execute and parse the HTTP response JSON into the response items
    return (List) createParserForResponse(request.execute()).parseArrayAndClose(ArrayList.class,
        BatchResponseItemJson.class, null);
  }

  /**
   * Opens a JSON parser on the response body for parseArrayAndClose; on success the parser owns
   * the stream, and on any failure while opening the stream is closed here before the error is
   * rethrown.
   */
  private JsonParser createParserForResponse(HttpResponse response) throws IOException {
    InputStream respStream = response.getContent();
    JsonParser parser = null;
    try {
      parser = jsonFactory.createJsonParser(respStream);
      // Moves the parser onto the first token of the body before the array is read.
      parser.nextToken();
    } catch (Throwable e) {
      // The stream stays open on success; the parser closes it later.
      if (respStream != null) {
        respStream.close();
      }
      throw e;
    }
    return parser;
  }

  public static abstract class PosRequestJson {
    @Key("method")
    protected String method;

    @Key("jsonrpc")
    protected String jsonRpc = "2.0";

    @Key("apiVersion")
    protected String apiVersion = "v1";

    @Key("key")
    protected String key;

    /**
     * Each subclass declares its own Params extending this one and its own params field, so the
     * source default here is replaced by setSource before sending.
     */
    protected static class Params {
      // Default source.
      @Key
      protected String source = "native:android_app";
    }

    /**
     * Abstract because only the subclass knows its own params field; it returns the request so
     * calls can be chained.
     */
    abstract PosRequestJson setSource(String source);
  }

  public static class GetRequestJson extends PosRequestJson {
    @Key("params")
    private Params params;

    private static class Params extends PosRequestJson.Params {
      @Key
      private String id;

      /**
       * Fixed defaults sent with every get request.
       */
      @Key("max_people")
      private Integer maxPeople = 2;

      @Key("nolog")
      private Boolean noLog = true;
    }

    public GetRequestJson(String id) {
      // Rejects a null id with NullPointerException while the batch is built.
      Preconditions.checkNotNull(id);
      this.key = "pos.plusones.get";
      this.method = "pos.plusones.get";
      params = new Params();
      params.id = id;
    }

    @Override
    GetRequestJson setSource(String source) {
      params.source = source;
      return this;
    }
  }

  public static class InsertRequestJson extends PosRequestJson {
    @Key
    private Params params;

    private static class Params extends PosRequestJson.Params {
      @Key
      public String id;
    }

    public InsertRequestJson(String id) {
      Preconditions.checkNotNull(id);
      this.method = "pos.plusones.insert";
      this.key = "pos.plusones.insert";
      params = new Params();
      params.id = id;
    }

    @Override
    InsertRequestJson setSource(String source) {
      params.source = source;
      return this;
    }
  }

  public static class DeleteRequestJson extends PosRequestJson {
    @Key("params")
    private Params params;

    private static class Params extends PosRequestJson.Params {
      @Key
      private String id;
    }

    public DeleteRequestJson(String id) {
      Preconditions.checkNotNull(id);
      this.method = "pos.plusones.delete";
      this.key = "pos.plusones.delete";
      params = new Params();
      params.id = id;

    }

    @Override
    DeleteRequestJson setSource(String source) {
      params.source = source;
      return this;
    }
  }

  /**
   * Private, and built only inside GetSignUpStateRequest; its params carry a container instead of
   * an id.
   */
  private static class GetSignUpStateRequestJson extends PosRequestJson {
    @Key("params")
    private Params params;

    private static class Params extends PosRequestJson.Params {
      @Key
      private String container;

      @Key("nolog")
      private Boolean noLog = true;
    }

    GetSignUpStateRequestJson() {
      this.key = "pos.plusones.getSignUpState";
      this.method = "pos.plusones.getSignUpState";
      params = new Params();
    }

    @Override
    GetSignUpStateRequestJson setSource(String source) {
      params.source = source;
      return this;
    }

    /**
     * Returns this so execute can build and configure the request in one expression.
     */
    GetSignUpStateRequestJson setContainer(String container) {
      params.container = container;
      return this;
    }
  }
}
