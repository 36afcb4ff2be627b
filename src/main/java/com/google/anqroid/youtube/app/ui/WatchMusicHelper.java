/*
 * Adds three artist screens (artist info, related artists and artist tracks) to the front of the
 * watch screen's workspace and fills them from the music client. Each of the three reset methods
 * starts a new video: with a video, a music-video lookup runs, and a found music video leads to an
 * artist bundle request that fills the tabs. With an artist ID, the tabs are shown at once and the
 * artist's first track is played. The musicVideo field and the director's current video ID are
 * checked when answers arrive, so answers for an earlier video or artist are dropped. The
 * loadingArtist flag carries one reset(String) into the following reset(Video).
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.adapter.MusicVideoListAdapter;
import com.google.anqroid.youtube.app.adapter.RelatedArtistListAdapter;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.ErrorHelper;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.Optional;
import com.google.anqroid.youtube.core.client.MusicClient;
import com.google.anqroid.youtube.core.model.ArtistBundle;
import com.google.anqroid.youtube.core.model.MusicVideo;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.player.Director;
import com.google.anqroid.youtube.core.ui.StatusHelper;
import com.google.anqroid.youtube.core.ui.Workspace;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Adds artist information to a Watch Activity.
 */
public class WatchMusicHelper implements StatusHelper.OnRetryListener {

    private final Activity activity;
    private final Navigation navigation;
    private final Director director;
    /**
     * The workspace is looked up in the activity's layout, so the activity must have its content
     * view set before this helper is built.
     */
    private final Workspace workspace;
    private final MusicClient musicClient;
    private final Analytics analytics;

    // We may add the artist information before actually having the music video
    // to display it.  In that case, we set loadingArtist and update it later
    // when we get the music video.  If we didn't just get an artist ID, then
    // we only show the disco tabs if the video could be a music video.
    private boolean loadingArtist;
    /**
     * Non-null only after a lookup answered with a music video for the current video; artist
     * bundle answers, setArtistBundleInformation and onRetry all check it.
     */
    private MusicVideo musicVideo;

    /**
     * Resolved once in the constructor so the status helpers can reuse them on every load.
     */
    private String loadingMessage;
    private String noVideosFoundMessage;
    private String noRelatedArtistsMessage;
    
    /**
     * Inflated on the first showDiscoTabs and then reused across resets; whether it has a parent
     * tells whether the three screens are currently in the workspace.
     */
    private View artistInfo;
    private ListView artistTracksList;
    private ListView relatedArtistsList;
    private MusicVideoListAdapter artistTracksAdapter;
    private RelatedArtistListAdapter relatedArtistsAdapter;
    private StatusHelper artistInfoStatus;
    /**
     * Each list has one of these, built on the list's status view, which also goes into the list's
     * FootedBaseAdapter.
     */
    private AdapterStatusHelper artistTracksStatus;
    private AdapterStatusHelper relatedArtistsStatus;

    public WatchMusicHelper(Activity activity, Director director,
            Navigation navigation, MusicClient musicClient, Analytics analytics) {
        this.activity = activity;
        this.director = director;
        this.navigation = navigation;
        this.musicClient = musicClient;
        this.analytics = analytics;
        workspace = (Workspace) activity.findViewById(R.id.workspace);

        loadingMessage = activity.getString(R.string.lblLoadingMessage);
        noVideosFoundMessage = activity.getString(R.string.lblNoVideosFound);
        noRelatedArtistsMessage = activity
                .getString(R.string.lblNoRelatedArtists);
    }

    /**
     * Call on reset without knowing the video we're playing; hides the
     * artist tabs.
     */
    public void reset() {
        musicVideo = null;
        loadingArtist = false;
        hideDiscoTabs();
    }

    /**
     * Call on reset when we know the video being played, to try and
     * look up a MusicVideo for it.
     * @param video The video being played
     */
    public void reset(Video video) {
        Preconditions.checkNotNull(video);

        // Cleared first so that artist bundle answers for the previous music video fail their
        // check.
        musicVideo = null;

        // After reset(String) the tabs are already showing, so the lookup runs even when the video
        // does not look like a music video.
        if (loadingArtist || video.couldBeMusicVideo()) {
            makeMusicVideoRequest(video.id);
        } else {
            hideDiscoTabs();
        }

        // Reset after use, so only the first reset(Video) after reset(String) skips the
        // couldBeMusicVideo test.
        loadingArtist = false;
    }

    /**
     * Call on reset when we have an artist to load.
     * @param artistId The artist to create room for
     */
    public void reset(String artistId) {
        musicVideo = null;
        loadingArtist = true;

        // The tabs appear before any answer arrives; the artist request only picks a track to play
        // and does not fill them.
        showDiscoTabs();
        makeArtistRequest(artistId);
    }

    private void showDiscoTabs() {
        // The views, adapters and status helpers are built once, and later calls only re-attach
        // them.
        if (artistInfo == null) {
            artistInfo = activity.getLayoutInflater().inflate(
                    R.layout.artist_info, null);

            final View statusView = artistInfo.findViewById(R.id.status);
            artistInfoStatus = StatusHelper.createFromParent(activity,
                    statusView, this);
            artistInfoStatus.init();

            final Drawable divider = activity.getResources().getDrawable(
                    android.R.drawable.divider_horizontal_dark);
            // One LayoutParams instance is shared by both lists.
            ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            LayoutInflater inflater = LayoutInflater.from(activity);

            relatedArtistsList = new ListView(activity);
            relatedArtistsList.setDivider(divider);
            // The tag carries the screen's label string, set before the list is added to the
            // workspace.
            relatedArtistsList.setTag(
                    activity.getString(R.string.lblRelatedArtists));
            relatedArtistsList.setLayoutParams(fillParent);
            // Inflated against the list only for its layout parameters and not attached (false);
            // the view is handed to the footed adapter instead.
            final View relatedArtistsStatusView = inflater.inflate(
                    R.layout.standalone_status, relatedArtistsList, false);

            relatedArtistsAdapter = new RelatedArtistListAdapter(activity);
            final FootedBaseAdapter relatedArtistsFootedAdapter =
                new FootedBaseAdapter(relatedArtistsAdapter,
                        relatedArtistsStatusView);
            relatedArtistsStatus = new AdapterStatusHelper(
                    relatedArtistsStatusView, relatedArtistsFootedAdapter, this);
            relatedArtistsList.setAdapter(relatedArtistsFootedAdapter);
            relatedArtistsList.setOnItemClickListener(
                    new RelatedArtistClickListener());

            artistTracksList = new ListView(activity);
            artistTracksList.setDivider(divider);
            artistTracksList.setTag(
                    activity.getString(R.string.lblArtistTracks));
            artistTracksList.setLayoutParams(fillParent);
            final View artistTracksStatusView = inflater.inflate(
                    R.layout.standalone_status, artistTracksList, false);

            artistTracksAdapter = new MusicVideoListAdapter(activity, true);
            FootedBaseAdapter artistTracksFootedAdapter =
                new FootedBaseAdapter(artistTracksAdapter,
                        artistTracksStatusView);
            artistTracksStatus = new AdapterStatusHelper(
                    artistTracksStatusView, artistTracksFootedAdapter, this);
            artistTracksList.setAdapter(artistTracksFootedAdapter);
            artistTracksList.setOnItemClickListener(
                    new MusicVideoClickListener());
        }

        // Only a detached artistInfo is added, so repeated calls do not insert the screens twice.
        if (artistInfo.getParent() == null) {
            // Indexes 0, 1 and 2 put artist info, related artists and artist tracks, in that
            // order, ahead of every existing screen.
            workspace.addView(artistInfo, 0);
            workspace.addView(relatedArtistsList, 1);
            workspace.addView(artistTracksList, 2);
            // Three screens were inserted before the others, so the selection is moved forward by
            // three.
            updateForInsertedTabs(3);
        }
    }

    private void hideDiscoTabs() {
        // Does nothing if the tabs were never built or are not in this workspace.
        if (artistInfo != null && artistInfo.getParent() == workspace) {
            // Read before the removal, after which the workspace no longer knows a screen past
            // its last one.
            int selected = workspace.getSelectedTabIndex();
            workspace.removeView(artistTracksList);
            workspace.removeView(relatedArtistsList);
            workspace.removeView(artistInfo);
            workspace.updateTabRow();
            // Moves the selection back by the three removed screens: 4 becomes 1. If one of the
            // removed screens was selected (0 to 2), the first remaining screen is chosen.
            workspace.setCurrentScreen(Math.max(0, selected - 3));
        }
    }

    private void updateForInsertedTabs(int length) {
        workspace.updateTabRow();
        // Keeps the same screen selected after the insertion: a selected index of 1 becomes 4. The
        // sum is clamped at 0.
        int index = Math.max(0, workspace.getSelectedTabIndex() + length);
        workspace.setCurrentScreen(index);
    }

    private void makeArtistRequest(String artistId) {
        // Failures of this request, like an empty tape, show a toast and close the activity.
        musicClient.requestArtistBundle(artistId,
                new ActivityCallback<String, ArtistBundle>(activity,
                        new Callback<String, ArtistBundle>() {

            @Override
            public void onResponse(String request, ArtistBundle response) {
                // Plays the first track of the artist tape; an artist without tracks is treated
                // like one that failed to load.
                if (response.artistTape.isEmpty()) {
                    ErrorHelper.showToast(activity, R.string.lblNoVideosFound);
                    activity.finish();
                    return;
                }
                String videoId = response.artistTape.get(0).videoId;
                // Playback starts with the tape's first entry; the tabs are not filled from this
                // answer.
                director.initVideo(videoId);
            }

            @Override
            public void onError(String request, Exception exception) {
                ErrorHelper.showToast(activity, exception);
                activity.finish();
            }
        }));
    }

    private void makeMusicVideoRequest(String videoId) {
        musicClient.requestMusicVideo(videoId,
                new ActivityCallback<String, Optional<MusicVideo>>(activity,
                        new Callback<String, Optional<MusicVideo>>() {

                    @Override
                    public void onResponse(String request,
                            Optional<MusicVideo> optionalResponse) {
                        // An answer for a video no longer playing is stale and ignored. An empty
                        // Optional means the video is not a music video; tabs left from an earlier
                        // video go and nothing more is requested.
                        if (!request.equals(director.getCurrentVideoId())) {
                            L.w("got stale result for music video, ignoring");
                            return;
                        }
                        // Here an empty Optional gives null from get(), which the check below
                        // relies on.
                        MusicVideo response = optionalResponse.get();
                        if (response != null) {
                            musicVideo = response;
                            showDiscoTabs();
                            // The tabs are shown before the artist request goes out, so its status
                            // views exist and can show loading.
                            makeArtistBundleRequest(response.artistId);
                        } else {
                            hideDiscoTabs();
                        }
                    }

                    @Override
                    public void onError(String request, Exception exception) {
                        // Only logged: the tabs are left as they were, and no retry is offered
                        // from here.
                        L.w("failed to get disco results for ID "
                                + request + " : " + exception);
                    }
                }));
    }

    private void makeArtistBundleRequest(String artistId) {

        // All three screens show the loading message until the answer or an error replaces it.
        artistTracksStatus.setMessage(loadingMessage, true);
        relatedArtistsStatus.setMessage(loadingMessage, true);
        artistInfoStatus.setMessage(R.string.lblLoadingMessage, true);

        musicClient.requestArtistBundle(artistId,
                new ActivityCallback<String, ArtistBundle>(activity,
                        new Callback<String, ArtistBundle>() {

                    @Override
                    public void onResponse(String request,
                            ArtistBundle response) {
                        // The answer is used only while the current music video still has this
                        // artist; a reset or another video's lookup in between makes it stale.
                        if (musicVideo != null
                                && response.artist.id.equals(
                                        musicVideo.artistId)) {
                            setArtistBundleInformation(response);
                        } else {
                            L.w("got stale result for artist disco, ignoring");
                        }
                    }

                    @Override
                    public void onError(String request, Exception exception) {
                        L.w("failed to get disco results for artist " + request
                                + " : " + exception);
                        // One humanized message goes to all three status views; a retry from any
                        // of them comes back through onRetry.
                        String errorMessage =
                                ErrorHelper.humanize(activity, exception);
                        relatedArtistsStatus.setErrorMessage(errorMessage,
                                true);
                        artistTracksStatus.setErrorMessage(errorMessage, true);
                        artistInfoStatus.setErrorMessage(errorMessage, true);
                    }
                }));
    }

    private void setArtistBundleInformation(ArtistBundle artistBundle) {
        if (musicVideo == null) {
            L.w("attempt to set artist bundle info without a music video");
            return;
        }

        // Get the TextViews and update if necessary.
        TextView artistName = (TextView) artistInfo.findViewById(
                R.id.artist_name);
        // Each call overwrites the artist name and biography, so nothing from the previous artist
        // remains.
        artistName.setText(artistBundle.artist.name);

        TextView artistBio = (TextView) artistInfo.findViewById(
                R.id.artist_information);
        if (TextUtils.isEmpty(artistBundle.artist.biography)) {
            artistBio.setText(R.string.no_artist_information);
        } else {
            artistBio.setText(formatBiography(artistBundle.artist.biography));
        }
        // The info status view is hidden only after both texts are set.
        this.artistInfoStatus.hide();

        // First tracks.
        artistTracksAdapter.setCurrentlyPlayingVideo(this.musicVideo);
        artistTracksAdapter.clear();
        if (artistBundle.artistTape.size() == 0) {
            artistTracksStatus.setMessage(this.noVideosFoundMessage, false);
        } else {
            this.artistTracksStatus.hide();
            int selectIndex = -1;
            for (MusicVideo video : artistBundle.artistTape) {
                // Matched by trackId. getCount() before add is the index this video will take, so
                // a match on the third tape entry gives 2. If several entries match, the last one
                // wins.
                if (video.trackId.equals(this.musicVideo.trackId)) {
                    selectIndex = artistTracksAdapter.getCount();
                }
                artistTracksAdapter.add(video);
            }

            if (selectIndex >= 0) {
                // Scrolls the playing track into view, 50 pixels from the top of the list.
                artistTracksList.setSelectionFromTop(selectIndex, 50);
            }
        }

        // Then related artists.
        relatedArtistsAdapter.clear();
        if (artistBundle.relatedArtists.size() == 0) {
            relatedArtistsStatus.setMessage(this.noRelatedArtistsMessage,
                    false);
        } else {
            this.relatedArtistsStatus.hide();
            for (ArtistBundle.Related related : artistBundle.relatedArtists) {
                relatedArtistsAdapter.add(related);
            }
        }
    }

    private static String formatBiography(String biography) {
        // Doubles each CRLF so paragraphs are separated by a blank line: "a\r\nb" becomes
        // "a\r\n\r\nb". A lone "\n" is left as it is.
        return biography.replaceAll("\r\n", "\r\n\r\n");
    }

    private class RelatedArtistClickListener
            implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView< ? > parent, View view,
                int position, long id) {
            if (parent != null) {
                // The item is read through the list's own adapter, the footed wrapper, so the
                // position is used as given; a null item is ignored.
                final Adapter adapter = parent.getAdapter();
                final ArtistBundle.Related related =
                    (ArtistBundle.Related) adapter.getItem(position);
                if (related != null) {
                    // The tap is recorded with its position before navigating to that artist's
                    // watch screen.
                    analytics.trackPlaySelectedEvent(
                            Analytics.VideoCategory.RelatedArtist, position);
                    navigation.toWatchArtist(related.id);
                }
            }
        }
    }

    private class MusicVideoClickListener
            implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView< ? > parent, View view,
                int position, long id) {
            if (parent != null) {
                final Adapter adapter = parent.getAdapter();
                final MusicVideo musicVideo =
                    (MusicVideo) adapter.getItem(position);
                if (musicVideo != null) {
                    // The tap is recorded under the artist-tracks category before the chosen
                    // video's watch screen opens.
                    analytics.trackPlaySelectedEvent(
                            Analytics.VideoCategory.ArtistTracks, position);
                    navigation.toWatch(musicVideo.videoId, false);
                }
            }
        }
    }

    @Override
    public void onRetry() {
        // Retry is offered by status views shown after a music video was found. After a reset
        // the tabs keep showing them without a music video until the new video's lookup answers,
        // or for good if it fails; a retry then has nothing to load.
        if (musicVideo != null) {
            makeArtistBundleRequest(musicVideo.artistId);
        }
    }
}
