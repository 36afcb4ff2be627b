// Stand-in for the +1 JSON-RPC service: +1s per item and user, counts, sign-up state.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a JSON-RPC batch of {@code pos.plusones.get}, {@code insert}, {@code delete} and
 * {@code getSignUpState} calls from the {@link Store}: one answer a call, in order, each a result
 * or an error. A refused token answers 401 to every call. An item is a URL; a watch URL whose
 * {@code v} names a stored video counts as that video.
 */
final class PlusOneRpc {
  private static final Pattern VIDEO = Pattern.compile("[?&]v=([^&#]+)");

  /** A call's error: a code as HTTP statuses have them, and a message. */
  private static final class RpcError extends Exception {
    final int code;

    RpcError(int code, String message) {
      super(message, null, false, false);
      this.code = code;
    }
  }

  private PlusOneRpc() {}

  /** The answer to a batch, from its caller (null when anonymous) and its JSON body. */
  static byte[] answer(Store store, Store.User user, boolean refused, byte[] body)
      throws JSONException {
    JSONArray calls = new JSONArray(new String(body, StandardCharsets.UTF_8));
    JSONArray answers = new JSONArray();
    for (int i = 0; i < calls.length(); i++) {
      JSONObject call = calls.getJSONObject(i);
      JSONObject answer = new JSONObject().putOpt("id", call.opt("id"));
      try {
        if (refused) {
          throw new RpcError(401, "Invalid Credentials");
        }
        JSONObject params = call.optJSONObject("params");
        answer.put("result", result(store, user, call.optString("method"),
            params != null ? params : new JSONObject()));
      } catch (RpcError e) {
        answer.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
      }
      answers.put(answer);
    }
    return answers.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static JSONObject result(Store store, Store.User user, String method,
      JSONObject params) throws JSONException, RpcError {
    if (method.equals("pos.plusones.getSignUpState")) {
      return new JSONObject().put("kind", "pos#signUpState")
          .put("signedUp", store.plusOneUsers.contains(me(user).name))
          .put("display_name", user.name);
    }
    boolean write = method.equals("pos.plusones.insert") || method.equals("pos.plusones.delete");
    if (!write && !method.equals("pos.plusones.get")) {
      throw new RpcError(404, "No such method: " + method);
    }
    String url = params.optString("id", null);
    if (url == null) {
      throw new RpcError(400, "Required parameter: id");
    }
    Matcher video = VIDEO.matcher(url);
    String item = video.find() && store.videos.containsKey(video.group(1)) ? video.group(1) : url;
    if (write) {
      if (!store.plusOneUsers.contains(me(user).name)) {
        throw new RpcError(403, "Not signed up for +1");
      }
      Set<String> users = store.plusOnes.computeIfAbsent(item, k -> new LinkedHashSet<>());
      users.remove(user.name);
      if (method.equals("pos.plusones.insert")) {
        users.add(user.name);
      }
    }
    List<String> users = new ArrayList<>(store.plusOnes.getOrDefault(item, Set.of()));
    Collections.reverse(users);
    JSONArray people = new JSONArray();
    for (String name : users.subList(0, Math.min(users.size(), params.optInt("max_people")))) {
      people.put(new JSONObject().put("id", name).put("displayName", name));
    }
    return new JSONObject().put("kind", "pos#plusones").put("id", url)
        .put("isSetByViewer", user != null && users.contains(user.name))
        .put("metadata", new JSONObject().put("globalCounts",
            new JSONObject().put("count", users.size()).put("person", people)));
  }

  /** The caller; 401 when anonymous. */
  private static Store.User me(Store.User user) throws RpcError {
    if (user == null) {
      throw new RpcError(401, "Login Required");
    }
    return user;
  }
}
