/*
 * Exercises the add-to-favorites requester against the StandIn rule's server, focusing on what
 * happens when the server refuses a token. favorite sends a request as user riverside with the
 * given token and returns the Answer that receives the value or the error. favored reads the
 * server's store under its monitor to see whether the favorite was recorded. The test puts the
 * account and a token into the shadowed AccountManager before sending, because the requester takes
 * its replacement token from there.
 */
package com.google.anqroid.youtube.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.UserAuthorizer;
import com.google.anqroid.youtube.core.model.UserAuth;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.testing.StandIn;
import com.google.anqroid.youtube.testing.StandIn.Answer;

import org.apache.http.client.HttpResponseException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

/** The data client's one retry on a refused token, which no screen's test meets. */
@RunWith(RobolectricTestRunner.class)
public class DefaultRequestersTest {

  @Rule public StandIn standIn = new StandIn();

  /**
   * The Answer is handed to the requester as its callback, and the test reads either its value or
   * its error.
   */
  private Answer<GDataRequest, Video> favorite(String videoId, String token) {
    Answer<GDataRequest, Video> answer = new Answer<GDataRequest, Video>();
    standIn.app().getRequesters().getAddToFavoritesRequester().request(GDataRequests
        .getAddToFavoritesRequest(videoId, new UserAuth("riverside", token)), answer);
    return answer;
  }

  private boolean favored(String videoId) {
    Store store = standIn.server.getStore();
    // Holds the store's monitor while scanning, the same lock the tests take around other direct
    // reads of the store.
    synchronized (store) {
      return store.favorites.stream()
          .anyMatch(f -> f.user().equals("riverside") && f.target().equals(videoId));
    }
  }

  @Test
  public void refusedTokenIsRefreshedAndTheRequestSentOnceMore() throws Exception {
    // The stand-in has revoked riverside's old token; the device holds a fresh one.
    Account riverside = new Account("riverside", UserAuthorizer.ACCOUNT_TYPE);
    AccountManager accounts = AccountManager.get(standIn.app());
    shadowOf(accounts).addAccount(riverside);
    accounts.setAuthToken(riverside, UserAuthorizer.AUTH_TOKEN_TYPE, "token-riverside");
    // The request carries the old token, yet it returns nl-3d. So after the refusal the requester
    // sent it again with the account manager's token-riverside.
    assertEquals("nl-3d", favorite("nl-3d", "token-riverside-old").get().id);
    assertTrue(favored("nl-3d"));

    // When the fresh token is refused too, the refusal reaches the caller and the fresh token
    // stays: it was asked for once and never invalidated.
    accounts.setAuthToken(riverside, UserAuthorizer.AUTH_TOKEN_TYPE, "token-riverside-old");
    // Now the sent token and the account's token are both refused, so the retry is refused as
    // well.
    Answer<GDataRequest, Video> refused = favorite("rs-goal", "token-unknown");
    // After the one retry, the second refusal goes to the Answer as an HttpResponseException with
    // status 401, and no value is set.
    assertEquals(401, ((HttpResponseException) refused.getError()).getStatusCode());
    assertNull(refused.value);
    assertFalse(favored("rs-goal"));
    // peekAuthToken returns the cached token without fetching a new one, so it shows exactly what
    // the requester left in place.
    assertEquals("token-riverside-old",
        accounts.peekAuthToken(riverside, UserAuthorizer.AUTH_TOKEN_TYPE));
  }
}
