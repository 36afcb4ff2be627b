/*
 * Maps an exception to a string resource and shows it as a long toast. isHttpException lets
 * callers test for one HTTP status. humanize checks the types from most to least specific, so a
 * subtype matches before a broader type can claim it.
 */
package com.google.anqroid.youtube.core;

import android.content.Context;
import android.widget.Toast;

import com.google.anqroid.youtube.R;
import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.player.MissingStreamException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

import java.io.IOException;

/**
 * Turns errors into messages the user can read.
 */
public final class ErrorHelper {

  private ErrorHelper() {
  }

  public static void showToast(Context context, Exception exception) {
    Toast.makeText(context, humanize(context, exception), Toast.LENGTH_LONG).show();
  }

  public static void showToast(Context context, int messageId) {
    Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
  }

  /** Whether the error is an HTTP answer with that status. */
  public static boolean isHttpException(Exception exception, int statusCode) {
    return exception instanceof HttpResponseException
        && ((HttpResponseException) exception).getStatusCode() == statusCode;
  }

  public static String humanize(Context context, Exception exception) {
    int messageId;
    if (exception instanceof HttpResponseException) {
      int status = ((HttpResponseException) exception).getStatusCode();
      // 401 and 403 both map to error_not_allowed and 404 maps to error_not_found. Any other
      // status, for example 500, maps to error_server.
      messageId = status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_FORBIDDEN
          ? R.string.error_not_allowed
          : status == HttpStatus.SC_NOT_FOUND ? R.string.error_not_found : R.string.error_server;
    } else if (exception instanceof MissingStreamException) {
      messageId = R.string.player_no_stream;
    } else if (exception instanceof ConverterException) {
      // A response that could not be converted is reported as a server fault, not a network one.
      messageId = R.string.error_server;
    } else if (exception instanceof IOException) {
      // This test comes after the HTTP one because HttpResponseException is an IOException. In the
      // reverse order, every HTTP status would read as a network error.
      messageId = R.string.error_network;
    } else {
      messageId = R.string.error_generic;
    }
    return context.getString(messageId);
  }
}
