/*
 * Loads the related-videos list for the watch screen, adding a channel's featured playlist when
 * branding provides one. The steps run in order: reset puts the paged view into a loading or empty
 * state, then onBranding adds the playlist request. onBranding then either asks the authorizer
 * about the signed-in user or starts loading at once. The authorizer's callbacks build the
 * related-videos request, with or without the user's auth, and makeRequests passes whichever
 * requests exist to the paged view helper. Videos that arrive from the featured playlist are
 * recorded in a map shared with the list adapter.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.Requesters;
import com.google.anqroid.youtube.app.adapter.VideoListAdapter;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.Branding;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches related videos for the currently playing video.
 */
public class WatchRelatedHelper implements UserAuthorizer.Authenticatee {

    private final UserAuthorizer userAuthorizer;
    /**
     * Maps a video ID to a string resource ID; it is handed to the adapter and filled in as
     * featured-playlist entries arrive.
     */
    private final ConcurrentHashMap<String, Integer> videoSources;
    private final VideoPagedViewHelper pagedViewHelper;
    private Video video;
    private GDataRequest featuredPlaylistRequest;
    private GDataRequest relatedVideosRequest;

    public WatchRelatedHelper(Activity activity, PagedView relatedPagedView,
            VideoListAdapter relatedAdapter, Navigation navigation,
            Requesters requesters, MusicClient musicClient,
            UserAuthorizer userAuthorizer, Analytics analytics) {
        // Non-null is required because onBranding may call peek on it.
        this.userAuthorizer = Preconditions.checkNotNull(userAuthorizer);

        videoSources = new ConcurrentHashMap<String, Integer>();
        VideoListAdapter adapter = VideoListAdapter.create(
                activity, videoSources);

        pagedViewHelper = new VideoPagedViewHelper(
                activity, navigation, relatedPagedView,
                adapter, requesters.getRelatedVideosRequester(),
                requesters.getThumbnailRequester(), musicClient, false,
                analytics, Analytics.VideoCategory.RelatedVideos) {

            @Override
            protected void onEntries(
                    GDataRequest request, List<Video> entries) {
                // The default handling runs first, then the entries are annotated.
                super.onEntries(request, entries);

                // If we have a featured playlist, annotate them.
                if (featuredPlaylistRequest != null &&
                    featuredPlaylistRequest.pathEquals(request)) {
                    for (Video video : entries) {
                        // putIfAbsent keeps any label already set for a video.
                        videoSources.putIfAbsent(video.id,
                                R.string.default_playlist_title);
                    }
                }
            }
        };
    }

    /**
     * Reset when we don't know yet which video we're on.
     */
    public void reset() {
        reset(null);
    }

    /**
     * Reset when we know the video we'll be watching.
     * @param video The video to show related videos for.
     */
    public void reset(Video video) {
        this.video = video;
        // Both requests are dropped so makeRequests never reuses the previous video's requests.
        featuredPlaylistRequest = null;
        relatedVideosRequest = null;

        // Labels from the previous video's playlist are cleared.
        videoSources.clear();

        if (video != null) {
            // Loading is shown until onBranding and the authorizer callbacks call init or
            // initEmpty.
            pagedViewHelper.initLoading();
        } else {
            pagedViewHelper.initEmpty();
        }
    }


    /**
     * Call this when we know which user we're watching, or didn't even
     * request a user.
     * @param branding Branding information for the user we're watching
     * or possibly null if we didn't request a user's related videos.
     */
    public void onBranding(Branding branding) {
        // A null branding, or one without a playlist ID, leaves featuredPlaylistRequest null.
        if (branding != null && branding.featuredPlaylistId != null) {
            featuredPlaylistRequest = GDataRequests.getPlaylistVideosRequest(
                    branding.featuredPlaylistId);
        }

        // Without a related URI no related request can be built, so only the featured playlist, or
        // nothing, is loaded.
        if (video != null && video.relatedUri != null) {
            // Check the signed-in user before requesting related videos.
            userAuthorizer.peek(this);
        } else {
            makeRequests();
        }
    }

    @Override
    public void onAuthenticated(UserAuth userAuth) {
        // A reset(null) made while the authorizer was working leaves video null, and the answer is
        // dropped.
        if (video != null) {
            relatedVideosRequest = GDataRequests.getRelatedVideosRequest(
                    video.relatedUri, userAuth);
            makeRequests();
        }
    }

    @Override
    public void onAuthenticationError(Exception e) {
        if (video != null) {
            // After an auth error the related videos are still requested, without the user's auth.
            relatedVideosRequest = GDataRequests.getRelatedVideosRequest(
                    video.relatedUri);
            makeRequests();
        }
    }

    @Override
    public void onNotAuthenticated() {
        if (video != null) {
            relatedVideosRequest = GDataRequests.getRelatedVideosRequest(
                    video.relatedUri);
            makeRequests();
        }
    }

    private void makeRequests() {
        if (relatedVideosRequest != null && featuredPlaylistRequest != null) {
            // With both requests present, the featured playlist is passed before the related
            // videos.
            pagedViewHelper.init(featuredPlaylistRequest, relatedVideosRequest);
        } else if (relatedVideosRequest != null) {
            pagedViewHelper.init(relatedVideosRequest);
        } else if (featuredPlaylistRequest != null) {
            pagedViewHelper.init(featuredPlaylistRequest);
        } else {
            // Neither request exists, so the list is left empty rather than loading.
            pagedViewHelper.initEmpty();
        }
    }
}
