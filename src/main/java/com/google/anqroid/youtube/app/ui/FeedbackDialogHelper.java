/*
 * Builds a titled dialog whose content is a ListView with two fixed feedback choices. Each row
 * shows a title and a subtitle taken from string resources. Choosing the first row dismisses the
 * dialog and opens a localized feedback URL, built from the app version and a path resource.
 * Choosing the second row dismisses the dialog and launches Google feedback through BugReporter.
 */
package com.google.anqroid.youtube.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.app.YouTubeApplication;
import com.google.anqroid.youtube.core.adapter.ArrayListAdapter;
import com.google.anqroid.youtube.core.utils.BugReporter;
import com.google.anqroid.youtube.core.utils.ExternalIntents;
import com.google.anqroid.youtube.core.utils.Preconditions;

/**
 * Provides a dialog for sending feedback.
 */
public class FeedbackDialogHelper {

  private final Activity activity;

  /**
   * Creates a new FeedbackDialogHelper
   */
  public FeedbackDialogHelper(Activity activity) {
    this.activity = Preconditions.checkNotNull(activity, "activity may not be null");
  }

  /**
   * Creates a new dialog.
   *
   * @return The new dialog
   */
  public Dialog createDialog() {
    final Dialog dialog = new Dialog(activity);
    dialog.setTitle(R.string.preference_send_feedback);
    final ListView listView = new ListView(activity);

    final FeedbackListAdapter adapter = new FeedbackListAdapter(activity);
    // The order of the adds matters, because the click switch below maps position 0 to this item
    // and position 1 to the next.
    adapter.add(new FeedbackItem(R.string.feedback_buganizer_title,
        R.string.feedback_buganizer_subtitle));
    adapter.add(new FeedbackItem(R.string.feedback_goto_google_title,
        R.string.feedback_goto_google_subtitle));
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Only positions 0 and 1 are handled, matching the two rows added above.
          switch (position) {
            case 0:
              dialog.dismiss();
              // The application must be a YouTubeApplication; its version goes into the feedback
              // URL.
              YouTubeApplication app = (YouTubeApplication)activity.getApplication();
              ExternalIntents.viewUri(activity,
                  Uri.parse(ExternalIntents.getLocalizedFeedbackUrl(
                      activity, app.getApplicationVersion(), R.string.feedback_buganizer_path)));
              break;
            case 1:
              dialog.dismiss();
              BugReporter.launchGoogleFeedback(activity);
              break;
          }
        }
      });

    dialog.setContentView(listView);
    return dialog;
  }

  private static class FeedbackItem {
    /**
     * The fields hold string resource ids, not text, and are resolved when setText(int) binds
     * them.
     */
    public int title;
    public int subtitle;

    FeedbackItem(int title, int subtitle) {
      this.title = title;
      this.subtitle = subtitle;
    }
  }


  private class FeedbackListAdapter extends ArrayListAdapter<FeedbackItem> {
    private final LayoutInflater inflater;

    public FeedbackListAdapter(Context context) {
      super();
      Preconditions.checkNotNull(context, "context may not be null");
      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;

      // Recycled rows are reused, and a row is inflated only when none is given; passing parent
      // with false applies the parent's layout params without attaching the row.
      if (view == null) {
        view = inflater.inflate(R.layout.feedback_dialog_item, parent, false);
      }

      FeedbackItem item = getItem(position);
      TextView title = (TextView)view.findViewById(R.id.feedback_item_title);
      TextView subtitle = (TextView)view.findViewById(R.id.feedback_item_subtitle);
      // The null checks let a row layout leave out either text view without failing.
      if (title != null) {
        title.setText(item.title);
      }
      if (subtitle != null) {
        subtitle.setText(item.subtitle);
      }

      return view;
    }
  }
}
