// Stand-in for the video data service's storage: an in-memory store seeded from seed.xml.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Users, videos, playlists, favorites, subscriptions, comments, ratings, categories, live events
 * and branding, as the stand-in server reads and writes them. Times in the seed are offsets from
 * the moment it is loaded ({@code -3d}, {@code +2h}, {@code -30m}). Also the videos' captions,
 * and the music service's artists and tracks.
 */
public final class Store {

  /** An account: its tokens, the revoked ones, and its channel's view count. */
  public static final class User {
    public final String name;
    public final Set<String> tokens = new TreeSet<>();
    public final Set<String> revoked = new TreeSet<>();
    public long views;

    User(String name) {
      this.name = name;
    }
  }

  /** A video and its counts, flags and state. */
  public static final class Video {
    public final String id;
    public final String owner;
    public String title;
    public String description = "";
    public String category;
    public String tags = "";
    public String privacy = "public";
    public String state = "playable";
    public String monetized = "";
    public int duration;
    public long published;
    public long views;
    public int likes;
    public int dislikes;
    public int favorites;
    public boolean hd;
    public boolean threeD;
    public boolean claimed;
    public boolean movie;
    public boolean adult;
    public boolean captions;
    public boolean captionsDefault;
    public boolean captionsAlways;
    public boolean commentsAllowed = true;
    /** Whether its media is encoded, so the entry lists streams to play. */
    public boolean encoded = true;

    Video(String id, String owner) {
      this.id = id;
      this.owner = owner;
    }

    /** Whether it shows in feeds, search and other people's lists. */
    public boolean listed() {
      return privacy.equals("public") && state.equals("playable");
    }
  }

  /** A playlist; each entry is {entry id, video id}, in order. */
  public static final class Playlist {
    public final String id;
    public final String owner;
    public String title;
    public String summary = "";
    public boolean isPrivate;
    public final List<String[]> entries = new ArrayList<>();

    Playlist(String id, String owner) {
      this.id = id;
      this.owner = owner;
    }
  }

  /**
   * A favorite (target = video), subscription (kind channel|user|favorites|playlist|query, target
   * = user name, playlist id or query), comment (target = video, text) or rating (kind
   * like|dislike, target = video), made by user at a time.
   */
  public record Item(String id, String user, String kind, String target, String text, long at) {}

  /** A category and the regions where it is browsable. */
  public record Category(String term, String label, String regions) {}

  /** A live broadcast of a video; end is 0 while open-ended. */
  public record LiveEvent(String id, String video, long start, long end) {}

  /** A channel's banner, its link target and its featured playlist. */
  public record Branding(String banner, String target, String playlist) {}

  /** A caption track of a video in one language; each line is {start, duration, text}. */
  public record Captions(String lang, String label, List<String[]> lines) {}

  /** An artist of the music service, and the ids of the artists related to it. */
  public record Artist(String id, String name, String biography, List<String> related) {}

  /** A video the music service knows as a track of an artist. */
  public record Track(String video, String artist, String id, String name) {}
  /** An opened upload waiting for its bytes: who opens it, and the new video's metadata. */
  public record Upload(String id, String owner, String title, String description,
      String privacy) {}

  public final Map<String, User> users = new LinkedHashMap<>();
  public final Map<String, Video> videos = new LinkedHashMap<>();
  public final Map<String, Playlist> playlists = new LinkedHashMap<>();
  public final List<Item> favorites = new ArrayList<>();
  public final List<Item> subscriptions = new ArrayList<>();
  public final List<Item> comments = new ArrayList<>();
  public final List<Item> ratings = new ArrayList<>();
  public final List<Category> categories = new ArrayList<>();
  public final List<LiveEvent> liveEvents = new ArrayList<>();
  public final Map<String, Branding> brandings = new HashMap<>();
  public final Map<String, List<Captions>> captions = new HashMap<>();
  public final Map<String, Artist> artists = new LinkedHashMap<>();
  /** By video id. */
  public final Map<String, Track> tracks = new LinkedHashMap<>();
  /** The users signed up for +1, and each +1d item's users, oldest first. */
  public final Set<String> plusOneUsers = new TreeSet<>();
  public final Map<String, Set<String>> plusOnes = new HashMap<>();
  public final Map<String, Upload> uploads = new LinkedHashMap<>();
  private int nextId = 1;

  /** A store holding the classpath resource {@code standin/seed.xml}. */
  public static Store seeded() {
    try (InputStream in = Store.class.getResourceAsStream("seed.xml")) {
      Store store = new Store();
      store.load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getDocumentElement(), System.currentTimeMillis());
      return store;
    } catch (Exception e) {
      throw new IllegalStateException("seed.xml", e);
    }
  }

  private void load(Element root, long now) {
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) {
        continue;
      }
      Element e = (Element) n;
      long at = time(e.getAttribute("at"), now);
      switch (e.getTagName()) {
        case "category":
          categories.add(new Category(e.getAttribute("term"), e.getAttribute("label"),
              e.getAttribute("regions")));
          break;
        case "user":
          User u = new User(e.getAttribute("name"));
          u.tokens.addAll(words(e.getAttribute("tokens")));
          u.revoked.addAll(words(e.getAttribute("revoked")));
          u.views = number(e, "views");
          users.put(u.name, u);
          break;
        case "video":
          Video v = new Video(e.getAttribute("id"), e.getAttribute("owner"));
          v.title = e.getAttribute("title");
          v.description = e.getTextContent().trim();
          v.category = e.getAttribute("category");
          v.tags = e.getAttribute("tags");
          v.duration = (int) number(e, "duration");
          v.published = time(e.getAttribute("published"), now);
          v.views = number(e, "views");
          v.likes = (int) number(e, "likes");
          v.dislikes = (int) number(e, "dislikes");
          v.favorites = (int) number(e, "favorites");
          v.privacy = e.hasAttribute("privacy") ? e.getAttribute("privacy") : v.privacy;
          v.state = e.hasAttribute("state") ? e.getAttribute("state") : v.state;
          v.monetized = e.getAttribute("monetized");
          List<String> flags = words(e.getAttribute("flags"));
          v.hd = flags.contains("hd");
          v.threeD = flags.contains("3d");
          v.claimed = flags.contains("claimed");
          v.movie = flags.contains("movie");
          v.adult = flags.contains("adult");
          v.commentsAllowed = !flags.contains("nocomments");
          v.captions = e.hasAttribute("captions");
          v.captionsDefault = e.getAttribute("captions").contains("default");
          v.captionsAlways = e.getAttribute("captions").contains("always");
          videos.put(v.id, v);
          break;
        case "live":
          liveEvents.add(new LiveEvent(e.getAttribute("id"), e.getAttribute("video"),
              time(e.getAttribute("start"), now),
              e.hasAttribute("end") ? time(e.getAttribute("end"), now) : 0));
          break;
        case "playlist":
          Playlist p = addPlaylist(e.getAttribute("id"), e.getAttribute("owner"),
              e.getAttribute("title"), e.getAttribute("summary"),
              e.getAttribute("private").equals("true"));
          words(e.getAttribute("videos")).forEach(id -> addToPlaylist(p, id));
          break;
        case "favorite":
          addFavorite(e.getAttribute("user"), e.getAttribute("video"), at);
          break;
        case "subscription":
          subscriptions.add(new Item(newId("sub"), e.getAttribute("user"), e.getAttribute("kind"),
              e.getAttribute("target"), null, at));
          break;
        case "comment":
          comments.add(new Item(newId("c"), e.getAttribute("author"), null,
              e.getAttribute("video"), e.getTextContent().trim(), at));
          break;
        case "rating":
          rate(e.getAttribute("user"), e.getAttribute("video"), e.getAttribute("value"), at);
          break;
        case "branding":
          brandings.put(e.getAttribute("user"), new Branding(e.getAttribute("banner"),
              e.getAttribute("target"), e.getAttribute("playlist")));
          break;
        case "captions":
          List<String[]> lines = new ArrayList<>();
          for (Node l = e.getFirstChild(); l != null; l = l.getNextSibling()) {
            if (l instanceof Element line) {
              lines.add(new String[] {line.getAttribute("start"), line.getAttribute("dur"),
                  line.getTextContent().trim()});
            }
          }
          captions.computeIfAbsent(e.getAttribute("video"), k -> new ArrayList<>())
              .add(new Captions(e.getAttribute("lang"), e.getAttribute("label"), lines));
          break;
        case "artist":
          artists.put(e.getAttribute("id"), new Artist(e.getAttribute("id"),
              e.getAttribute("name"), e.getTextContent().trim(), words(e.getAttribute("related"))));
          break;
        case "track":
          tracks.put(e.getAttribute("video"), new Track(e.getAttribute("video"),
              e.getAttribute("artist"), e.getAttribute("id"), e.getAttribute("name")));
          break;
        case "plusoneuser":
          User pu = users.get(e.getAttribute("name"));
          pu.tokens.addAll(words(e.getAttribute("tokens")));
          pu.revoked.addAll(words(e.getAttribute("revoked")));
          plusOneUsers.add(pu.name);
          break;
        case "plusone":
          plusOnes.computeIfAbsent(e.getAttribute("item"), k -> new LinkedHashSet<>())
              .add(e.getAttribute("user"));
          break;
        default:
          throw new IllegalArgumentException(e.getTagName());
      }
    }
  }

  /** An offset such as {@code -3d} or {@code +2h} (units s, m, h, d, w) from now; empty = now. */
  private static long time(String offset, long now) {
    if (offset.isEmpty()) {
      return now;
    }
    long unit = Map.of('s', 1L, 'm', 60L, 'h', 3600L, 'd', 86400L, 'w', 604800L)
        .get(offset.charAt(offset.length() - 1));
    return now + Long.parseLong(offset.substring(0, offset.length() - 1)) * unit * 1000;
  }

  private static long number(Element e, String attribute) {
    return e.hasAttribute(attribute) ? Long.parseLong(e.getAttribute(attribute)) : 0;
  }

  private static List<String> words(String s) {
    return s.isBlank() ? List.of() : Arrays.asList(s.trim().split("\\s+"));
  }

  String newId(String prefix) {
    return prefix + nextId++;
  }

  /** The user a valid token belongs to, or null. */
  public User userByToken(String token) {
    for (User u : users.values()) {
      if (u.tokens.contains(token) && !u.revoked.contains(token)) {
        return u;
      }
    }
    return null;
  }

  /** Adds a playlist under id, or under a new id when id is empty. */
  public Playlist addPlaylist(String id, String owner, String title, String summary,
      boolean isPrivate) {
    Playlist p = new Playlist(id.isEmpty() ? newId("PL") : id, owner);
    p.title = title;
    p.summary = summary;
    p.isPrivate = isPrivate;
    playlists.put(p.id, p);
    return p;
  }

  public String[] addToPlaylist(Playlist p, String videoId) {
    String[] entry = {newId("ple"), videoId};
    p.entries.add(entry);
    return entry;
  }

  /** Adds the favorite and counts it on the video; null when it already is one. */
  public Item addFavorite(String user, String videoId, long at) {
    for (Item f : favorites) {
      if (f.user().equals(user) && f.target().equals(videoId)) {
        return null;
      }
    }
    Item f = new Item(newId("fav"), user, null, videoId, null, at);
    favorites.add(f);
    videos.get(videoId).favorites++;
    return f;
  }

  /** Records a like or dislike, replacing the user's earlier one on that video. */
  public void rate(String user, String videoId, String value, long at) {
    Video v = videos.get(videoId);
    ratings.removeIf(r -> {
      boolean same = r.user().equals(user) && r.target().equals(videoId);
      if (same) {
        v.likes -= r.kind().equals("like") ? 1 : 0;
        v.dislikes -= r.kind().equals("dislike") ? 1 : 0;
      }
      return same;
    });
    ratings.add(new Item(newId("r"), user, value, videoId, null, at));
    v.likes += value.equals("like") ? 1 : 0;
    v.dislikes += value.equals("dislike") ? 1 : 0;
  }

  /** The live event of a video, or null. */
  public LiveEvent liveEventOf(String videoId) {
    return liveEvents.stream().filter(e -> e.video().equals(videoId)).findFirst().orElse(null);
  }
}
