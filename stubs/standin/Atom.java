// Stand-in for the video data service's Atom writer: feeds and entries as its clients read them.
package standin;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Builds one Atom XML document: elements with escaped text and attributes, and the service's
 * entries (videos, profiles, playlists, subscriptions, events, comments, live events). The root
 * element declares every namespace the entries use.
 */
final class Atom {

  static final String API = "http://data.video.example/feeds/api";
  static final String IMG = "http://img.video.example";
  private static final String NAMESPACES = " xmlns='http://www.w3.org/2005/Atom'"
      + " xmlns:media='http://search.yahoo.com/mrss/'"
      + " xmlns:yt='http://data.video.example/schemas/2007'"
      + " xmlns:gd='http://data.video.example/schemas/g'"
      + " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
      + " xmlns:app='http://www.w3.org/2007/app'";
  private static final DateTimeFormatter RFC3339 =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  private final StringBuilder out = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
  private final Store store;
  private boolean root = true;

  Atom(Store store) {
    this.store = store;
  }

  static String date(long millis) {
    return RFC3339.format(Instant.ofEpochMilli(millis));
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }

  /** Opens an element; attributes come as name, value pairs and a null value drops its pair. */
  Atom open(String tag, String... attributes) {
    out.append('<').append(tag);
    if (root) {
      out.append(NAMESPACES);
      root = false;
    }
    for (int i = 0; i < attributes.length; i += 2) {
      if (attributes[i + 1] != null) {
        out.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1]))
            .append('"');
      }
    }
    out.append('>');
    return this;
  }

  Atom close(String tag) {
    out.append("</").append(tag).append('>');
    return this;
  }

  Atom empty(String tag, String... attributes) {
    open(tag, attributes);
    out.setLength(out.length() - 1);
    out.append("/>");
    return this;
  }

  /** An element holding text; nothing when the text is null. */
  Atom text(String tag, Object text, String... attributes) {
    if (text != null) {
      open(tag, attributes);
      out.append(escape(String.valueOf(text)));
      close(tag);
    }
    return this;
  }

  /** A link; nothing when href is null. */
  Atom link(String rel, String href) {
    return href == null ? this : empty("link", "rel", rel, "href", href);
  }

  byte[] bytes() {
    return out.toString().getBytes(StandardCharsets.UTF_8);
  }

  /** Opens a feed with its paging header and, when more entries follow, its next link. */
  Atom feed(String title, int total, int start, int perPage, String next) {
    open("feed").text("title", title).text("openSearch:totalResults", total)
        .text("openSearch:startIndex", start).text("openSearch:itemsPerPage", perPage);
    return next == null ? this : link("next", next);
  }

  /** A video entry; edit is its edit link in the feed it shows in, or null. */
  Atom video(Store.Video v, String edit) {
    String category = store.categories.stream().filter(c -> c.term().equals(v.category))
        .map(Store.Category::label).findFirst().orElse(v.category);
    String stream = "http://media.video.example/videoplayback?id=" + v.id + "&itag=";
    Store.LiveEvent live = store.liveEventOf(v.id);
    open("entry").text("id", v.id).text("published", date(v.published)).text("title", v.title)
        .text("content", v.description).empty("category", "term", v.category, "label", category)
        .link("alternate", "http://www.video.example/watch?v=" + v.id).link("edit", edit)
        .link("related", API + "/videos/" + v.id + "/related")
        .link("comments", API + "/videos/" + v.id + "/comments");
    if (live != null) {
      link("live.event", API + "/users/" + v.owner + "/live/events/" + live.id());
    }
    if (v.captions) {
      link("captionTracks", API + "/videos/" + v.id + "/captions");
    }
    open("author").text("name", v.owner).close("author")
        .open("media:group").text("media:keywords", v.tags)
        .empty("media:thumbnail", "url", IMG + "/vi/" + v.id + "/default.jpg", "yt:name", "default")
        .empty("media:thumbnail", "url", IMG + "/vi/" + v.id + "/hqdefault.jpg",
            "yt:name", "hqdefault");
    if (v.encoded) {
      empty("media:content", "url", stream + 18, "type", "video/mp4", "yt:format", "18");
      if (v.hd) {
        empty("media:content", "url", stream + 22, "type", "video/mp4", "yt:format", "22");
      }
      empty("media:content", "url", stream + 36, "type", "video/3gpp", "yt:format", "36");
    }
    text("media:rating", v.adult ? "adult" : null)
        .empty("yt:duration", "seconds", String.valueOf(v.duration)).text("yt:videoid", v.id)
        .text("yt:uploaded", date(v.published)).close("media:group")
        .empty("yt:statistics", "viewCount", String.valueOf(v.views),
            "favoriteCount", String.valueOf(v.favorites))
        .empty("yt:rating", "numLikes", String.valueOf(v.likes),
            "numDislikes", String.valueOf(v.dislikes));
    flag(v.hd, "yt:hd").flag(v.threeD, "yt:threed").flag(v.claimed, "yt:claimed");
    if (!v.monetized.isEmpty()) {
      empty("yt:monetized", "countries", v.monetized);
    }
    flag(v.movie, "yt:movie");
    if (v.captions) {
      empty("yt:captions", "default", String.valueOf(v.captionsDefault),
          "always", String.valueOf(v.captionsAlways));
    }
    empty("yt:privacy", "value", v.privacy);
    if (!v.state.equals("playable")) {
      empty("yt:state", "name", v.state);
    }
    return close("entry");
  }

  private Atom flag(boolean set, String tag) {
    return set ? empty(tag) : this;
  }

  Atom profile(Store.User u, long uploadViews, int subscribers, int uploads) {
    return open("entry").text("yt:username", u.name)
        .empty("media:thumbnail", "url", IMG + "/avatar/" + u.name + ".jpg")
        .empty("yt:statistics", "viewCount", String.valueOf(u.views),
            "totalUploadViews", String.valueOf(uploadViews),
            "subscriberCount", String.valueOf(subscribers))
        .empty("gd:feedLink", "rel", "uploads", "countHint", String.valueOf(uploads))
        .close("entry");
  }

  Atom playlist(Store.Playlist p) {
    open("entry").text("yt:playlistId", p.id).text("title", p.title).text("summary", p.summary)
        .open("author").text("name", p.owner).close("author")
        .empty("content", "src", API + "/playlists/" + p.id)
        .link("edit", API + "/users/" + p.owner + "/playlists/" + p.id)
        .text("yt:countHint", p.entries.size());
    return flag(p.isPrivate, "yt:private").close("entry");
  }

  /** A subscription; title and feed are the subscribed feed's title and URI. */
  Atom subscription(Store.Item s, String title, String feed) {
    String kind = s.kind();
    boolean user = !kind.equals("playlist") && !kind.equals("query");
    return open("entry").empty("category", "term", kind).text("title", title)
        .text("yt:username", user ? s.target() : null)
        .text("yt:playlistId", kind.equals("playlist") ? s.target() : null)
        .text("yt:queryString", kind.equals("query") ? s.target() : null)
        .empty("content", "src", feed)
        .link("edit", API + "/users/default/subscriptions/" + s.id()).close("entry");
  }

  /** An activity event: what subject did at a time, to a video or to a user. */
  Atom event(String type, String subject, long at, String video, String user) {
    return open("entry").text("updated", date(at)).empty("category", "term", type)
        .open("author").text("name", subject).close("author")
        .text("yt:videoid", video).text("yt:username", user).close("entry");
  }

  Atom comment(Store.Item c) {
    return open("entry").text("id", c.id()).text("published", date(c.at()))
        .open("author").text("name", c.user()).close("author").text("content", c.text())
        .close("entry");
  }

  Atom liveEvent(Store.LiveEvent e, String status, String edit) {
    Store.Video v = store.videos.get(e.video());
    open("entry").text("id", e.id())
        .link("self", API + "/users/" + v.owner + "/live/events/" + e.id())
        .empty("yt:when", "start", date(e.start()), "end", e.end() == 0 ? null : date(e.end()))
        .text("yt:status", status).open("content", "type", "application/atom+xml");
    return video(v, edit).close("content").close("entry");
  }
}
