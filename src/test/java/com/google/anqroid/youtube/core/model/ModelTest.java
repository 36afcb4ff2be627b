/*
 * Checks that a Video built with a date, URIs, a state and streams comes back intact from Java
 * serialization, and that Subtitle.getTextAt returns the line that covers a position.
 */
package com.google.anqroid.youtube.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Videos through serialization, and the lines of a subtitle. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

  @Test
  public void videoWithUrisAndStreamsSurvivesJavaSerialization() throws Exception {
    // The builder gets fields of several kinds, Uri included, so the round trip covers each kind.
    Video video = new Video.Builder().id("v1").title("T").categoryTerm("Music")
        .publishedDate(new Date(1000)).thumbnailUri(Uri.parse("http://i.test/v1.jpg"))
        .liveEventUri(Uri.parse("http://d.test/live/1")).state(Video.State.PROCESSING)
        .monetizedCountries(Collections.singleton("US"))
        .streams(Arrays.asList(new Stream(Uri.parse("http://s.test/v1?q=hd"), Stream.Quality.HD)))
        .build();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(video);

    Video copy = (Video) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
        .readObject();

    assertEquals("v1", copy.id);
    assertEquals(new Date(1000), copy.publishedDate);
    assertEquals(Uri.parse("http://i.test/v1.jpg"), copy.thumbnailUri);
    // editUri is never set and stays null after the round trip.
    assertNull(copy.editUri);
    // These are derived checks: the live event URI makes the video live, the Music category allows
    // it to be a music video, and "us" matches the stored "US".
    assertTrue(copy.isLive() && copy.couldBeMusicVideo() && copy.isMonetized("us"));
    assertEquals(Video.State.PROCESSING, copy.state);
    assertEquals(Uri.parse("http://s.test/v1?q=hd"), copy.streams.get(0).uri);
    assertEquals(Stream.Quality.HD, copy.streams.get(0).quality);
  }

  @Test
  public void subtitleGivesTheLineShownAtEachPosition() {
    // The lines are added out of order, and the lookups below still find each one.
    Subtitle subtitle = new Subtitle.Builder().addLine(5000, 6000, "two")
        .addLine(1000, 3000, "one").build();

    // Each line covers its start up to, but not including, its end: 1000 and 2999 give "one" and
    // 3000 gives null. 999 before any line and 7000 after the last also give null.
    assertNull(subtitle.getTextAt(999));
    assertEquals("one", subtitle.getTextAt(1000));
    assertEquals("one", subtitle.getTextAt(2999));
    assertNull(subtitle.getTextAt(3000));
    assertEquals("two", subtitle.getTextAt(5500));
    assertNull(subtitle.getTextAt(7000));
  }
}
