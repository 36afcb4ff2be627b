package com.google.anqroid.youtube.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.model.LiveEvent;

import java.util.Date;

/**
 * Times as the user reads them.
 */
public final class TimeUtil {

  private TimeUtil() {
  }

  /** "Live now", the start of an upcoming event, or when a finished one started. */
  public static CharSequence getLiveEventStatusText(Context context, LiveEvent liveEvent) {
    // Live is checked first, so an event that is live never shows its start time.
    if (liveEvent.isLiveNow()) {
      return context.getText(R.string.live_now);
    }
    String start = DateUtils.formatDateTime(context, liveEvent.start.getTime(),
        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    // An event that is neither live nor upcoming is taken as finished and gets the "streamed"
    // wording.
    return liveEvent.isUpcoming() ? start : context.getString(R.string.live_event_streamed, start);
  }

  /** How long ago the date was: in minutes, hours, days, months or years. */
  public static String getTimeAgoString(Date date, Resources resources) {
    // Dates in the future clamp to 0 minutes; 60000 is the number of milliseconds in a minute.
    long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 60000);
    long hours = minutes / 60;
    long days = hours / 24;
    // A year counts as 365 days and a month as 30: 400 days give "1 year", 45 days give "1 month".
    if (days >= 365) {
      return quantity(resources, R.plurals.years_ago, days / 365);
    } else if (days >= 30) {
      return quantity(resources, R.plurals.months_ago, days / 30);
    } else if (days > 0) {
      return quantity(resources, R.plurals.days_ago, days);
    } else if (hours > 0) {
      return quantity(resources, R.plurals.hours_ago, hours);
    }
    return quantity(resources, R.plurals.minutes_ago, minutes);
  }

  private static String quantity(Resources resources, int pluralsId, long count) {
    // The count goes in twice: once to pick the plural form, once to fill the format.
    return resources.getQuantityString(pluralsId, (int) count, (int) count);
  }
}
