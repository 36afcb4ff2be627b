package com.google.anqroid.youtube.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.testing.StandIn;
import com.google.anqroid.youtube.testing.StandIn.Answer;

import org.apache.http.client.HttpResponseException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data client of the app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DefaultRequestersTest {

  @Rule public StandIn standIn = new StandIn();

  @Test
  public void failedRequestReachesOnError() throws Exception {
    Answer<GDataRequest, Video> answer = new Answer<GDataRequest, Video>();
    standIn.app().getRequesters().getVideoRequester()
        .request(GDataRequests.getVideoRequest("no-such-video"), answer);
    assertEquals(404, ((HttpResponseException) answer.getError()).getStatusCode());
    assertNull(answer.value);
  }
}
