// Stand-in for the outside services the app calls (video data API, images, stats pings, ads,
// music, uploads, +1).
package standin;

import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileArtistBundle;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse;
import com.google.anqroid.youtube.core.model.proto.MobileMusic.MobileMusicVideoData;
import com.google.protobuf.UninitializedMessageException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One local HTTP server answering every outside host the app calls, reached as the JVM's HTTP
 * proxy: each request carries an absolute URI, and routes match {@code host + path}. Answers are
 * computed from a {@link Store} seeded from {@code seed.xml}; writes change later reads.
 *
 * <p>Start it with {@link #startAsProxy()}, and {@link #stop()} it.
 */
public final class StandInServer {

  private static final String API = Atom.API;
  private static final String F = "data\\.video\\.example/feeds/api/";
  private static final String ID = "([^/]+)";
  private static final long DAY = 86_400_000L;

  /** A request: method, host, path, query, the caller's user (if any) and the route's groups. */
  private final class Request {
    final String method;
    final String host;
    final String path;
    final String uri;
    final Map<String, String> params = new LinkedHashMap<>();
    final byte[] body;
    final Store.User user;
    /** Whether the request carried a token that names no user or is revoked. */
    final boolean refused;
    Matcher match;

    Request(HttpExchange exchange) throws IOException {
      URI uri = exchange.getRequestURI();
      host = uri.getHost();
      method = exchange.getRequestMethod();
      path = uri.getRawPath();
      this.uri = "http://" + host + path
          + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
      if (uri.getRawQuery() != null) {
        for (String pair : uri.getRawQuery().split("&")) {
          String[] kv = pair.split("=", 2);
          params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
      }
      byte[] raw = exchange.getRequestBody().readAllBytes();
      body = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
          ? new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes() : raw;
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      user = auth == null ? null
          : store.userByToken(auth.replaceFirst("^(Bearer|OAuth)\\s+", ""));
      refused = auth != null && user == null;
      // The +1 RPC answers a refused token inside its batch answer.
      if (refused && !path.equals("/rpc")) {
        throw new Fail(401);
      }
    }

    String group(int i) {
      return match.group(i);
    }

    int number(String name, int fallback) {
      try {
        return params.containsKey(name) ? Integer.parseInt(params.get(name)) : fallback;
      } catch (NumberFormatException e) {
        throw new Fail(400);
      }
    }

    /** The caller's user; 401 without a valid token. */
    Store.User me() {
      if (user == null) {
        throw new Fail(401);
      }
      return user;
    }

    boolean isMe(String name) {
      return user != null && user.name.equals(name);
    }

    /** This request's URI with one query parameter set. */
    String with(String name, Object value) {
      Map<String, String> query = new LinkedHashMap<>(params);
      query.put(name, String.valueOf(value));
      return "http://" + host + path + "?" + query.entrySet().stream()
          .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
          .collect(Collectors.joining("&"));
    }

    /** The body's root element; 400 when it is not XML. */
    Element xml() {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
            .getDocumentElement();
      } catch (Exception e) {
        throw new Fail(400);
      }
    }
  }

  /** An answer; location, when not null, is sent as the Location header. */
  private record Reply(int status, String type, byte[] body, String location) {
    Reply(int status, String type, byte[] body) {
      this(status, type, body, null);
    }
  }

  private interface Handler {
    Reply handle(Request request);
  }

  private record Route(String method, Pattern target, Handler handler) {}

  /** Ends a request with an HTTP error status. */
  private static final class Fail extends RuntimeException {
    final int status;

    Fail(int status) {
      super("HTTP " + status, null, false, false);
      this.status = status;
    }
  }

  private final HttpServer server;
  private final Store store = Store.seeded();
  private final List<String> pings = new CopyOnWriteArrayList<>();
  private final List<Route> routes = new ArrayList<>();
  private final Map<String, byte[]> images = new HashMap<>();

  /** A server on a free port of 127.0.0.1. */
  private StandInServer() {
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    server.createContext("/", this::exchange);
    routes();
  }

  /** Starts a server on a free port and sets the JVM's http and https proxy to it. */
  public static StandInServer startAsProxy() {
    StandInServer standIn = new StandInServer();
    standIn.server.start();
    for (String scheme : new String[] {"http", "https"}) {
      System.setProperty(scheme + ".proxyHost", "127.0.0.1");
      System.setProperty(scheme + ".proxyPort", String.valueOf(standIn.getPort()));
    }
    return standIn;
  }

  /** Stops the server, and clears the proxy setting when it points here. */
  public void stop() {
    server.stop(0);
    for (String scheme : new String[] {"http", "https"}) {
      if (String.valueOf(getPort()).equals(System.getProperty(scheme + ".proxyPort"))) {
        System.clearProperty(scheme + ".proxyHost");
        System.clearProperty(scheme + ".proxyPort");
      }
    }
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The store behind the answers; lock it while touching it from another thread. */
  public Store getStore() {
    return store;
  }

  /** The absolute URIs of the stats pings received, oldest first. */
  public List<String> getPings() {
    return Collections.unmodifiableList(pings);
  }

  private void exchange(HttpExchange exchange) throws IOException {
    Reply reply;
    try {
      Request request = new Request(exchange);
      synchronized (store) {
        reply = dispatch(request);
      }
    } catch (Fail f) {
      reply = text(f.status, f.getMessage());
    } catch (RuntimeException e) {
      reply = text(500, String.valueOf(e));
    }
    exchange.getResponseHeaders().set("Content-Type", reply.type());
    if (reply.location() != null) {
      exchange.getResponseHeaders().set("Location", reply.location());
    }
    byte[] body = reply.body();
    exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private Reply dispatch(Request request) {
    boolean known = false;
    for (Route route : routes) {
      Matcher match = route.target().matcher(request.host + request.path);
      if (match.matches()) {
        if (route.method().equals(request.method)) {
          request.match = match;
          return route.handler().handle(request);
        }
        known = true;
      }
    }
    throw new Fail(known ? 405 : 404);
  }

  /** Answers method requests whose host + path matches the regular expression target. */
  private void on(String method, String target, Handler handler) {
    routes.add(new Route(method, Pattern.compile(target), handler));
  }

  private void routes() {
    on("GET", "[^/]+/s", r -> {
      pings.add(r.uri);
      return new Reply(204, "text/plain", new byte[0]);
    });
    on("GET", "img\\.video\\.example/(vi|avatar|banner)/([^/.]+)[/.][^/]*", this::image);
    on("GET", "data\\.video\\.example/schemas/2007/categories\\.cat", r -> categories());
    on("POST", "data\\.video\\.example/deviceregistration/v1/devices", r -> register());

    on("GET", F + "videos", this::search);
    on("GET", F + "videos/" + ID, r -> xml(200,
        atom().video(visible(r, r.group(1)), ownEdit(r, r.group(1)))));
    on("GET", F + "videos/" + ID + "/related", this::related);
    on("GET", F + "videos/" + ID + "/comments", this::comments);
    on("POST", F + "videos/" + ID + "/comments", this::addComment);
    on("POST", F + "videos/" + ID + "/ratings", this::rate);
    on("GET", F + "standardfeeds/(?:[A-Za-z]{2}/)?"
        + "(top_rated|top_favorites|most_viewed|most_discussed)(?:_([^/]+))?",
        this::standardFeed);
    on("GET", F + "charts/live/events/(featured|live_now|upcoming|recently_broadcasted)",
        this::liveChart);
    on("GET", F + "playlists/" + ID, this::playlist);
    on("POST", F + "playlists/" + ID, this::addToPlaylist);
    on("DELETE", F + "playlists/" + ID + "/" + ID, this::removeFromPlaylist);

    on("GET", F + "users/" + ID, this::profile);
    on("GET", F + "users/" + ID + "/uploads", r -> {
      Store.User u = user(r, r.group(1));
      return videos(r, "Uploads by " + u.name, uploads(r, u));
    });
    on("PUT", F + "users/" + ID + "/uploads/" + ID, this::editUpload);
    on("DELETE", F + "users/" + ID + "/uploads/" + ID, this::deleteUpload);
    on("GET", F + "users/" + ID + "/favorites", this::favorites);
    on("POST", F + "users/" + ID + "/favorites", this::addFavorite);
    on("DELETE", F + "users/" + ID + "/favorites/" + ID, this::removeFavorite);
    on("GET", F + "users/" + ID + "/playlists", this::playlists);
    on("POST", F + "users/" + ID + "/playlists", this::createPlaylist);
    on("DELETE", F + "users/" + ID + "/playlists/" + ID, this::deletePlaylist);
    on("GET", F + "users/" + ID + "/subscriptions", this::subscriptions);
    on("POST", F + "users/" + ID + "/subscriptions", this::subscribe);
    on("DELETE", F + "users/" + ID + "/subscriptions/" + ID, this::unsubscribe);
    on("GET", F + "users/" + ID + "/events", this::events);
    on("GET", F + "users/default/newsubscriptionvideos", this::subscriptionVideos);
    on("GET", F + "users/default/recommendations", this::recommendations);
    on("GET", F + "users/" + ID + "/branding", this::branding);
    on("GET", F + "users/" + ID + "/live/events/" + ID, r -> {
      Store.LiveEvent e = store.liveEvents.stream().filter(ev -> ev.id().equals(r.group(2))
          && store.videos.get(ev.video()).owner.equals(r.group(1))).findFirst()
          .orElseThrow(() -> new Fail(404));
      return xml(200, atom().liveEvent(e, status(e), ownEdit(r, e.video())));
    });

    on("GET", F + "videos/" + ID + "/captions", r -> {
      Atom a = atom().open("transcript_list");
      captions(r).forEach(c -> a.empty("track", "lang_code", c.lang(), "lang_translated",
          c.label()));
      return new Reply(200, "text/xml; charset=UTF-8", a.close("transcript_list").bytes());
    });
    on("GET", F + "videos/" + ID + "/captions/" + ID, r -> {
      Store.Captions c = captions(r).stream().filter(t -> t.lang().equals(r.group(2)))
          .findFirst().orElseThrow(() -> new Fail(404));
      Atom a = atom().open("transcript");
      c.lines().forEach(l -> a.text("text", l[2], "start", l[0], "dur", l[1]));
      return new Reply(200, "text/xml; charset=UTF-8", a.close("transcript").bytes());
    });
    on("POST", "music\\.video\\.example/masf", this::music);
    on("POST", "[^/]+/rpc", r -> {
      if (r.params.get("key") == null) {
        throw new Fail(400);
      }
      try {
        return new Reply(200, "application/json; charset=UTF-8",
            PlusOneRpc.answer(store, r.user, r.refused, r.body));
      } catch (JSONException e) {
        throw new Fail(400);
      }
    });
    on("POST", "uploads\\.video\\.example/feeds/api/users/" + ID + "/uploads",
        this::openUpload);
    on("PUT", "uploads\\.video\\.example/upload/" + ID, this::upload);
    // The ad server: it has no ads, so its VAST reply for a known video holds none.
    on("GET", "ads\\.video\\.example/vast", r -> {
      if (!store.videos.containsKey(r.params.getOrDefault("video_id", ""))) {
        throw new Fail(404);
      }
      return new Reply(200, "application/xml; charset=UTF-8",
          "<VAST version=\"2.0\"/>".getBytes(StandardCharsets.UTF_8));
    });
  }

  // Helpers.

  private Atom atom() {
    return new Atom(store);
  }

  private static Reply xml(int status, Atom atom) {
    return new Reply(status, "application/atom+xml; charset=UTF-8", atom.bytes());
  }

  private static Reply text(int status, String text) {
    return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
  }

  private static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  private static String encode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** The first element under root with this local name, or null. */
  private static Element child(Element root, String localName) {
    Node n = root.getElementsByTagNameNS("*", localName).item(0);
    return (Element) n;
  }

  private static String childText(Element root, String localName) {
    Element e = child(root, localName);
    return e == null ? null : e.getTextContent().trim();
  }

  private static List<String> words(String s) {
    return Arrays.stream(s.toLowerCase(Locale.ROOT).split("[\\s,]+"))
        .filter(w -> !w.isEmpty()).collect(Collectors.toList());
  }

  /** A named user, or the caller for "default"; 404 for no such user. */
  private Store.User user(Request r, String name) {
    Store.User u = name.equals("default") ? r.me() : store.users.get(name);
    if (u == null) {
      throw new Fail(404);
    }
    return u;
  }

  /** The caller, who must be the named user (or "default") to write under that name. */
  private Store.User own(Request r, String name) {
    Store.User me = r.me();
    if (!name.equals("default") && !name.equals(me.name)) {
      throw new Fail(403);
    }
    return me;
  }

  /** A video the caller may see: 404 when there is none, 403 when private to someone else. */
  private Store.Video visible(Request r, String id) {
    Store.Video v = store.videos.get(id);
    if (v == null) {
      throw new Fail(404);
    }
    if (v.privacy.equals("private") && !r.isMe(v.owner)) {
      throw new Fail(403);
    }
    return v;
  }

  /** Whether a video exists and is not private to someone else. */
  private boolean shown(Request r, String id) {
    Store.Video v = store.videos.get(id);
    return v != null && (!v.privacy.equals("private") || r.isMe(v.owner));
  }

  private boolean listed(String id) {
    Store.Video v = store.videos.get(id);
    return v != null && v.listed();
  }

  private String ownEdit(Request r, String videoId) {
    Store.Video v = store.videos.get(videoId);
    return r.isMe(v.owner) ? API + "/users/default/uploads/" + videoId : null;
  }

  /** The body's {@code <id>}: a video the caller may see; 400 when there is no such video. */
  private Store.Video bodyVideo(Request r) {
    String id = String.valueOf(childText(r.xml(), "id"));
    if (!store.videos.containsKey(id)) {
      throw new Fail(400);
    }
    return visible(r, id);
  }

  /** Published since the request's time filter (today, this_week, this_month, all_time). */
  private Predicate<Store.Video> inTime(Request r) {
    Long days = Map.of("today", 1L, "this_week", 7L, "this_month", 30L, "all_time", 0L)
        .get(r.params.getOrDefault("time", "all_time"));
    if (days == null) {
      throw new Fail(400);
    }
    long since = days == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - days * DAY;
    return v -> v.published >= since;
  }

  private static Comparator<Store.Video> by(ToLongFunction<Store.Video> key) {
    return Comparator.comparingLong(key).reversed();
  }

  /** A feed page of all, by start-index and max-results, with a next link when more follow. */
  private <T> Reply feed(Request r, String title, List<T> all, Consumer<Atom> header,
      BiConsumer<Atom, T> writer) {
    int start = Math.max(1, r.number("start-index", 1));
    int max = Math.max(1, r.number("max-results", 25));
    int from = Math.min(start - 1, all.size());
    int to = Math.min(from + max, all.size());
    Atom atom = atom().feed(title, all.size(), start, max,
        to < all.size() ? r.with("start-index", to + 1) : null);
    header.accept(atom);
    all.subList(from, to).forEach(t -> writer.accept(atom, t));
    return xml(200, atom.close("feed"));
  }

  private Reply videos(Request r, String title, List<Store.Video> videos) {
    return feed(r, title, videos, a -> { }, (a, v) -> a.video(v, ownEdit(r, v.id)));
  }

  // Video feeds.

  private Reply search(Request r) {
    List<String> terms = words(r.params.getOrDefault("q", ""));
    return videos(r, "Videos matching: " + r.params.getOrDefault("q", ""),
        store.videos.values().stream().filter(Store.Video::listed).filter(inTime(r))
            .filter(v -> {
              String text = (v.title + " " + v.description + " " + v.tags).toLowerCase(Locale.ROOT);
              return terms.stream().allMatch(text::contains);
            }).sorted(by(v -> v.views)).collect(Collectors.toList()));
  }

  private Reply related(Request r) {
    Store.Video of = visible(r, r.group(1));
    List<String> tags = words(of.tags);
    return videos(r, "Videos related to '" + of.title + "'",
        store.videos.values().stream().filter(v -> v.listed() && v != of)
            .filter(v -> v.category.equals(of.category)
                || words(v.tags).stream().anyMatch(tags::contains))
            .sorted(by(v -> v.views)).collect(Collectors.toList()));
  }

  private Reply standardFeed(Request r) {
    String feed = r.group(1);
    String category = r.group(2);
    Map<String, ToLongFunction<Store.Video>> keys = Map.of(
        "top_rated", v -> v.likes - v.dislikes, "top_favorites", v -> v.favorites,
        "most_viewed", v -> v.views, "most_discussed",
        v -> store.comments.stream().filter(c -> c.target().equals(v.id)).count());
    return videos(r, feed.replace('_', ' ') + (category == null ? "" : " " + category),
        store.videos.values().stream().filter(Store.Video::listed).filter(inTime(r))
            .filter(v -> category == null || v.category.equals(category))
            .sorted(by(keys.get(feed))).collect(Collectors.toList()));
  }

  /** The uploads the caller may list: all of one's own, newest first; others' listed ones. */
  private List<Store.Video> uploads(Request r, Store.User u) {
    return store.videos.values().stream()
        .filter(v -> v.owner.equals(u.name) && (r.isMe(u.name) || v.listed()))
        .sorted(by(v -> v.published)).collect(Collectors.toList());
  }

  private Reply favorites(Request r) {
    Store.User u = user(r, r.group(1));
    List<Store.Item> favorites = store.favorites.stream()
        .filter(f -> f.user().equals(u.name) && shown(r, f.target()))
        .sorted(Comparator.comparingLong(Store.Item::at).reversed()).collect(Collectors.toList());
    return feed(r, "Favorites of " + u.name, favorites, a -> { }, (a, f) ->
        a.video(store.videos.get(f.target()), API + "/users/default/favorites/" + f.id()));
  }

  private Reply subscriptionVideos(Request r) {
    Store.User me = r.me();
    List<String> channels = store.subscriptions.stream()
        .filter(s -> s.user().equals(me.name) && (s.kind().equals("channel")
            || s.kind().equals("user"))).map(Store.Item::target).collect(Collectors.toList());
    return videos(r, "New subscription videos", store.videos.values().stream()
        .filter(v -> v.listed() && channels.contains(v.owner)).sorted(by(v -> v.published))
        .collect(Collectors.toList()));
  }

  private Reply recommendations(Request r) {
    Store.User me = r.me();
    return videos(r, "Recommendations", store.videos.values().stream()
        .filter(v -> v.listed() && !v.owner.equals(me.name) && store.favorites.stream()
            .noneMatch(f -> f.user().equals(me.name) && f.target().equals(v.id)))
        .sorted(by(v -> v.views)).collect(Collectors.toList()));
  }

  // Video writes.

  private Reply rate(Request r) {
    Store.User me = r.me();
    Store.Video v = visible(r, r.group(1));
    Element rating = child(r.xml(), "rating");
    String value = rating == null ? "" : rating.getAttribute("value");
    if (!value.equals("like") && !value.equals("dislike")) {
      throw new Fail(400);
    }
    store.rate(me.name, v.id, value, System.currentTimeMillis());
    return xml(201, atom().video(v, ownEdit(r, v.id)));
  }

  private Reply comments(Request r) {
    Store.Video v = visible(r, r.group(1));
    List<Store.Item> comments = store.comments.stream().filter(c -> c.target().equals(v.id))
        .sorted(Comparator.comparingLong(Store.Item::at).reversed()).collect(Collectors.toList());
    return feed(r, "Comments on '" + v.title + "'", comments, a -> { }, Atom::comment);
  }

  private Reply addComment(Request r) {
    Store.User me = r.me();
    Store.Video v = visible(r, r.group(1));
    String text = childText(r.xml(), "content");
    if (text == null || text.isEmpty()) {
      throw new Fail(400);
    }
    if (!v.commentsAllowed) {
      throw new Fail(403);
    }
    Store.Item c = new Store.Item(store.newId("c"), me.name, null, v.id, text,
        System.currentTimeMillis());
    store.comments.add(c);
    return xml(201, atom().comment(c));
  }

  private Reply editUpload(Request r) {
    Store.Video v = ownUpload(r);
    Element body = r.xml();
    Element privacy = child(body, "privacy");
    String title = childText(body, "title");
    String description = childText(body, "content");
    if (privacy != null) {
      if (!List.of("public", "unlisted", "private").contains(privacy.getAttribute("value"))) {
        throw new Fail(400);
      }
      v.privacy = privacy.getAttribute("value");
    }
    v.title = title != null ? title : v.title;
    v.description = description != null ? description : v.description;
    return xml(200, atom().video(v, ownEdit(r, v.id)));
  }

  private Reply deleteUpload(Request r) {
    Store.Video v = ownUpload(r);
    store.videos.remove(v.id);
    store.liveEvents.removeIf(e -> e.video().equals(v.id));
    return text(200, "");
  }

  /** Opens an upload from a video entry; its bytes go to the answer's Location. */
  private Reply openUpload(Request r) {
    Store.User me = own(r, r.group(1));
    Element body = r.xml();
    String title = childText(body, "title");
    Element privacy = child(body, "privacy");
    String value = privacy == null ? "public" : privacy.getAttribute("value");
    if (title == null || title.isEmpty() || !List.of("public", "unlisted", "private")
        .contains(value)) {
      throw new Fail(400);
    }
    String description = childText(body, "content");
    Store.Upload u = new Store.Upload(store.newId("upload"), me.name, title,
        description == null ? "" : description, value);
    store.uploads.put(u.id(), u);
    return new Reply(200, "text/plain", new byte[0],
        "http://uploads.video.example/upload/" + u.id());
  }

  /** An opened upload's bytes: the video joins its owner's uploads, playable at once. */
  private Reply upload(Request r) {
    Store.Upload u = store.uploads.get(r.group(1));
    if (u == null) {
      throw new Fail(404);
    }
    if (r.body.length == 0) {
      throw new Fail(400);
    }
    store.uploads.remove(u.id());
    Store.Video v = new Store.Video(store.newId("v"), u.owner());
    v.title = u.title();
    v.description = u.description();
    v.privacy = u.privacy();
    v.category = "";
    v.published = System.currentTimeMillis();
    store.videos.put(v.id, v);
    return xml(201, atom().video(v, API + "/users/default/uploads/" + v.id));
  }

  private Store.Video ownUpload(Request r) {
    Store.User me = own(r, r.group(1));
    Store.Video v = store.videos.get(r.group(2));
    if (v == null || !v.owner.equals(me.name)) {
      throw new Fail(404);
    }
    return v;
  }

  private Reply addFavorite(Request r) {
    Store.User me = own(r, r.group(1));
    Store.Video v = bodyVideo(r);
    Store.Item f = store.addFavorite(me.name, v.id, System.currentTimeMillis());
    if (f == null) {
      throw new Fail(400);
    }
    return xml(201, atom().video(v, API + "/users/default/favorites/" + f.id()));
  }

  private Reply removeFavorite(Request r) {
    Store.User me = own(r, r.group(1));
    Store.Item f = store.favorites.stream()
        .filter(i -> i.user().equals(me.name) && i.id().equals(r.group(2))).findFirst()
        .orElseThrow(() -> new Fail(404));
    store.favorites.remove(f);
    Store.Video v = store.videos.get(f.target());
    if (v != null) {
      v.favorites--;
    }
    return text(200, "");
  }

  // Playlists.

  private Reply playlists(Request r) {
    Store.User u = user(r, r.group(1));
    return feed(r, "Playlists of " + u.name, store.playlists.values().stream()
        .filter(p -> p.owner.equals(u.name) && (!p.isPrivate || r.isMe(u.name)))
        .collect(Collectors.toList()), a -> { }, Atom::playlist);
  }

  private Store.Playlist findPlaylist(Request r, boolean write) {
    Store.Playlist p = store.playlists.get(r.group(1));
    if (p == null) {
      throw new Fail(404);
    }
    if (write) {
      r.me();
    }
    if ((write || p.isPrivate) && !r.isMe(p.owner)) {
      throw new Fail(403);
    }
    return p;
  }

  private Reply playlist(Request r) {
    Store.Playlist p = findPlaylist(r, false);
    List<String[]> entries = p.entries.stream().filter(e -> shown(r, e[1]))
        .collect(Collectors.toList());
    return feed(r, p.title, entries, a -> a.text("yt:playlistId", p.id)
        .link("self", API + "/playlists/" + p.id).text("subtitle", p.summary)
        .open("author").text("name", p.owner).close("author"),
        (a, e) -> a.video(store.videos.get(e[1]), API + "/playlists/" + p.id + "/" + e[0]));
  }

  private Reply addToPlaylist(Request r) {
    Store.Playlist p = findPlaylist(r, true);
    Store.Video v = bodyVideo(r);
    String[] e = store.addToPlaylist(p, v.id);
    return xml(201, atom().video(v, API + "/playlists/" + p.id + "/" + e[0]));
  }

  private Reply removeFromPlaylist(Request r) {
    if (!findPlaylist(r, true).entries.removeIf(e -> e[0].equals(r.group(2)))) {
      throw new Fail(404);
    }
    return text(200, "");
  }

  private Reply createPlaylist(Request r) {
    Store.User me = own(r, r.group(1));
    Element body = r.xml();
    String title = childText(body, "title");
    if (title == null || title.isEmpty()) {
      throw new Fail(400);
    }
    String summary = childText(body, "summary");
    Store.Playlist p = store.addPlaylist("", me.name, title, summary == null ? "" : summary,
        child(body, "private") != null);
    return xml(201, atom().playlist(p));
  }

  private Reply deletePlaylist(Request r) {
    Store.User me = own(r, r.group(1));
    Store.Playlist p = store.playlists.get(r.group(2));
    if (p == null || !p.owner.equals(me.name)) {
      throw new Fail(404);
    }
    store.playlists.remove(p.id);
    return text(200, "");
  }

  // Users: profiles, subscriptions, events, branding.

  private Reply profile(Request r) {
    Store.User u = user(r, r.group(1));
    List<Store.Video> uploads = uploads(r, u);
    long subscribers = store.subscriptions.stream().filter(s -> s.target().equals(u.name)
        && (s.kind().equals("channel") || s.kind().equals("user"))).count();
    return xml(200, atom().profile(u, uploads.stream().mapToLong(v -> v.views).sum(),
        (int) subscribers, uploads.size()));
  }

  private Reply subscriptions(Request r) {
    Store.User u = user(r, r.group(1));
    return feed(r, "Subscriptions of " + u.name, store.subscriptions.stream()
        .filter(s -> s.user().equals(u.name)).collect(Collectors.toList()), a -> { },
        this::subscription);
  }

  private void subscription(Atom atom, Store.Item s) {
    String t = s.target();
    Store.Playlist p = store.playlists.get(t);
    switch (s.kind()) {
      case "channel" -> atom.subscription(s, t, API + "/users/" + t + "/uploads");
      case "user" -> atom.subscription(s, t, API + "/users/" + t + "/events");
      case "favorites" -> atom.subscription(s, "Favorites of " + t,
          API + "/users/" + t + "/favorites");
      case "playlist" -> atom.subscription(s, p == null ? t : p.title, API + "/playlists/" + t);
      default -> atom.subscription(s, t, API + "/videos?q=" + encode(t));
    }
  }

  private Reply subscribe(Request r) {
    Store.User me = own(r, r.group(1));
    Element body = r.xml();
    Element category = child(body, "category");
    String kind = category == null ? "" : category.getAttribute("term");
    String name = String.valueOf(childText(body, "username"));
    if (!(kind.equals("channel") || kind.equals("user")) || !store.users.containsKey(name)
        || store.subscriptions.stream().anyMatch(s -> s.user().equals(me.name)
            && s.kind().equals(kind) && s.target().equals(name))) {
      throw new Fail(400);
    }
    Store.Item s = new Store.Item(store.newId("sub"), me.name, kind, name, null,
        System.currentTimeMillis());
    store.subscriptions.add(s);
    Atom atom = atom();
    subscription(atom, s);
    return xml(201, atom);
  }

  private Reply unsubscribe(Request r) {
    Store.User me = own(r, r.group(1));
    if (!store.subscriptions.removeIf(s -> s.user().equals(me.name)
        && s.id().equals(r.group(2)))) {
      throw new Fail(404);
    }
    return text(200, "");
  }

  /** The user's activity, derived from the store: uploads, ratings, favorites, comments, subs. */
  private Reply events(Request r) {
    Store.User u = user(r, r.group(1));
    record Event(String type, long at, String video, String user) {}
    List<Event> events = new ArrayList<>();
    store.videos.values().stream().filter(v -> v.owner.equals(u.name) && v.listed())
        .forEach(v -> events.add(new Event("video_uploaded", v.published, v.id, null)));
    Map<String, List<Store.Item>> done = Map.of("video_rated", store.ratings,
        "video_favorited", store.favorites, "video_commented", store.comments);
    done.forEach((type, items) -> items.stream()
        .filter(i -> i.user().equals(u.name) && listed(i.target()))
        .forEach(i -> events.add(new Event(type, i.at(), i.target(), null))));
    store.subscriptions.stream().filter(s -> s.user().equals(u.name)
        && (s.kind().equals("channel") || s.kind().equals("user")))
        .forEach(s -> events.add(new Event("user_subscription_added", s.at(), null, s.target())));
    events.sort(Comparator.comparingLong(Event::at).reversed());
    return feed(r, "Activity of " + u.name, events, a -> { },
        (a, e) -> a.event(e.type(), u.name, e.at(), e.video(), e.user()));
  }

  private Reply branding(Request r) {
    Store.User u = user(r, r.group(1));
    Store.Branding b = store.brandings.get(u.name);
    if (b == null) {
      throw new Fail(404);
    }
    return xml(200, atom().open("entry").empty("yt:bannerImage", "url", b.banner())
        .link("target", b.target()).text("yt:featuredPlaylistId", b.playlist())
        .close("entry"));
  }

  // Live events, categories, devices, images.

  private static String status(Store.LiveEvent e) {
    long now = System.currentTimeMillis();
    return now < e.start() ? "pending" : e.end() == 0 || now < e.end() ? "active" : "completed";
  }

  /**
   * featured: active and pending events; live_now: active; upcoming: pending, starting within the
   * window (next_N_days); recently_broadcasted: completed, last ended first.
   */
  private Reply liveChart(Request r) {
    String chart = r.group(1);
    long now = System.currentTimeMillis();
    String window = r.params.getOrDefault("window", "");
    long until = window.matches("next_\\d+_days")
        ? now + Long.parseLong(window.split("_")[1]) * DAY : Long.MAX_VALUE;
    List<Store.LiveEvent> events = store.liveEvents.stream().filter(e -> listed(e.video()))
        .filter(e -> switch (chart) {
          case "featured" -> !status(e).equals("completed");
          case "live_now" -> status(e).equals("active");
          case "upcoming" -> status(e).equals("pending") && e.start() < until;
          default -> status(e).equals("completed");
        }).sorted(chart.equals("recently_broadcasted")
        ? Comparator.comparingLong(Store.LiveEvent::end).reversed()
        : Comparator.comparingLong(Store.LiveEvent::start)).collect(Collectors.toList());
    return feed(r, "Live events: " + chart, events, a -> { },
        (a, e) -> a.liveEvent(e, status(e), ownEdit(r, e.video())));
  }

  private Reply categories() {
    Atom atom = atom().open("app:categories");
    for (Store.Category c : store.categories) {
      atom.open("category", "term", c.term(), "label", c.label());
      if (!c.regions().isEmpty()) {
        atom.empty("yt:browsable", "regions", c.regions());
      }
      atom.close("category");
    }
    return xml(200, atom.close("app:categories"));
  }

  private Reply register() {
    return text(200, "DeviceId=" + store.newId("device"));
  }

  /**
   * A solid PNG for a video or user the store holds: slate thumbnails (/vi/), teal avatars
   * (/avatar/), grey banners (/banner/). Any other image is 404.
   */
  private Reply image(Request r) {
    if (!(r.group(1).equals("vi") ? store.videos : store.users).containsKey(r.group(2))) {
      throw new Fail(404);
    }
    byte[] png = images.computeIfAbsent(r.group(1), k -> {
      boolean thumb = k.equals("vi");
      boolean avatar = k.equals("avatar");
      BufferedImage image = new BufferedImage(thumb ? 120 : avatar ? 88 : 320,
          thumb ? 90 : avatar ? 88 : 60, BufferedImage.TYPE_INT_RGB);
      int rgb = thumb ? 0x4a5a78 : avatar ? 0x2e8b87 : 0x8a8a8a;
      for (int y = 0; y < image.getHeight(); y++) {
        for (int x = 0; x < image.getWidth(); x++) {
          image.setRGB(x, y, rgb);
        }
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
        ImageIO.write(image, "png", out);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      return out.toByteArray();
    });
    return new Reply(200, "image/png", png);
  }

  // Captions and the music service.

  /** The caption tracks of a video the caller may see. */
  private List<Store.Captions> captions(Request r) {
    return store.captions.getOrDefault(visible(r, r.group(1)).id, List.of());
  }

  /**
   * One protobuf request of the type and version in the query: "g:nsc/mv" answers the known
   * tracks among the videos asked for, "g:nsc/ma" an artist's bundle (404 for no such artist).
   */
  private Reply music(Request r) {
    if (!r.params.getOrDefault("version", "").equals("1")) {
      throw new Fail(400);
    }
    try {
      ByteArrayInputStream body = new ByteArrayInputStream(r.body);
      byte[] answer = switch (r.params.getOrDefault("request", "")) {
        case "g:nsc/mv" -> {
          MobileGetMusicVideoDataResponse.Builder b = MobileGetMusicVideoDataResponse.newBuilder();
          MobileGetMusicVideoDataRequest.newBuilder().mergeFrom(body).build().getVideoIdList()
              .stream().map(store.tracks::get).filter(t -> t != null && listed(t.video()))
              .forEach(t -> b.addMusicVideo(track(t)));
          yield b.buildPartial().toByteArray();
        }
        case "g:nsc/ma" -> artistBundle(MobileGetArtistOneCallRequest.newBuilder().mergeFrom(body)
            .build()).toByteArray();
        default -> throw new Fail(400);
      };
      return new Reply(200, "application/x-protobuf", answer);
    } catch (IOException | UninitializedMessageException e) {
      throw new Fail(400);
    }
  }

  private MobileMusicVideoData track(Store.Track t) {
    return MobileMusicVideoData.newBuilder().setEncryptedId(t.video()).setArtistId(t.artist())
        .setArtistName(store.artists.get(t.artist()).name()).setTrackId(t.id())
        .setTrackName(t.name()).setVideoLengthInSeconds(store.videos.get(t.video()).duration)
        .buildPartial();
  }

  /** The artist, the tracks of the artist, the tracks of related artists as the mix. */
  private MobileArtistBundle artistBundle(MobileGetArtistOneCallRequest request) {
    Store.Artist artist = store.artists.get(request.getArtistId());
    if (artist == null) {
      throw new Fail(404);
    }
    MobileArtistBundle.Builder b = MobileArtistBundle.newBuilder()
        .setMainArtist(MobileArtistBundle.Artist.newBuilder().setArtistId(artist.id())
            .setArtistName(artist.name()).setBiography(artist.biography()).buildPartial())
        .setBundleForCountry(request.getCountryCode());
    List<Store.Artist> related = artist.related().stream().map(store.artists::get)
        .filter(a -> a != null).collect(Collectors.toList());
    related.forEach(a -> b.addRelatedArtist(MobileArtistBundle.RelatedArtist.newBuilder()
        .setArtistId(a.id()).setArtistName(a.name()).buildPartial()));
    for (Store.Track t : store.tracks.values()) {
      if (listed(t.video()) && t.artist().equals(artist.id())) {
        b.addArtistTrack(track(t));
      } else if (listed(t.video()) && related.contains(store.artists.get(t.artist()))) {
        b.addMixTrack(track(t));
      }
    }
    return b.buildPartial();
  }
}
