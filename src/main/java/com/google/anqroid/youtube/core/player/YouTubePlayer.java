package com.google.anqroid.youtube.core.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.model.Stream;
import com.google.anqroid.youtube.core.utils.Preconditions;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video player: a surface that shows the platform's {@link MediaPlayer}, under the overlays
 * added to it. Every registered Handler hears what playback does, as a message whose code is one
 * of the MSG constants. It is driven from the UI thread; a Handler may live on another thread.
 * <p/>
 * The surface goes away when the activity stops; playback then stops too, and the listeners hear
 * {@link #MSG_STOPPED}.
 */
public class YouTubePlayer extends RelativeLayout implements SurfaceHolder.Callback,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnVideoSizeChangedListener {

  /** The first start of a loaded stream. */
  public static final int MSG_STARTED = 1;
  public static final int MSG_PLAYING = 2;
  public static final int MSG_PAUSED = 3;
  /** Playback stopped and the stream was let go. */
  public static final int MSG_STOPPED = 4;
  /** arg1: the position in ms; arg2: the buffered percentage; obj: the Integer duration in ms. */
  public static final int MSG_PROGRESS = 5;
  /** A stream is loading, or playback waits for data. */
  public static final int MSG_LOADING = 6;
  /** Playback goes on after waiting for data. */
  public static final int MSG_BUFFERED = 7;
  public static final int MSG_ENDED = 8;
  /** arg1 and arg2: MediaPlayer's error what and extra; obj: the Exception, if one was thrown. */
  public static final int MSG_ERROR = 9;
  /** A seek completed while playing. */
  public static final int MSG_SEEKED = 11;

  /**
   * Progress is sent every 500 ms while playing, and once more at pause, end, seek or prepare.
   */
  private static final int PROGRESS_INTERVAL_MILLIS = 500;

  private final SurfaceView surfaceView;
  /**
   * Iteration works on a snapshot, so adding a listener, or release() clearing the list, during a
   * notify does not throw ConcurrentModificationException.
   */
  private final List<Handler> listeners = new CopyOnWriteArrayList<Handler>();
  /**
   * The progress loop runs on the main thread, like the other calls into mediaPlayer.
   */
  private final Handler progressHandler = new Handler(Looper.getMainLooper());
  private final Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      notifyProgress();
      // Rescheduling stops once playback pauses or ends; start() posts the loop again.
      if (isPlaying()) {
        progressHandler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
      }
    }
  };

  private SurfaceHolder surfaceHolder;
  private MediaPlayer mediaPlayer;
  private boolean prepared;
  private boolean playWhenReady;
  private boolean startedOnce;
  /**
   * The position to seek to once the player is prepared; 0 means none.
   */
  private int startPosition;
  /**
   * The last known position, answered by getCurrentPosition() while no player is prepared.
   */
  private int lastPosition;
  private int bufferedPercent;
  private int videoWidth;
  private int videoHeight;

  public YouTubePlayer(Context context) {
    this(context, null);
  }

  public YouTubePlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.BLACK);
    surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(this);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.addRule(CENTER_IN_PARENT);
    addView(surfaceView, params);
  }

  public void addListener(Handler listener) {
    listeners.add(Preconditions.checkNotNull(listener, "listener cannot be null"));
  }

  public void loadVideo(Stream stream) {
    loadVideo(stream, 0);
  }

  /** Loads the stream and plays it from the position, once it is ready. */
  public void loadVideo(Stream stream, int positionMillis) {
    Preconditions.checkNotNull(stream, "stream cannot be null");
    // The previous player is let go first; its late callbacks fail the mp == mediaPlayer checks.
    releaseMediaPlayer();
    startPosition = positionMillis;
    lastPosition = positionMillis;
    bufferedPercent = 0;
    // Loading always plays when ready, even after an earlier pauseVideo().
    playWhenReady = true;
    notifyListeners(MSG_LOADING, 0, 0, null);
    MediaPlayer player = new MediaPlayer();
    // The field is set before setDataSource, so the catch below releases this player.
    mediaPlayer = player;
    player.setOnPreparedListener(this);
    player.setOnCompletionListener(this);
    player.setOnErrorListener(this);
    player.setOnBufferingUpdateListener(this);
    player.setOnInfoListener(this);
    player.setOnSeekCompleteListener(this);
    player.setOnVideoSizeChangedListener(this);
    try {
      player.setDataSource(getContext(), stream.uri);
      // The surface may not exist yet; in that case surfaceCreated() attaches it later.
      attachSurface();
      player.prepareAsync();
    } catch (IOException | RuntimeException e) {
      L.e("can't load " + stream, e);
      releaseMediaPlayer();
      notifyListeners(MSG_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, e);
    }
  }

  /** A live stream has no start position to seek to. */
  public void loadLiveVideo(Stream stream) {
    loadVideo(stream, 0);
  }

  public void playVideo() {
    playWhenReady = true;
    // Before the player is prepared, only the flag is set; onPrepared() then starts playback.
    if (prepared && !mediaPlayer.isPlaying()) {
      start();
    }
  }

  public void pauseVideo() {
    playWhenReady = false;
    if (mediaPlayer != null) {
      // MSG_PAUSED is sent whenever a player exists, even if it was still preparing or already
      // paused.
      if (prepared && mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
        notifyProgress();
      }
      notifyListeners(MSG_PAUSED, 0, 0, null);
    }
  }

  public void seekTo(int positionMillis) {
    lastPosition = positionMillis;
    if (prepared) {
      // A seek before the player is prepared is kept and done in onPrepared().
      mediaPlayer.seekTo(positionMillis);
    } else {
      startPosition = positionMillis;
    }
  }

  /** Stops playback and lets the stream go; loading one plays again. */
  public void stopVideo() {
    // With nothing loaded, no MSG_STOPPED is sent.
    if (mediaPlayer != null) {
      releaseMediaPlayer();
      notifyListeners(MSG_STOPPED, 0, 0, null);
    }
  }

  public boolean isPlaying() {
    // prepared is true only while mediaPlayer is set; releaseMediaPlayer() clears both together.
    return prepared && mediaPlayer.isPlaying();
  }

  public int getCurrentPosition() {
    return prepared ? mediaPlayer.getCurrentPosition() : lastPosition;
  }

  /** Stops playback for good; the listeners hear nothing after this. */
  public void release() {
    // MSG_STOPPED is queued before the list is cleared, so listeners still hear it.
    stopVideo();
    listeners.clear();
    surfaceView.getHolder().removeCallback(this);
  }

  private void start() {
    mediaPlayer.start();
    // Only the first start of a stream counts as its start; a replay or resume is just playing.
    if (!startedOnce) {
      startedOnce = true;
      notifyListeners(MSG_STARTED, 0, 0, null);
    }
    notifyListeners(MSG_PLAYING, 0, 0, null);
    // Removing before posting keeps only one progress loop running.
    progressHandler.removeCallbacks(progressRunnable);
    progressHandler.post(progressRunnable);
  }

  private void releaseMediaPlayer() {
    progressHandler.removeCallbacks(progressRunnable);
    if (mediaPlayer != null) {
      // This must run before prepared becomes false, or it would read the old lastPosition instead
      // of the player.
      lastPosition = getCurrentPosition();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    prepared = false;
    // Reset so that the next stream sends MSG_STARTED again.
    startedOnce = false;
  }

  private void attachSurface() {
    if (mediaPlayer != null && surfaceHolder != null) {
      mediaPlayer.setDisplay(surfaceHolder);
      // The screen stays on only while the player is actually playing.
      mediaPlayer.setScreenOnWhilePlaying(true);
    }
  }

  private void notifyProgress() {
    if (prepared) {
      lastPosition = mediaPlayer.getCurrentPosition();
      notifyListeners(MSG_PROGRESS, lastPosition, bufferedPercent,
          Integer.valueOf(mediaPlayer.getDuration()));
    }
  }

  private void notifyListeners(int what, int arg1, int arg2, Object obj) {
    for (Handler listener : listeners) {
      // Each handler gets its own Message, because a Message can be sent only once.
      Message.obtain(listener, what, arg1, arg2, obj).sendToTarget();
    }
  }

  // MediaPlayer listeners; a player that was let go meanwhile is not heard.

  @Override
  public void onPrepared(MediaPlayer mp) {
    if (mp != mediaPlayer) {
      return;
    }
    prepared = true;
    // A position of 0 needs no seek. startPosition is cleared so it is not applied twice.
    if (startPosition > 0) {
      mp.seekTo(startPosition);
      startPosition = 0;
    }
    if (playWhenReady) {
      start();
    } else {
      // When not playing, one progress message still tells listeners the duration and position.
      notifyProgress();
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if (mp == mediaPlayer) {
      // The loop is stopped, and a final progress message reports the end position before
      // MSG_ENDED.
      progressHandler.removeCallbacks(progressRunnable);
      notifyProgress();
      notifyListeners(MSG_ENDED, 0, 0, null);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    if (mp == mediaPlayer) {
      L.w("playback error " + what + "/" + extra);
      // A player in error has no position to ask for.
      prepared = false;
      releaseMediaPlayer();
      notifyListeners(MSG_ERROR, what, extra, null);
    }
    // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
    return true;
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    // This is read by the next progress message.
    bufferedPercent = percent;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    if (mp == mediaPlayer && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
      notifyListeners(MSG_LOADING, 0, 0, null);
      return true;
    } else if (mp == mediaPlayer && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
      notifyListeners(MSG_BUFFERED, 0, 0, null);
      return true;
    }
    return false;
  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
    if (mp == mediaPlayer) {
      notifyProgress();
      if (isPlaying()) {
        // MSG_SEEKED is sent only while playing; a paused seek reports only progress.
        notifyListeners(MSG_SEEKED, 0, 0, null);
      }
    }
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    videoWidth = width;
    videoHeight = height;
    // Remeasuring fits the surface to the new aspect ratio.
    requestLayout();
  }

  // SurfaceHolder.Callback

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceHolder = holder;
    attachSurface();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceHolder = null;
    // Without a surface, playback stops; the stream must be loaded again to play.
    stopVideo();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The surface keeps the video's aspect ratio, letterboxed inside the player.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
    if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
      // Cross-multiplying in long compares the aspect ratios without floats. A 1920x1080 video in
      // a 1000x1000 player is wider, so it becomes 1000x562.
      boolean wider = (long) videoWidth * height > (long) width * videoHeight;
      params.width = wider ? width : height * videoWidth / videoHeight;
      params.height = wider ? width * videoHeight / videoWidth : height;
    } else {
      // Until the video size is known, the surface fills the player.
      params.width = LayoutParams.MATCH_PARENT;
      params.height = LayoutParams.MATCH_PARENT;
    }
    // super runs after the params change, so the surface is measured with its new size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
