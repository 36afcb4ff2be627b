package com.google.anqroid.youtube.core.converter.http;

import android.net.Uri;

import com.google.anqroid.youtube.core.converter.ConverterException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Reads where an upload's bytes go: the Location of the answer that opens the upload.
 */
public class UploadDestinationResponseConverter extends HttpResponseConverter<Uri> {

  @Override
  protected Uri convertResponseContent(HttpResponse response, HttpEntity entity)
      throws ConverterException {
    // Only the first Location header counts. This runs only for statuses below 300, because the
    // superclass rejects the rest.
    Header location = response.getFirstHeader("Location");
    if (location == null) {
      throw new ConverterException("no upload location");
    }
    return Uri.parse(location.getValue());
  }
}
