package com.google.anqroid.youtube.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Playlist;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.testing.StandIn;
import com.google.anqroid.youtube.testing.StandIn.Answer;

import org.apache.http.client.HttpResponseException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The data client of the app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DefaultRequestersTest {

  @Rule public StandIn standIn = new StandIn();

  private final UserAuth auth = new UserAuth(StandIn.USER, StandIn.TOKEN);

  private <V> V get(Requester<GDataRequest, V> requester, GDataRequest request)
      throws Exception {
    Answer<GDataRequest, V> answer = new Answer<GDataRequest, V>();
    requester.request(request, answer);
    return answer.get();
  }

  private static List<String> ids(Page<Video> page) {
    List<String> ids = new ArrayList<String>();
    for (Video video : page) {
      ids.add(video.id);
    }
    return ids;
  }

  @Test
  public void searchFindsTheVideosHoldingEveryWord() throws Exception {
    Requesters requesters = standIn.app().getRequesters();
    Page<Video> page = get(requesters.getSearchRequester(),
        GDataRequests.getSearchRequest("cello", GDataRequests.TimeFilter.ALL_TIME));
    assertTrue(ids(page).contains("nl-cello"));
    for (Video video : page) {
      assertTrue((video.title + video.description + video.tags).toLowerCase().contains("cello"));
    }
  }

  @Test
  public void pagingFollowsTheNextLink() throws Exception {
    Requesters requesters = standIn.app().getRequesters();
    GDataRequest first = GDataRequests.getStandardFeedRequest(
        GDataRequests.StandardFeed.MOST_VIEWED, null, "US", GDataRequests.TimeFilter.ALL_TIME, 3);
    Page<Video> page = get(requesters.getStandardFeedRequester(), first);
    assertEquals(3, page.entries.size());
    assertNotNull(page.nextUri);
    Page<Video> next = get(requesters.getStandardFeedRequester(),
        GDataRequest.create(page.nextUri, first));
    assertFalse(ids(next).isEmpty());
    for (String id : ids(next)) {
      assertFalse(ids(page).contains(id));
    }
    assertTrue(page.entries.get(2).viewCount >= next.entries.get(0).viewCount);
  }

  @Test
  public void favoriteIsAddedReadBackAndRemoved() throws Exception {
    Requesters requesters = standIn.app().getRequesters();
    Video favorite = get(requesters.getAddToFavoritesRequester(),
        GDataRequests.getAddToFavoritesRequest("nl-3d", auth));
    Page<Video> favorites = get(requesters.getMyFavoritesRequester(),
        GDataRequests.getMyFavoritesRequest(auth));
    assertTrue(ids(favorites).contains("nl-3d"));

    get(requesters.getRemoveFromFavoritesRequester(),
        GDataRequests.getRemoveFromFavoritesRequest(favorite.editUri, auth));
    favorites = get(requesters.getMyFavoritesRequester(),
        GDataRequests.getMyFavoritesRequest(auth));
    assertFalse(ids(favorites).contains("nl-3d"));
  }

  @Test
  public void playlistIsCreatedFilledAndEmptied() throws Exception {
    Requesters requesters = standIn.app().getRequesters();
    Playlist playlist = get(requesters.getCreatePlaylistRequester(),
        GDataRequests.getCreatePlaylistRequest("Road trip", false, auth));
    assertEquals("Road trip", playlist.title);
    Page<Playlist> mine = get(requesters.getMyPlaylistsRequester(),
        GDataRequests.getMyPlaylistsRequest(auth));
    boolean listed = false;
    for (Playlist each : mine) {
      listed |= each.contentUri.equals(playlist.contentUri);
    }
    assertTrue(listed);

    get(requesters.getAddToPlaylistRequester(),
        GDataRequests.getAddToPlaylistRequest("nl-cello", playlist.contentUri, auth));
    Page<Video> videos = get(requesters.getMyPlaylistVideosRequester(),
        GDataRequests.getMyPlaylistVideosRequest(playlist.contentUri, auth));
    assertEquals(1, videos.entries.size());

    get(requesters.getRemoveFromPlaylistRequester(),
        GDataRequests.getRemoveFromPlaylistRequest(videos.entries.get(0).editUri, auth));
    videos = get(requesters.getMyPlaylistVideosRequester(),
        GDataRequests.getMyPlaylistVideosRequest(playlist.contentUri, auth));
    assertTrue(videos.entries.isEmpty());
  }

  @Test
  public void failedRequestReachesOnError() throws Exception {
    Answer<GDataRequest, Video> answer = new Answer<GDataRequest, Video>();
    standIn.app().getRequesters().getVideoRequester()
        .request(GDataRequests.getVideoRequest("no-such-video"), answer);
    assertEquals(404, ((HttpResponseException) answer.getError()).getStatusCode());
    assertNull(answer.value);
  }
}
