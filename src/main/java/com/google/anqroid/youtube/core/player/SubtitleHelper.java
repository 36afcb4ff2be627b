/*
 * Chooses, loads and renders subtitles for a video player. The constructor registers a Handler
 * that routes player messages to handleMessage, which shows the loaded subtitle's text at each
 * progress position and hides the overlay on stop, end or error. init picks a track for a new
 * video from a saved language, falling back to English, and requests it. showTrackSelector lets
 * the user pick a track from a dialog and saves that choice. Loaded subtitles arrive in onResponse
 * through one shared callback, and the Listener hears of each change to the subtitle and to
 * whether track selection is offered.
 */
package com.google.anqroid.youtube.core.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.async.ActivityCallback;
import com.google.anqroid.youtube.core.async.Callback;
import com.google.anqroid.youtube.core.client.SubtitlesClient;
import com.google.anqroid.youtube.core.model.Subtitle;
import com.google.anqroid.youtube.core.model.SubtitleTrack;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.List;
import java.util.Locale;

/**
 * A helper class for subtitles.
 */
public class SubtitleHelper implements Handler.Callback, Callback<SubtitleTrack, Subtitle> {

  /**
   * The track selection pair fires only when that state flips, while onSubtitleEnabled fires for
   * every subtitle that loads, even when one was already showing.
   */
  public interface Listener {

    public void onSubtitleEnabled();
    public void onSubtitleDisabled();

    public void onTrackSelectionEnabled();
    public void onTrackSelectionDisabled();

  }

  private final Activity activity;
  private final SharedPreferences preferences;
  private final SubtitlesClient subtitlesClient;
  private final SubtitleOverlay subtitleOverlay;
  private final Listener listener;

  /**
   * Subtitle whose text is drawn on progress messages; null means no text is shown and the overlay
   * stays hidden.
   */
  private Subtitle currentSubtitle;
  /**
   * Mirrors the last track selection call made to the listener, so enable and disable notify only
   * on a change.
   */
  private boolean trackSelectionEnabled;
  /**
   * Created for the first selector dialog, then cleared and refilled for later ones, so the dialog
   * lists the tracks from the latest request.
   */
  private ArrayAdapter<SubtitleTrack> adapter;
  /**
   * Copied from the video in init and read later by the track callbacks; when set, no None entry
   * is offered and a track is chosen even without a language match.
   */
  private boolean showSubtitlesAlways;
  /**
   * Shared by every subtitle request, so each response lands in this class's onResponse or
   * onError.
   */
  private final ActivityCallback<SubtitleTrack, Subtitle> activityCallback;

  public SubtitleHelper(Activity activity, SharedPreferences preferences, YouTubePlayer player,
      SubtitleOverlay subtitleOverlay, Listener listener, SubtitlesClient subtitlesClient) {
    this.activity = Preconditions.checkNotNull(activity);
    this.preferences = Preconditions.checkNotNull(preferences);
    this.subtitlesClient = Preconditions.checkNotNull(subtitlesClient);
    this.subtitleOverlay = Preconditions.checkNotNull(subtitleOverlay);
    this.listener = Preconditions.checkNotNull(listener);

    this.activityCallback = new ActivityCallback<SubtitleTrack, Subtitle>(activity, this);

    // The Handler binds to the looper of the constructing thread, so that thread must have a
    // looper, and player messages reach handleMessage there.
    player.addListener(new Handler(this));
  }

  /**
   * Clears any loaded subtitle first, also one loaded while selection stayed off, so
   * onSubtitleDisabled always comes before onTrackSelectionDisabled. Repeated calls do nothing.
   */
  private void disableTrackSelection() {
    // Disable track entry if enabled
    if (currentSubtitle != null) {
      listener.onSubtitleDisabled();
      currentSubtitle = null;
    }

    // If selection is disabled, nothing more to do
    if (!trackSelectionEnabled) {
      return;
    }

    trackSelectionEnabled = false;
    listener.onTrackSelectionDisabled();
  }

  private void enableTrackSelection() {
    // If selection is enabled, nothing to do
    if (trackSelectionEnabled) {
      return;
    }

    trackSelectionEnabled = true;
    listener.onTrackSelectionEnabled();
  }

  // Callback methods

  public void onResponse(SubtitleTrack request, Subtitle response) {
    // Replaces any earlier subtitle, so a new choice takes effect on the next progress message.
    currentSubtitle = response;
    listener.onSubtitleEnabled();
  }

  public void onError(SubtitleTrack request, Exception exception) {
    L.e("error retrieving subtitle", exception);
    // A failed load clears the current subtitle and also withdraws track selection.
    disableTrackSelection();
  }

  // Subtitle handling

  public void init(Video video) {
    Preconditions.checkNotNull(video);
    // Clears state left from the previous video first, so a video without caption tracks ends with
    // no subtitle and selection off.
    disableTrackSelection();

    if (video.captionTracksUri == null) {
      return;
    }

    // The font level is read here and again on each MSG_PLAYING.
    subtitleOverlay.setFontSizeLevel(getFontSizeLevel());
    showSubtitlesAlways = video.showSubtitlesAlways;

    // A saved language wins; with none saved, the device language is used only when the video
    // shows subtitles by default, otherwise null, which skips loading.
    final String languageCode = preferences.getString("subtitles_language_code",
        video.showSubtitlesByDefault ? Locale.getDefault().getLanguage() : null);

    if (!TextUtils.isEmpty(languageCode)) {
      L.d("initializing to " + languageCode);
      subtitlesClient.requestSubtitleTracks(video.id,
          new ActivityCallback<String, List<SubtitleTrack>>(activity,
              new Callback<String, List<SubtitleTrack>>() {
        public void onResponse(String videoId, List<SubtitleTrack> response) {
          // Selection stays off only when subtitles are forced and at most one track exists, so
          // there is nothing to choose; an empty list under forced subtitles also leaves it off.
          if (!showSubtitlesAlways || response.size() > 1) {
            enableTrackSelection();
          }
          // Worked: for tracks fr, en, de and language de the choice is de; for ja it is en; for
          // ja with showSubtitlesAlways it is fr, the first track.
          SubtitleTrack chosenTrack = null;
          SubtitleTrack englishTrack = null;
          for (SubtitleTrack track: response) {
            if (showSubtitlesAlways && chosenTrack == null) {
              // just defaulting to the first track
              chosenTrack = track;
            }
            // An exact language match ends the scan. Otherwise, with showSubtitlesAlways, the
            // first track stays chosen, and without it an English track is.
            if (track.languageCode.equals(languageCode)) {
              L.d(languageCode + " is available");
              chosenTrack = track;
              break;
            } else if (englishTrack == null && "en".equals(track.languageCode)) {
              englishTrack = track;
            }
          }
          if (chosenTrack == null) {
            chosenTrack = englishTrack;
          }
          if (chosenTrack != null) {
            // Pairs the chosen track with the video id before requesting its subtitle.
            SubtitleTrack subtitleTrack = new SubtitleTrack(chosenTrack, videoId);
            subtitlesClient.requestSubtitle(subtitleTrack, activityCallback);
          } else {
            // With no match and no English track nothing loads, though selection may already be
            // on.
            L.d(languageCode + " or en not available");
          }
        }

        public void onError(String videoId, Exception exception) {
          // Only logs; selection stays off, as init disabled it before this request.
          L.e("error retrieving subtitle tracks", exception);
        }
      }));
    } else {
      // With no language to load, nothing loads, but the user may still open the selector.
      enableTrackSelection();
    }
  }

  public void showTrackSelector(String videoId) {
    // Nothing to do if track selection is disabled
    if (!trackSelectionEnabled) {
      return;
    }

    // The id is checked only once selection is on; with selection off a null id returns quietly.
    Preconditions.checkNotNull(videoId);

    subtitlesClient.requestSubtitleTracks(videoId,
        new ActivityCallback<String, List<SubtitleTrack>>(activity,
            new Callback<String, List<SubtitleTrack>>() {
      public void onResponse(final String videoId, final List<SubtitleTrack> result) {
        // An empty list gives a short toast and no dialog.
        if (result.size() == 0) {
          Toast.makeText(activity, R.string.subtitles_not_available, Toast.LENGTH_SHORT).show();
          return;
        }

        if (adapter == null) {
          adapter = new ArrayAdapter<SubtitleTrack>(
              activity, android.R.layout.select_dialog_item);
        } else {
          adapter.clear();
        }

        if (!showSubtitlesAlways) {
          // The None entry has an empty languageCode, which the click handler treats as turning
          // subtitles off; it sits at index 0.
          adapter.add(new SubtitleTrack("", activity.getString(R.string.subtitles_none), ""));
        }

        int count = result.size();
        for (int i = 0; i < count; i++) {
          // Each track is paired with the video id, as in init, so the click handler can request
          // it directly.
          adapter.add(new SubtitleTrack(result.get(i), videoId));
        }

        showDialog();
      }

      public void onError(final String videoId, final Exception exception) {
        L.e("error retrieving subtitle tracks", exception);
      }
    }));
  }

  /**
   * The checked row is always index 0, the None entry or the first track, not the subtitle now
   * showing.
   */
  protected void showDialog() {
    new AlertDialog.Builder(activity)
        .setTitle(R.string.subtitles_choose_language)
        .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            SubtitleTrack track = adapter.getItem(id);
            // Choosing None clears the subtitle at once and drops the saved language, so the next
            // init falls back to the video's default rule.
            if (TextUtils.isEmpty(track.languageCode)) {
              currentSubtitle = null;
              listener.onSubtitleDisabled();
              preferences.edit().remove("subtitles_language_code").commit();
            } else {
              L.d("requesting subtitle " + track);
              // The old subtitle keeps showing until this response arrives in onResponse.
              subtitlesClient.requestSubtitle(track, activityCallback);
              // commit writes synchronously, so the choice is stored before the dialog closes.
              preferences.edit().putString("subtitles_language_code", track.languageCode)
                  .commit();
            }

            dialog.dismiss();
          }
        })
        .create()
        .show();
  }

  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case YouTubePlayer.MSG_PLAYING:
        // Re-reading the level on each playing message picks up a size changed in settings since
        // init.
        subtitleOverlay.setFontSizeLevel(getFontSizeLevel());
        return true;
      case YouTubePlayer.MSG_STOPPED:
      case YouTubePlayer.MSG_ENDED:
      case YouTubePlayer.MSG_ERROR:
        subtitleOverlay.hide();
        return true;
      case YouTubePlayer.MSG_PROGRESS:
        if (currentSubtitle != null) {
          // msg.arg1 is the playback position; a moment without caption text hides the overlay
          // instead of leaving stale text.
          String text = currentSubtitle.getTextAt(msg.arg1);
          if (text != null) {
            subtitleOverlay.setSubtitle(text);
            return true;
          }
        }
        subtitleOverlay.hide();
        return true;
      default:
        // Returning false leaves any other message to the Handler's own handling.
        return false;
    }
  }

  private int getFontSizeLevel() {
    // A stored value above MAX_FONT_SIZE_LEVEL is mapped and written back, so later reads skip the
    // mapping: 25 becomes 3, an unlisted value such as 30 becomes the default, and any value up to
    // the maximum is returned unchanged.
    String sp = preferences.getString("subtitles_size", String.valueOf(SubtitleOverlay.DEFAULT_FONT_SIZE_LEVEL));
    int level = Integer.parseInt(sp);
    if (level > SubtitleOverlay.MAX_FONT_SIZE_LEVEL) {
      // Old pixel sizes are mapped to levels.
      switch (level) {
        case 35:
          level = 4;
          break;
        case 25:
          level = 3;
          break;
        case 18:
          level = 2;
          break;
        case 12:
          level = 1;
          break;
        default:
          level = SubtitleOverlay.DEFAULT_FONT_SIZE_LEVEL;
          break;
      }
      preferences.edit().putString("subtitles_size", String.valueOf(level)).commit();
    }
    return level;
  }

}
