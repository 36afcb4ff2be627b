/*
 * Shows a paged list of events and loads the video behind each video event. The superclass fetches
 * event pages, and onEntries starts one video request for each event whose target is a video. It
 * records the request against its target in a map so that failures can be reported by target.
 * Loaded videos are added to the adapter, and failed requests mark the target as not found. A
 * click opens the watch screen for a video event only once its video is in the adapter; any other
 * event opens its target channel.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.google.anqroid.youtube.app.Navigation;
import com.google.anqroid.youtube.app.adapter.EventListAdapter;
import com.google.anqroid.youtube.core.Analytics;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.async.GDataRequest;
import com.google.anqroid.youtube.core.async.GDataRequests;
import com.google.anqroid.youtube.core.async.Requester;
import com.google.anqroid.youtube.core.model.Event;
import com.google.anqroid.youtube.core.model.Page;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.ui.PagedView;
import com.google.anqroid.youtube.core.ui.PagedViewHelper;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.HashMap;
import java.util.List;

/**
 * Shared code for {@link PagedView}s that show {@link Event}s.
 */
public class EventPagedViewHelper 
extends PagedViewHelper<Event> 
implements AdapterView.OnItemClickListener {

  private final ActivityCallback<GDataRequest,Video> videoCallback;

  private final EventListAdapter adapter;
  private final Navigation navigation;
  private final Requester<GDataRequest,Video> videoRequester;
  
  private final Analytics analytics;
  private final Analytics.VideoCategory logCategory;
  
  /**
   * Maps each video request to its event target, because onError gets only the request and still
   * has to tell the adapter which target failed.
   */
  private final HashMap<GDataRequest,String> requests;

  public EventPagedViewHelper(Activity activity, 
                              Navigation navigation,
                              PagedView list,
                              EventListAdapter adapter,
                              Requester<GDataRequest,Page<Event>> eventPageRequester,
                              Requester<GDataRequest,Video> videoRequester,
                              Analytics analytics,
                              Analytics.VideoCategory logCategory) {
    super(activity, list, adapter, eventPageRequester);

    this.navigation = navigation;
    this.adapter = adapter;
    this.videoRequester = Preconditions.checkNotNull(videoRequester);
    this.analytics = Preconditions.checkNotNull(analytics, "analytics may not be null");
    this.logCategory = Preconditions.checkNotNull(logCategory, "logCategory may not be null");
    // A single activity-bound callback is shared by every video request this helper makes.
    videoCallback = new ActivityCallback<GDataRequest,Video>(activity, new VideoCallback());
    // The helper registers itself as the click handler of the list it pages.
    list.setOnItemClickListener(this);
    requests = new HashMap<GDataRequest,String>();
  }
  
  @Override
  protected void onEntries(GDataRequest request, List<Event> events) {
    // Request the video for each video event
    for (Event event : events) {
      if (event.targetIsVideo()) {
        GDataRequest r = GDataRequests.getVideoRequest(event.target);
        // The mapping is stored before the request is sent, so an error reported right away still
        // finds its target.
        requests.put(r, event.target);
        videoRequester.request(r, videoCallback);
      }
    }
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Event event = adapter.getItem(position);
    // A click on a video event does nothing until the adapter holds a video for that target.
    if (event.targetIsVideo()) {
      Video video = adapter.getVideo(event.target);
      if (video != null) {
        // The list position that was clicked is what gets logged for the play event.
        analytics.trackPlaySelectedEvent(logCategory, position);
        navigation.toWatch(event.target, false);
      }
    } else {
      // Any event whose target is not a video is treated as a channel.
      navigation.toChannel(event.target);
    }
  }
  
  private class VideoCallback implements Callback<GDataRequest,Video> {
    @Override
    public void onResponse(GDataRequest request, Video video) {
      adapter.addVideo(video);
    }

    @Override
    public void onError(GDataRequest request, Exception exception) {
      adapter.addNotFoundVideo(requests.get(request));
    }
  }
}
