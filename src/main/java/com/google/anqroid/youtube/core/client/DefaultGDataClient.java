/*
 * Builds and holds the chains of requesters that fetch GData feeds and entries, parse them into
 * model objects, cache them and send authorised writes. Each chain nests pieces inside one
 * another: an HTTP requester built from a request converter and a response converter, an async
 * wrapper, one or more timestamped caching layers and, for account data, a retrying wrapper from
 * the user authorizer. Page caches are splitting caches that also store each item of a page under
 * its own single-item request, so later single lookups can hit entries fetched in a page. Write
 * chains evict the matching cached pages so the next read refetches. init must run before any
 * request method, because every chain is built there and several builders read fields set earlier
 * in it.
 */
package com.google.anqroid.youtube.core.client;

import android.content.Context;
import android.net.Uri;

import com.google.anqroid.youtube.core.async.AsyncRequester;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.DeviceAuthorizer;
import com.google.anqroid.youtube.core.async.EvictingRequester;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.HttpRequester;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.async.StreamsRequester;
import com.google.anqroid.youtube.core.async.Timestamped;
import com.google.anqroid.youtube.core.async.TimestampedCachingRequester;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.cache.Cache;
import com.google.anqroid.youtube.core.cache.InMemoryLruCache;
import com.google.anqroid.youtube.core.cache.PersistentCache;
import com.google.anqroid.youtube.core.cache.SplittingCache;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.http.BrandingResponseConverter;
import com.google.anqroid.youtube.core.converter.http.CategoriesResponseConverter;
import com.google.anqroid.youtube.core.converter.http.CommentPageResponseConverter;
import com.google.anqroid.youtube.core.converter.http.CommentResponseConverter;
import com.google.anqroid.youtube.core.converter.http.EventPageResponseConverter;
import com.google.anqroid.youtube.core.converter.http.GDataRequestConverter;
import com.google.anqroid.youtube.core.converter.http.HttpMethod;
import com.google.anqroid.youtube.core.converter.http.LiveEventPageResponseConverter;
import com.google.anqroid.youtube.core.converter.http.LiveEventResponseConverter;
import com.google.anqroid.youtube.core.converter.http.PlaylistPageResponseConverter;
import com.google.anqroid.youtube.core.converter.http.PlaylistResponseConverter;
import com.google.anqroid.youtube.core.converter.http.SubscriptionPageResponseConverter;
import com.google.anqroid.youtube.core.converter.http.UploadDestinationResponseConverter;
import com.google.anqroid.youtube.core.converter.http.UserProfileResponseConverter;
import com.google.anqroid.youtube.core.converter.http.VideoPageResponseConverter;
import com.google.anqroid.youtube.core.converter.http.VideoResponseConverter;
import com.google.anqroid.youtube.core.model.Branding;
import com.google.anqroid.youtube.core.model.Category;
import com.google.anqroid.youtube.core.model.Comment;
import com.google.anqroid.youtube.core.model.Event;
import com.google.anqroid.youtube.core.model.LiveEvent;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.Subscription;
import com.google.anqroid.youtube.core.model.UserProfile;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.model.VideoStreams;
import com.google.anqroid.youtube.core.utils.Clock;
import com.google.anqroid.youtube.core.utils.ContainsPathSegment;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Predicate;
import com.google.anqroid.youtube.core.utils.UriRewriter;
import com.google.anqroid.youtube.core.utils.Util;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpClient;

/**
 * Implements the client interface by handing each call to one prebuilt requester. Several caches
 * are shared by more than one chain, so a change to a cache or its splitter affects every chain
 * listed against it.
 */
public class DefaultGDataClient extends BaseClient implements GDataClient {
  /**
   * Kept for init, which passes it to both stream requesters to decide whether 720p streams may be
   * offered.
   */
  private final boolean screenMayPlay720P;

  protected final Context context;
  protected final UriRewriter uriRewriter;
  protected Requester<GDataRequest, Video> videoRequester;
  protected Requester<GDataRequest, Page<Video>> videosRequester;
  private Requester<GDataRequest, Page<Video>> videosSearchRequester;
  /**
   * Built on top of videoRequester, so stream lookups reuse the four-hour video cache.
   */
  protected StreamsRequester streamsRequester;
  private Requester<GDataRequest, VideoStreams> myStreamsRequester;
  protected Requester<GDataRequest, UserProfile> userProfileRequester;
  protected Requester<GDataRequest, Page<Comment>> commentsRequester;
  protected Requester<GDataRequest, List<Category>> categoriesRequester;
  protected Requester<GDataRequest, Page<Event>> eventsRequester;
  private Requester<GDataRequest, Branding> brandingRequester;

  private Requester<GDataRequest, Video> myVideoRequester;
  protected Requester<GDataRequest, UserProfile> myProfileRequester;
  protected Requester<GDataRequest, Page<Video>> myVideosRequester;
  protected Requester<GDataRequest, Page<Video>> myUploadsRequester;
  protected Requester<GDataRequest, Page<Subscription>> mySubscriptionsRequester;
  /**
   * Authorised POST chain with no caching or eviction; the subscribe, add-to-playlist and async
   * POST chains wrap it.
   */
  private Requester<GDataRequest, Void> retryingPostRequester;
  /**
   * The same POST chain run through the executor; the rating requester wraps this one instead of
   * adding its own async layer.
   */
  protected Requester<GDataRequest, Void> asyncRetryingPostRequester;
  protected Requester<GDataRequest, Void> subscribeRequester;
  protected Requester<GDataRequest, Void> unsubscribeRequester;
  protected Requester<GDataRequest, Video> addToFavoritesRequester;
  protected Requester<GDataRequest, Comment> addCommentRequester;
  protected Requester<GDataRequest, Void> rateRequester;
  protected Requester<GDataRequest, Void> removeFromFavoritesRequester;
  protected Requester<GDataRequest, Page<Playlist>> myPlaylistPageRequester;
  private Requester<GDataRequest, Playlist> mySinglePlaylistRequester;
  protected Requester<GDataRequest, Playlist> createPlaylistRequester;
  protected Requester<GDataRequest, Void> deletePlaylistRequester;
  protected Requester<GDataRequest, Void> deleteUploadRequester;
  protected Requester<GDataRequest, Void> addToPlaylistRequester;
  protected Requester<GDataRequest, Void> removeFromPlaylistRequester;
  protected Requester<GDataRequest, Uri> uploadDestinationRequester;
  protected Requester<GDataRequest, Video> editMetadataRequester;
  private Requester<GDataRequest, Void> retryingDeleteRequester;
  private Requester<GDataRequest, LiveEvent> liveEventRequester;
  protected Requester<GDataRequest, Page<LiveEvent>> liveEventsRequester;

  private VideoResponseConverter videoResponseConverter;
  private PlaylistPageResponseConverter playlistPageResponseConverter;
  private PlaylistResponseConverter singlePlaylistResponseConverter;
  private PlaylistResponseConverter entryPlaylistResponseConverter;
  private Requester<GDataRequest, Playlist> singlePlaylistRequester;
  private Requester<GDataRequest, Page<Playlist>> playlistPageHttpRequester;
  protected Requester<GDataRequest, Page<Playlist>> playlistPageRequester;
  /**
   * Per-video cache of 500 entries. It is shared by the plain and personal video chains, the
   * stream chain, the rating evicter and the video and live event splitters.
   */
  private Cache<GDataRequest, Timestamped<Video>> videoCache;
  /**
   * Page cache of 50 entries. It sits behind both video splitting caches and is the one that
   * favorites, playlist, upload and edit writes evict from.
   */
  private Cache<GDataRequest, Timestamped<Page<Video>>> inMemoryVideoPageCache;
  /**
   * Splits plain pages into videoCache under public single-video requests.
   */
  private Cache<GDataRequest, Timestamped<Page<Video>>> splittingVideoCache;
  /**
   * Same page cache as splittingVideoCache, but splits into videoCache under requests that carry
   * the page request's user auth.
   */
  private Cache<GDataRequest, Timestamped<Page<Video>>> splittingMyVideoCache;
  private Cache<GDataRequest, Timestamped<Page<Subscription>>> subscriptionsCache;
  private GDataRequestConverter gdataRequestPutConverter;
  private GDataRequestConverter gdataRequestPostConverter;
  private GDataRequestConverter gdataRequestDeleteConverter;
  /**
   * Matches requests whose path has an "uploads" segment; used by evictMyUploads.
   */
  private ContainsPathSegment myUploadsEvictionPredicate;
  protected GDataRequestConverter gdataRequestGetConverter;
  private Cache<GDataRequest, Timestamped<Page<Playlist>>> inMemoryPlaylistPageCache;
  private Cache<GDataRequest, Timestamped<Playlist>> playlistCache;
  private Cache<GDataRequest, Timestamped<Page<Playlist>>> splittingPlaylistPageCache;
  private Cache<GDataRequest, Timestamped<Page<Playlist>>> splittingMyPlaylistPageCache;
  protected Requester<GDataRequest, com.google.anqroid.youtube.core.model.Page<Video>> videoPageHttpRequester;
  private Cache<GDataRequest, Timestamped<com.google.anqroid.youtube.core.model.Page<Comment>>> commentsCache;
  /**
   * Splitting cache of live events that also writes each event's video into videoCache; used as
   * the per-event cache and as the item cache of the live events page cache.
   */
  private Cache<GDataRequest, Timestamped<LiveEvent>> splittingToVideoLiveEventCache;
  private Cache<GDataRequest, Timestamped<LiveEvent>> inMemoryLiveEventCache;

  /**
   * The context is used in the super call before the null check runs, so a null context fails
   * there with a plain NullPointerException instead of the check's message.
   */
  public DefaultGDataClient(Context context, Executor executor, HttpClient client, Clock clock,
      XmlParser xmlParser, boolean screenMayPlay720P) {
    // The cache directory's absolute path goes to the base class, and init later shrinks ".cache"
    // files under the cachePath it holds.
    super(executor, client, xmlParser, context.getCacheDir().getAbsolutePath(), clock);
    this.context = Preconditions.checkNotNull(context, "context can't be null");
    // One rewriter, built on the app's content resolver, is shared by all four request converters
    // made in init.
    this.uriRewriter = new UriRewriter(context.getContentResolver());
    this.screenMayPlay720P = screenMayPlay720P;
  }

  /**
   * Builds every requester and cache. The order of steps matters: a builder that reads a field
   * returns a broken chain if that field is still null. For example, createVideoRequester needs
   * videoCache and videoResponseConverter, createStreamsRequester needs videoRequester, and the
   * live event builders need splittingToVideoLiveEventCache. Both authorizers must be non-null.
   * Calling a request method before init throws a NullPointerException, because the requester
   * fields are null until this runs.
   */
  public void init(DeviceAuthorizer deviceAuthorizer, UserAuthorizer userAuthorizer,
      AtomicReference<String> countryRestriction, String overrideClientId) {
    Preconditions.checkNotNull(deviceAuthorizer);
    Preconditions.checkNotNull(userAuthorizer);
    // Read once here and passed to the video and video page converters; the live event converters
    // query the screen size again on their own.
    boolean isTablet = Util.isLargeScreen(context);
    Util.getSystemCountryCode(context);

    // Keep the on-disk cache below 20 MB.
    triggerCacheShrinking(cachePath, ".cache", 20971520L);

    // GET is the only converter built without a content type; PUT, POST and DELETE all send
    // "application/atom+xml" bodies.
    gdataRequestGetConverter = new GDataRequestConverter(HttpMethod.GET, deviceAuthorizer,
        uriRewriter);
    gdataRequestPutConverter = new GDataRequestConverter(HttpMethod.PUT,
        "application/atom+xml", deviceAuthorizer, uriRewriter);
    gdataRequestPostConverter = new GDataRequestConverter(HttpMethod.POST,
        "application/atom+xml", deviceAuthorizer, uriRewriter);
    gdataRequestDeleteConverter = new GDataRequestConverter(HttpMethod.DELETE,
        "application/atom+xml", deviceAuthorizer, uriRewriter);

    // Must be created before createVideoRequester and before any splitting cache that writes
    // single videos into it.
    videoCache = newInMemoryCache(500);
    videoResponseConverter = new VideoResponseConverter(xmlParser, isTablet);
    videoRequester = createVideoRequester();
    // Both splitting caches below wrap this same 50-entry page cache and differ only in how they
    // key the split-out videos.
    inMemoryVideoPageCache = newInMemoryCache(50);
    splittingVideoCache = new SplittingCache<>(
        inMemoryVideoPageCache, videoCache, new VideoPageSplitter());
    splittingMyVideoCache = new SplittingCache<>(
        inMemoryVideoPageCache, videoCache, new MyVideoPageSplitter());
    // One shared HTTP requester for video pages. The plain, search, personal and uploads chains
    // each add their own async and caching layers around it.
    videoPageHttpRequester = newHttpRequester(gdataRequestGetConverter,
        new VideoPageResponseConverter(xmlParser, isTablet));

    // These caches must exist before the subscription, comment and playlist builders and the
    // evicters that target them.
    subscriptionsCache = newInMemoryCache(20);
    commentsCache = newInMemoryCache(50);
    playlistCache = newInMemoryCache(100);
    inMemoryPlaylistPageCache = newInMemoryCache(50);
    splittingPlaylistPageCache = new SplittingCache<>(
        inMemoryPlaylistPageCache, playlistCache, new PlaylistPageSplitter());
    splittingMyPlaylistPageCache = new SplittingCache<>(
        inMemoryPlaylistPageCache, playlistCache, new MyPlaylistPageSplitter());
    playlistPageResponseConverter = new PlaylistPageResponseConverter(xmlParser);
    singlePlaylistResponseConverter = PlaylistResponseConverter
        .createSinglePlaylistResponseConverter(xmlParser);
    playlistPageHttpRequester = newHttpRequester(gdataRequestGetConverter,
        playlistPageResponseConverter);
    // Needs playlistPageHttpRequester and splittingPlaylistPageCache from the steps just above.
    playlistPageRequester = createPlaylistPageRequester();
    myPlaylistPageRequester = createMyPlaylistPageRequester(userAuthorizer);
    singlePlaylistRequester = createSinglePlaylistRequester();
    // The same cached chain as singlePlaylistRequester, wrapped so the user authorizer can retry
    // it; both share playlistCache.
    mySinglePlaylistRequester = userAuthorizer.createRetryingRequester(singlePlaylistRequester);

    videosRequester = createVideosRequester();
    videosSearchRequester = createVideosSearchRequester();
    // Must follow createVideoRequester, since it wraps the videoRequester field as it stands at
    // this point.
    streamsRequester = createStreamsRequester(screenMayPlay720P, Util.isLowEndDevice(context));
    myStreamsRequester = createMyStreamsRequester(userAuthorizer, screenMayPlay720P,
        Util.isLowEndDevice(context));
    userProfileRequester = createUserProfileRequester();
    commentsRequester = createCommentsRequester();
    categoriesRequester = createCategoriesRequester();
    eventsRequester = createEventsRequester();
    brandingRequester = createBrandingRequester();

    myVideoRequester = createMyVideoRequester(userAuthorizer);
    // Reuses the public profile chain and its 100-entry cache, only adding the authorizer's retry
    // wrapper.
    myProfileRequester = userAuthorizer.createRetryingRequester(userProfileRequester);
    myVideosRequester = createMyVideosRequester(userAuthorizer);
    myUploadsRequester = createMyUploadsRequester(userAuthorizer);
    myUploadsEvictionPredicate = new ContainsPathSegment("uploads");
    mySubscriptionsRequester = createSubscriptionsRequester(userAuthorizer);
    // Must be set before createRateRequester, createSubscribeRequester and
    // createAddToPlaylistRequester, which wrap it directly or through asyncRetryingPostRequester.
    retryingPostRequester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestPostConverter));
    asyncRetryingPostRequester = AsyncRequester.create(executor, retryingPostRequester);
    rateRequester = createRateRequester();

    // Must precede the unsubscribe, remove-from-playlist, delete-playlist, remove-from-favorites
    // and delete-upload builders, which all wrap it.
    retryingDeleteRequester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestDeleteConverter));
    subscribeRequester = createSubscribeRequester();
    unsubscribeRequester = createUnsubscribeRequester();

    // The entry converter is set only here, so createCreatePlaylistRequester must come after this
    // line.
    entryPlaylistResponseConverter = PlaylistResponseConverter
        .createEntryPlaylistResponseConverter(xmlParser);
    addToPlaylistRequester = createAddToPlaylistRequester();
    removeFromPlaylistRequester = createRemoveFromPlaylistRequester();
    createPlaylistRequester = createCreatePlaylistRequester(userAuthorizer);
    deletePlaylistRequester = createDeletePlaylistRequester();
    addToFavoritesRequester = createAddToFavoritesRequester(userAuthorizer);
    addCommentRequester = createAddCommentRequester(userAuthorizer);
    removeFromFavoritesRequester = createRemoveFromFavoritesRequester();
    uploadDestinationRequester = createUploadDestinationRequester(userAuthorizer);
    deleteUploadRequester = createDeleteUploadRequester();
    editMetadataRequester = createEditMetadataRequester(userAuthorizer);

    // The live event caches are built last, just before the two live event chains that read them;
    // the item cache writes into the videoCache created at the start.
    inMemoryLiveEventCache = newInMemoryCache(300);
    splittingToVideoLiveEventCache = new SplittingCache<>(
        inMemoryLiveEventCache, videoCache, new LiveEventToVideoSplitter());
    liveEventRequester = createLiveEventRequester();
    liveEventsRequester = createLiveEventsRequester();
  }

  /**
   * Exposes the search chain. It shares splittingVideoCache with the standard feed chain but uses
   * a 1800000 ms (30 minute) limit instead of 7200000 ms (two hours).
   */
  public Requester<GDataRequest, Page<Video>> getSearchRequester() {
    return videosSearchRequester;
  }

  /**
   * Chain: HTTP GET with the video converter, then the async wrapper, then videoCache outermost.
   */
  private Requester<GDataRequest, Video> createVideoRequester() {
    HttpRequester<GDataRequest, Video> networkRequester = newHttpRequester(gdataRequestGetConverter,
        videoResponseConverter);
    AsyncRequester<GDataRequest, Video> asyncRequester = newAsyncRequester(networkRequester);
    // 14400000 ms is four hours, the longest limit of the video chains.
    return newCachingRequester(
        videoCache, asyncRequester, 14400000L);
  }

  /**
   * Serves both standard feeds and playlist video pages, with a limit of 7200000 ms (two hours);
   * each page fetched also fills videoCache through the splitter.
   */
  private Requester<GDataRequest, Page<Video>> createVideosRequester() {
    AsyncRequester<GDataRequest, Page<Video>> asyncRequester = newAsyncRequester(videoPageHttpRequester);
    return newCachingRequester(
        splittingVideoCache, asyncRequester, 7200000L);
  }

  /**
   * Same pieces as createVideosRequester; only the shorter 1800000 ms (30 minute) limit differs.
   */
  private Requester<GDataRequest, Page<Video>> createVideosSearchRequester() {
    AsyncRequester<GDataRequest, Page<Video>> asyncRequester = newAsyncRequester(videoPageHttpRequester);
    return newCachingRequester(
        splittingVideoCache, asyncRequester, 1800000L);
  }

  /**
   * The parameters shadow the fields of the same name; init passes the field and a fresh low-end
   * check.
   */
  private StreamsRequester createStreamsRequester(boolean screenMayPlay720P,
      boolean isLowEndDevice) {
    return new StreamsRequester(context, this.videoRequester,
        screenMayPlay720P, isLowEndDevice);
  }

  /**
   * Its own HTTP requester but the shared videoCache, with a limit of 30 minutes rather than four
   * hours. The retry wrapper is outermost, so each retry goes back through the cache.
   */
  private Requester<GDataRequest, Video> createMyVideoRequester(UserAuthorizer userAuthorizer) {
    HttpRequester<GDataRequest, Video> networkRequester = newHttpRequester(gdataRequestGetConverter,
        videoResponseConverter);
    AsyncRequester<GDataRequest, Video> asyncRequester = newAsyncRequester(networkRequester);
    Requester<GDataRequest, Video> memoryRequester = newCachingRequester(videoCache,
        asyncRequester, 1800000L);
    return userAuthorizer.createRetryingRequester(memoryRequester);
  }

  /**
   * Like createStreamsRequester but with its own video chain and an authorizer retry around the
   * StreamsRequester itself.
   */
  private Requester<GDataRequest, VideoStreams> createMyStreamsRequester(
      UserAuthorizer userAuthorizer, boolean screenMayPlay720P, boolean isLowEndDevice) {
    HttpRequester<GDataRequest, Video> networkRequester = newHttpRequester(gdataRequestGetConverter,
        videoResponseConverter);
    AsyncRequester<GDataRequest, Video> asyncRequester = newAsyncRequester(networkRequester);
    // Shares videoCache with the other video chains but passes 0 as the limit, against 14400000
    // for the plain video chain.
    Requester<GDataRequest, Video> cachingWriteOnlyRequester = newCachingRequester(videoCache,
        asyncRequester, 0L);
    return userAuthorizer
        .createRetryingRequester(new StreamsRequester(context, cachingWriteOnlyRequester,
            screenMayPlay720P, isLowEndDevice));
  }

  /**
   * Reads through splittingVideoCache, so the video pages it fetches are split under public
   * single-video keys even though the request is authorised; init uses it for playlist videos,
   * favorites and subscription updates.
   */
  private Requester<GDataRequest, Page<Video>> createMyVideosRequester(
      UserAuthorizer userAuthorizer) {
    AsyncRequester<GDataRequest, Page<Video>> asyncRequester = newAsyncRequester(videoPageHttpRequester);
    Requester<GDataRequest, Page<Video>> memoryRequester = newCachingRequester(
        splittingVideoCache, asyncRequester, 1800000L);
    return userAuthorizer.createRetryingRequester(memoryRequester);
  }

  /**
   * The only chain using splittingMyVideoCache, so uploaded videos are cached under user-keyed
   * requests; its 300000 ms (five minute) limit is the shortest of the video page chains.
   */
  private Requester<GDataRequest, Page<Video>> createMyUploadsRequester(
      UserAuthorizer userAuthorizer) {
    AsyncRequester<GDataRequest, Page<Video>> asyncRequester = newAsyncRequester(videoPageHttpRequester);
    Requester<GDataRequest, Page<Video>> memoryRequester = newCachingRequester(
        splittingMyVideoCache, asyncRequester, 300000L);
    return userAuthorizer.createRetryingRequester(memoryRequester);
  }

  /**
   * Comment pages are cached in commentsCache, which the add-comment evicter also targets.
   */
  private Requester<GDataRequest, Page<Comment>> createCommentsRequester() {
    CommentPageResponseConverter responseConverter = new CommentPageResponseConverter(xmlParser);
    HttpRequester<GDataRequest, Page<Comment>> networkRequester = newHttpRequester(
        gdataRequestGetConverter, responseConverter);
    AsyncRequester<GDataRequest, Page<Comment>> asyncRequester = newAsyncRequester(networkRequester);
    return newCachingRequester(commentsCache,
        asyncRequester, 7200000L);
  }

  /**
   * Two cache layers: a persistent cache directly around HTTP with an 86400000 ms (24 hour) limit
   * inside the async wrapper, and a 20-entry memory cache with a two-hour limit outside it.
   */
  private Requester<GDataRequest, Branding> createBrandingRequester() {
    BrandingResponseConverter responseConverter = new BrandingResponseConverter(xmlParser);
    Requester<GDataRequest, Branding> networkRequester = newHttpRequester(gdataRequestGetConverter,
        responseConverter);
    PersistentCache<GDataRequest, Timestamped<Branding>> persistenceCache = newPersistentCache();
    Requester<GDataRequest, Branding> persistenceRequester = newCachingRequester(persistenceCache,
        networkRequester, 86400000L);
    AsyncRequester<GDataRequest, Branding> asyncRequester = newAsyncRequester(persistenceRequester);
    InMemoryLruCache<GDataRequest, Timestamped<Branding>> memoryCache = newInMemoryCache(20);
    return newCachingRequester(memoryCache,
        asyncRequester, 7200000L);
  }

  /**
   * The 100-entry profile cache is private to this chain and the retrying personal profile chain
   * made from it.
   */
  private Requester<GDataRequest, UserProfile> createUserProfileRequester() {
    UserProfileResponseConverter responseConverter = new UserProfileResponseConverter(xmlParser);
    HttpRequester<GDataRequest, UserProfile> networkRequester = newHttpRequester(
        gdataRequestGetConverter, responseConverter);
    AsyncRequester<GDataRequest, UserProfile> asyncRequester = newAsyncRequester(networkRequester);
    Cache<GDataRequest, Timestamped<UserProfile>> memoryCache = newInMemoryCache(100);
    return newCachingRequester(memoryCache,
        asyncRequester, 1800000L);
  }

  /**
   * playlistCache is also filled by both playlist splitters, so a single playlist lookup can be
   * answered from a page fetched earlier.
   */
  private Requester<GDataRequest, Playlist> createSinglePlaylistRequester() {
    HttpRequester<GDataRequest, Playlist> networkRequester = newHttpRequester(gdataRequestGetConverter,
        singlePlaylistResponseConverter);
    AsyncRequester<GDataRequest, Playlist> asyncRequester = newAsyncRequester(networkRequester);
    return newCachingRequester(
        playlistCache, asyncRequester, 1800000L);
  }

  /**
   * Plain playlist pages; the page splitter stores each playlist under its public playlist
   * request.
   */
  private Requester<GDataRequest, Page<Playlist>> createPlaylistPageRequester() {
    AsyncRequester<GDataRequest, Page<Playlist>> asyncRequester = newAsyncRequester(playlistPageHttpRequester);
    return newCachingRequester(
        splittingPlaylistPageCache, asyncRequester, 1800000L);
  }

  /**
   * Same shared page and playlist caches as the plain chain, but split under user-keyed requests,
   * with the retry wrapper outermost.
   */
  private Requester<GDataRequest, Page<Playlist>> createMyPlaylistPageRequester(
      UserAuthorizer userAuthorizer) {
    AsyncRequester<GDataRequest, Page<Playlist>> asyncRequester = newAsyncRequester(playlistPageHttpRequester);
    Requester<GDataRequest, Page<Playlist>> memoryRequester = newCachingRequester(
        splittingMyPlaylistPageCache, asyncRequester, 1800000L);
    return userAuthorizer.createRetryingRequester(memoryRequester);
  }

  /**
   * The order here differs from the other personal chains: the retry sits inside the async wrapper
   * and the 20-entry subscriptionsCache sits outside, so cache hits never reach the authorizer.
   */
  private Requester<GDataRequest, Page<Subscription>> createSubscriptionsRequester(
      UserAuthorizer userAuthorizer) {
    SubscriptionPageResponseConverter responseConverter = new SubscriptionPageResponseConverter(
        xmlParser);
    HttpRequester<GDataRequest, Page<Subscription>> networkRequester = newHttpRequester(
        gdataRequestGetConverter, responseConverter);
    // Wraps the raw HTTP requester, so a retry resends the request over the network and not
    // through the cache.
    Requester<GDataRequest, Page<Subscription>> retryingRequester = userAuthorizer.createRetryingRequester(networkRequester);
    AsyncRequester<GDataRequest, Page<Subscription>> asyncRequester = newAsyncRequester(retryingRequester);
    return newCachingRequester(
        subscriptionsCache, asyncRequester, 1800000L);
  }

  /**
   * Persistent layer limit is 604800000 ms (seven days). The memory layer holds a single entry for
   * two hours, so only one categories request is kept in memory at a time.
   */
  private Requester<GDataRequest, List<Category>> createCategoriesRequester() {
    CategoriesResponseConverter responseConverter = new CategoriesResponseConverter(xmlParser);
    HttpRequester<GDataRequest, List<Category>> networkRequester = newHttpRequester(
    		gdataRequestGetConverter, responseConverter);
    Cache<GDataRequest, Timestamped<List<Category>>> persistenceCache = newPersistentCache();
    Requester<GDataRequest, List<Category>> persistenceRequester = newCachingRequester(
        persistenceCache, networkRequester, 604800000L);
    AsyncRequester<GDataRequest, List<Category>> asyncRequester = newAsyncRequester(persistenceRequester);
    // Capacity 1: a second, different categories request replaces the first in memory.
    Cache<GDataRequest, Timestamped<List<Category>>> memoryCache = newInMemoryCache(1);
    return newCachingRequester(
        memoryCache, asyncRequester, 7200000L);
  }

  /**
   * Events have no single-item cache and no splitter; pages are kept whole in a 20-entry cache for
   * two hours.
   */
  private Requester<GDataRequest, Page<Event>> createEventsRequester() {
    EventPageResponseConverter responseConverter = new EventPageResponseConverter(xmlParser);
    HttpRequester<GDataRequest, Page<Event>> networkRequester = newHttpRequester(
    		gdataRequestGetConverter, responseConverter);
    AsyncRequester<GDataRequest, Page<Event>> asyncRequester = newAsyncRequester(networkRequester);
    Cache<GDataRequest, Timestamped<Page<Event>>> memoryCache = newInMemoryCache(20);
    return newCachingRequester(
        memoryCache, asyncRequester, 7200000L);
  }

  /**
   * POSTs through the authorised chain and evicts subscriptionsCache entries whose path contains a
   * "subscriptions" segment, so the next subscriptions read refetches.
   */
  private Requester<GDataRequest, Void> createSubscribeRequester() {
    Predicate<GDataRequest> predicate = new ContainsPathSegment("subscriptions");
    EvictingRequester<GDataRequest, Void, GDataRequest> memoryEvicter = newEvicter(predicate,
        subscriptionsCache, retryingPostRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * Mirror of subscribe, using the authorised DELETE chain and the same "subscriptions" predicate.
   */
  private Requester<GDataRequest, Void> createUnsubscribeRequester() {
    Predicate<GDataRequest> predicate = new ContainsPathSegment("subscriptions");
    EvictingRequester<GDataRequest, Void, GDataRequest> memoryEvicter = newEvicter(predicate,
        subscriptionsCache, retryingDeleteRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * Posts the video entry and parses the response as a Video, then evicts video pages with a
   * "favorites" segment; single entries in videoCache are left as they are.
   */
  private Requester<GDataRequest, Video> createAddToFavoritesRequester(
      UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Video> networkRequester = userAuthorizer
        .createRetryingRequester(newHttpRequester(gdataRequestPostConverter,
            videoResponseConverter));
    Predicate<GDataRequest> predicate = new ContainsPathSegment("favorites");
    EvictingRequester<GDataRequest, Video, GDataRequest> memoryEvicter = newEvicter(predicate,
        inMemoryVideoPageCache, networkRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * Uses the URI path evicter on commentsCache instead of a fixed segment predicate, so only
   * comment pages tied to the posted request's path are targeted.
   */
  private Requester<GDataRequest, Comment> createAddCommentRequester(UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Comment> networkRequester = userAuthorizer
        .createRetryingRequester(newHttpRequester(gdataRequestPostConverter,
            new CommentResponseConverter(xmlParser)));
    // The evicter is built directly rather than through newEvicter because it takes no predicate.
    EvictingRequester<GDataRequest, Comment, GDataRequest> memoryEvicter =
        new EvictingRequester.GDataRequestUriPathEvicter<>(commentsCache, networkRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * Evicts single videos, not pages. After a rating is posted, every videoCache entry whose
   * request URI gives the same video id as the rated request is dropped, so that video's rating is
   * refetched.
   */
  private Requester<GDataRequest, Void> createRateRequester() {
    // Unlike the other evicters, this one sits outside the async layer, because it wraps
    // asyncRetryingPostRequester, which already runs on the executor.
    return new EvictingRequester<GDataRequest, Void, GDataRequest>(videoCache,
        asyncRetryingPostRequester) {
      @Override
      protected Predicate<GDataRequest> getFilter(GDataRequest request, Void response) {
        // Taken once from the rated request and captured by the predicate below, so each cached
        // key is compared against this id.
        final String videoId = Util.videoIdFromRequestUri(request.uri);
        return new Predicate<GDataRequest>() {
          @Override
          public boolean apply(GDataRequest input) {
            // For example, two requests with different URIs for the same video both match and are
            // both evicted.
            return videoId.equals(Util.videoIdFromRequestUri(input.uri));
          }
        };
      }
    };
  }

  /**
   * Adding to a playlist evicts by URI path from the video page cache.
   */
  private Requester<GDataRequest, Void> createAddToPlaylistRequester() {
    EvictingRequester.GDataRequestUriPathEvicter<Void> memoryEvicter =
        new EvictingRequester.GDataRequestUriPathEvicter<>(inMemoryVideoPageCache,
            retryingPostRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * Removal uses the prefix evicter instead, because the DELETE request goes to a URI under the
   * playlist rather than to the playlist URI itself.
   */
  private Requester<GDataRequest, Void> createRemoveFromPlaylistRequester() {
    EvictingRequester.GDataRequestUriPrefixEvicter<Void> memoryEvicter =
        new EvictingRequester.GDataRequestUriPrefixEvicter<>(inMemoryVideoPageCache,
            retryingDeleteRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * A new playlist is parsed with the entry converter, then cached playlist pages with a
   * "playlists" segment are evicted; playlistCache keeps its single entries.
   */
  private Requester<GDataRequest, Playlist> createCreatePlaylistRequester(
      UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Playlist> networkRequester = userAuthorizer
        .createRetryingRequester(newHttpRequester(gdataRequestPostConverter,
            entryPlaylistResponseConverter));
    Predicate<GDataRequest> predicate = new ContainsPathSegment("playlists");
    EvictingRequester<GDataRequest, Playlist, GDataRequest> memoryEvicter = newEvicter(predicate,
        inMemoryPlaylistPageCache, networkRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * Same "playlists" predicate and page cache as playlist creation, sent through the DELETE chain.
   */
  private Requester<GDataRequest, Void> createDeletePlaylistRequester() {
    Predicate<GDataRequest> predicate = new ContainsPathSegment("playlists");
    EvictingRequester<GDataRequest, Void, GDataRequest> memoryEvicter = newEvicter(predicate,
        inMemoryPlaylistPageCache, retryingDeleteRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * Same "favorites" predicate as createAddToFavoritesRequester, sent through the DELETE chain
   * with no response body.
   */
  private Requester<GDataRequest, Void> createRemoveFromFavoritesRequester() {
    Predicate<GDataRequest> predicate = new ContainsPathSegment("favorites");
    EvictingRequester<GDataRequest, Void, GDataRequest> memoryEvicter = newEvicter(predicate,
        inMemoryVideoPageCache, retryingDeleteRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * The POST response becomes an upload URI; there is no cache or evicter, so every call goes to
   * the network through the authorizer retry.
   */
  private Requester<GDataRequest, Uri> createUploadDestinationRequester(UserAuthorizer userAuthorizer) {
    HttpRequester<GDataRequest, Uri> networkRequester = newHttpRequester(gdataRequestPostConverter,
        new UploadDestinationResponseConverter());
    Requester<GDataRequest, Uri> retryingRequester = userAuthorizer.createRetryingRequester(networkRequester);
    return newAsyncRequester(retryingRequester);
  }

  /**
   * Deleting an upload evicts video pages with an "uploads" segment, the same set that
   * evictMyUploads targets.
   */
  private Requester<GDataRequest, Void> createDeleteUploadRequester() {
    Predicate<GDataRequest> predicate = new ContainsPathSegment("uploads");
    EvictingRequester<GDataRequest, Void, GDataRequest> memoryEvicter = newEvicter(predicate,
        inMemoryVideoPageCache, retryingDeleteRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * The only PUT chain. The edited entry comes back as a Video, and "uploads" pages are then
   * evicted, but the old single entry in videoCache is not replaced here.
   */
  private Requester<GDataRequest, Video> createEditMetadataRequester(UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Video> networkRequester = userAuthorizer
        .createRetryingRequester(newHttpRequester(gdataRequestPutConverter,
            videoResponseConverter));
    Predicate<GDataRequest> predicate = new ContainsPathSegment("uploads");
    EvictingRequester<GDataRequest, Video, GDataRequest> memoryEvicter = newEvicter(predicate,
        inMemoryVideoPageCache, networkRequester);
    return newAsyncRequester(memoryEvicter);
  }

  /**
   * Acts only on the shared video page cache, which also serves plain and personal pages;
   * split-out videos already in videoCache stay.
   */
  @Override
  public void evictMyUploads() {
    inMemoryVideoPageCache.filter(myUploadsEvictionPredicate);
  }

  /**
   * Two-level split: each page goes into a 20-entry page cache, each event into
   * splittingToVideoLiveEventCache, and that cache also writes each event's video into videoCache.
   * The limit is 60000 ms (one minute).
   */
  private Requester<GDataRequest, Page<LiveEvent>> createLiveEventsRequester() {
    LiveEventPageResponseConverter responseConverter = new LiveEventPageResponseConverter(xmlParser,
        Util.isLargeScreen(context));
    HttpRequester<GDataRequest, Page<LiveEvent>> networkRequester = newHttpRequester(
    		gdataRequestGetConverter, responseConverter);
    AsyncRequester<GDataRequest, Page<LiveEvent>> asyncRequester = newAsyncRequester(networkRequester);
    Cache<GDataRequest, Timestamped<Page<LiveEvent>>> memoryCache = newInMemoryCache(20);
    // The item cache is itself a splitting cache, so one page fetch fills three caches.
    Cache<GDataRequest, Timestamped<Page<LiveEvent>>> splittingCache = new SplittingCache<>(
        memoryCache, splittingToVideoLiveEventCache, new LiveEventPageSplitter());
    return newCachingRequester(splittingCache,
        asyncRequester, 60000L);
  }

  /**
   * Built with TimestampedCachingRequester.create and the base clock directly, over the same live
   * event cache the page chain fills, so a single event fetched within a minute of its page can be
   * served from it.
   */
  private Requester<GDataRequest, LiveEvent> createLiveEventRequester() {
    LiveEventResponseConverter responseConverter = new LiveEventResponseConverter(xmlParser,
        Util.isLargeScreen(context));
    HttpRequester<GDataRequest, LiveEvent> networkRequester = newHttpRequester(
    		gdataRequestGetConverter, responseConverter);
    AsyncRequester<GDataRequest, LiveEvent> asyncRequester = newAsyncRequester(networkRequester);
    return TimestampedCachingRequester.create(
        splittingToVideoLiveEventCache, asyncRequester, clock, 60000L);
  }

  /**
   * Feeds the video inside each live event into videoCache, so a later plain video request for it
   * can hit.
   */
  private static class LiveEventToVideoSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<LiveEvent>, GDataRequest,
      Timestamped<Video>> {
    @Override
    public void split(GDataRequest compoundKey, Timestamped<LiveEvent> compoundValue,
        Cache<GDataRequest, Timestamped<Video>> cache) {
      // Keyed by the public single-video request and stamped with the event's time, not the time
      // of the split.
      Video video = compoundValue.element.video;
      cache.put(GDataRequests.getVideoRequest(video.id), new Timestamped<Video>(video,
          compoundValue.timestamp));
    }
  }

  /**
   * Stores each event of a page under the single-event request built from its self URI.
   */
  private static class LiveEventPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<LiveEvent>>, GDataRequest,
      Timestamped<LiveEvent>> {
    @Override
    public void split(GDataRequest compoundKey, Timestamped<Page<LiveEvent>> compoundValue,
        Cache<GDataRequest, Timestamped<LiveEvent>> cache) {
      // Each item takes the page's timestamp, so split entries age from the page fetch and never
      // look newer than the page.
      for (LiveEvent liveEvent : compoundValue.element) {
        GDataRequest singleRequest = GDataRequests.getLiveEventRequest(liveEvent.selfUri);
        cache.put(singleRequest, new Timestamped<LiveEvent>(liveEvent, compoundValue.timestamp));
      }
    }
  }

  /**
   * Queues the shrink on the shared executor and returns at once; a failure there does not reach
   * the caller of init.
   */
  private void triggerCacheShrinking(final String path, final String suffix, final long maxSize) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        Util.shrinkDirSize(path, suffix, maxSize);
      }
    });
  }

  /**
   * Authorised chain with its own video fetch; results share videoCache with the public chains.
   */
  @Override
  public void requestMyStreams(GDataRequest request, Callback<GDataRequest, VideoStreams> callback) {
    myStreamsRequester.request(request, callback);
  }

  @Override
  public void requestBranding(GDataRequest request, Callback<GDataRequest, Branding> callback) {
    brandingRequester.request(request, callback);
  }

  /**
   * This method, requestMyFavorites and requestMySubscriptionUpdates all use the same chain, cache
   * and 30-minute limit.
   */
  @Override
  public void requestMyPlaylistVideos(GDataRequest request,
      Callback<GDataRequest, Page<Video>> callback) {
    myVideosRequester.request(request, callback);
  }

  @Override
  public void requestMyProfile(GDataRequest request,
      Callback<GDataRequest, UserProfile> callback) {
    myProfileRequester.request(request, callback);
  }

  @Override
  public void requestMyVideo(GDataRequest request, Callback<GDataRequest, Video> callback) {
    myVideoRequester.request(request, callback);
  }

  /**
   * Unauthorised lookup; requestMyPlaylist uses the same cache wrapped in the authorizer retry.
   */
  @Override
  public void requestPlaylist(GDataRequest request, Callback<GDataRequest, Playlist> callback) {
    singlePlaylistRequester.request(request, callback);
  }

  @Override
  public void requestMyPlaylist(GDataRequest request, Callback<GDataRequest, Playlist> callback) {
    mySinglePlaylistRequester.request(request, callback);
  }

  /**
   * Same chain and two-hour limit as requestStandardFeed.
   */
  @Override
  public void requestPlaylistVideos(GDataRequest request,
      Callback<GDataRequest, Page<Video>> callback) {
    videosRequester.request(request, callback);
  }

  @Override
  public void requestStreams(GDataRequest request,
      Callback<GDataRequest, VideoStreams> callback) {
    streamsRequester.request(request, callback);
  }

  @Override
  public void requestVideo(GDataRequest request, Callback<GDataRequest, Video> callback) {
    videoRequester.request(request, callback);
  }

  @Override
  public void requestMyUploads(GDataRequest request,
      Callback<GDataRequest, Page<Video>> callback) {
    myUploadsRequester.request(request, callback);
  }

  @Override
  public void requestMyFavorites(GDataRequest request,
      Callback<GDataRequest, Page<Video>> callback) {
    myVideosRequester.request(request, callback);
  }

  @Override
  public void requestMyPlaylists(GDataRequest request,
      Callback<GDataRequest, Page<Playlist>> callback) {
    myPlaylistPageRequester.request(request, callback);
  }

  @Override
  public void requestMySubscriptionUpdates(GDataRequest request,
      Callback<GDataRequest, Page<Video>> callback) {
    myVideosRequester.request(request, callback);
  }

  @Override
  public void requestStandardFeed(GDataRequest request,
      Callback<GDataRequest, Page<Video>> callback) {
    videosRequester.request(request, callback);
  }

  @Override
  public void requestCategories(GDataRequest request,
      Callback<GDataRequest, List<Category>> callback) {
    categoriesRequester.request(request, callback);
  }

  @Override
  public void requestLiveEvents(GDataRequest request,
      Callback<GDataRequest, Page<LiveEvent>> callback) {
    liveEventsRequester.request(request, callback);
  }

  @Override
  public void requestLiveEvent(GDataRequest request,
      Callback<GDataRequest, LiveEvent> callback) {
    liveEventRequester.request(request, callback);
  }

  @Override
  public void requestUploadDestination(GDataRequest request,
      Callback<GDataRequest, Uri> callback) {
    uploadDestinationRequester.request(request, callback);
  }

  @Override
  public void requestUserProfile(GDataRequest request,
      Callback<GDataRequest, UserProfile> callback) {
    userProfileRequester.request(request, callback);
  }

  @Override
  public void editMetadata(GDataRequest request, Callback<GDataRequest, Video> callback) {
    editMetadataRequester.request(request, callback);
  }

  /**
   * Keys each video by its public single-video request, the same key videoRequester reads.
   */
  private static class VideoPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<Video>>, GDataRequest, Timestamped<Video>> {
    @Override
    public void split(GDataRequest compoundKey, Timestamped<Page<Video>> compoundValue,
        Cache<GDataRequest, Timestamped<Video>> cache) {
      for (Video video : compoundValue.element) {
        GDataRequest singleRequest = GDataRequests.getVideoRequest(video.id);
        // The page's timestamp is reused for each video, so videos age from the page fetch and not
        // from the time of the split.
        cache.put(singleRequest, new Timestamped<Video>(video, compoundValue.timestamp));
      }
    }
  }

  /**
   * Uses the page request's user auth for each key, so these entries match personal single-video
   * requests made with that same auth.
   */
  private static class MyVideoPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<Video>>, GDataRequest, Timestamped<Video>> {
    @Override
    public void split(GDataRequest compoundKey, Timestamped<Page<Video>> compoundValue,
        Cache<GDataRequest, Timestamped<Video>> cache) {
      for (Video video : compoundValue.element) {
        GDataRequest singleRequest =
            GDataRequests.getMyVideoRequest(video.id, compoundKey.userAuth);
        cache.put(singleRequest, new Timestamped<Video>(video, compoundValue.timestamp));
      }
    }
  }

  /**
   * Keys each playlist by its content URI as a plain single playlist request.
   */
  private static class PlaylistPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<Playlist>>, GDataRequest, Timestamped<Playlist>> {
    @Override
    public void split(GDataRequest compoundKey, Timestamped<Page<Playlist>> compoundValue,
        Cache<GDataRequest, Timestamped<Playlist>> cache) {
      for (Playlist playlist : compoundValue.element) {
        GDataRequest singleRequest = GDataRequests.getPlaylistRequest(playlist.contentUri);
        cache.put(singleRequest, new Timestamped<Playlist>(playlist, compoundValue.timestamp));
      }
    }
  }

  /**
   * Same as PlaylistPageSplitter, except the key carries the page request's user auth, so it is
   * found by personal single playlist lookups with that auth.
   */
  private static class MyPlaylistPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<Playlist>>, GDataRequest, Timestamped<Playlist>> {
    @Override
    public void split(GDataRequest compoundKey, Timestamped<Page<Playlist>> compoundValue,
        Cache<GDataRequest, Timestamped<Playlist>> cache) {
      for (Playlist playlist : compoundValue.element) {
        GDataRequest singleRequest = GDataRequests.getMyPlaylistRequest(
            playlist.contentUri, compoundKey.userAuth);
        cache.put(singleRequest, new Timestamped<Playlist>(playlist, compoundValue.timestamp));
      }
    }
  }

}
