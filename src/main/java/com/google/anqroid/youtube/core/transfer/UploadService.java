/*
 * The service makes one task per transfer, and every task shares the HTTP client and answer
 * converter that onCreate builds. A task's run checks that the file exists, reports its size, then
 * PUTs it through the inner entity, which streams the file in chunks and reports progress as it
 * goes. The answer becomes a Video for the listener's completion call. Failures become a
 * TransferException. Its last argument is true for a missing file, a status below 500 or an
 * unreadable answer, and false for other I/O errors. cancel and run share the volatile request and
 * flag, so a failure after cancel is reported as a cancel instead of an error.
 */
package com.google.anqroid.youtube.core.transfer;

import android.os.Bundle;

import com.google.anqroid.youtube.core.L;
import com.google.anqroid.youtube.core.converter.ConverterException;
import com.google.anqroid.youtube.core.converter.XmlParser;
import com.google.anqroid.youtube.core.converter.http.VideoResponseConverter;
import com.google.anqroid.youtube.core.model.Video;
import com.google.anqroid.youtube.core.utils.Preconditions;
import com.google.anqroid.youtube.core.utils.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProxySelector;

/**
 * Uploads video files: each task PUTs the file's bytes to the upload destination the data API
 * gave (the transfer's networkUri) and hands back the new video in outputExtras "video".
 */
public class UploadService extends TransferService {

  /**
   * Size of each chunk read from the file and written to the connection, and the smallest progress
   * step.
   */
  private static final int BUFFER_SIZE = 8192;
  /**
   * Applies both to opening the connection and to each wait for data on the socket.
   */
  private static final int TIMEOUT_MS = 60 * 1000;

  /**
   * Shared by every task of this service; its connection manager is the thread-safe kind.
   */
  private DefaultHttpClient httpClient;
  private VideoResponseConverter videoConverter;

  @Override
  public void onCreate() {
    // Built before the service restores and starts its transfers. The client honours the
    // platform's proxy setting, as the app's other clients do.
    HttpParams params = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
    HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
    SchemeRegistry schemes = new SchemeRegistry();
    // Only the http scheme is registered, with port 80 as its default.
    schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    httpClient =
        new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
    // The service retries failed transfers with backoff; the client does not retry on its own.
    httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
    videoConverter = new VideoResponseConverter(new XmlParser(), Util.isLargeScreen(this));
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the pooled connections once the base service has finished its own teardown.
    httpClient.getConnectionManager().shutdown();
  }

  @Override
  protected TransferTask createTask(MutableTransfer transfer, TransferTask.Listener listener) {
    // Each task is bound to one file path and destination, and both must be non-null.
    return new UploadTask(transfer.filePath, transfer.networkUri, listener);
  }

  @Override
  protected String getDatabaseName() {
    return "uploads.db";
  }

  @Override
  protected String getTransferPolicyPreference() {
    return "upload_policy";
  }

  private final class UploadTask implements TransferTask {

    private final String filePath;
    private final String networkUri;
    private final TransferTask.Listener listener;
    /**
     * Volatile because cancel reads these fields while run may be writing them.
     */
    private volatile HttpPut request;
    private volatile boolean canceled;

    UploadTask(String filePath, String networkUri, TransferTask.Listener listener) {
      this.filePath = Preconditions.checkNotNull(filePath);
      this.networkUri = Preconditions.checkNotNull(networkUri);
      this.listener = Preconditions.checkNotNull(listener);
    }

    @Override
    public void cancel() {
      // The flag is set before the abort so that run sees it, whichever of the two gets there
      // first.
      canceled = true;
      HttpPut current = request;
      if (current != null) {
        current.abort();
      }
    }

    @Override
    public void run() {
      File file = new File(filePath);
      if (!file.isFile()) {
        listener.onError(filePath, new TransferException("no file " + filePath, null, true));
        return;
      }
      listener.onSize(filePath, file.length());
      try {
        HttpPut put = new HttpPut(networkUri);
        put.setEntity(new FileEntity(file));
        // The request is published before the flag is checked: a cancel after this line aborts it,
        // and a cancel before it is caught just below.
        request = put;
        if (canceled) {
          throw new IOException("canceled");
        }
        HttpResponse response = httpClient.execute(put);
        Video video;
        try {
          video = videoConverter.convertResponse(response);
        } finally {
          // Releases the connection when the converter left the answer unread.
          if (response.getEntity() != null) {
            response.getEntity().consumeContent();
          }
        }
        Bundle outputExtras = new Bundle();
        outputExtras.putSerializable("video", video);
        listener.onCompleted(filePath, outputExtras);
      } catch (HttpResponseException e) {
        // The server's refusals (4xx) do not change on retry; its failures (5xx) may.
        report(new TransferException("upload answered " + e.getStatusCode(), e,
            e.getStatusCode() < 500));
      } catch (ConverterException e) {
        // Treated like a refusal: passes true, as a status below 500 does.
        report(new TransferException("unreadable upload answer", e, true));
      } catch (IOException e) {
        // Covers aborts and the "canceled" exceptions too, which report turns into a cancel.
        report(new TransferException("upload interrupted", e, false));
      }
    }

    private void report(TransferException e) {
      // A cancel ends the upload with an exception, so once the flag is set any failure counts as
      // a cancel.
      if (canceled) {
        listener.onCanceled(filePath);
      } else {
        L.w("upload failed " + filePath, e);
        listener.onError(filePath, e);
      }
    }

    /** The file's bytes, reporting progress about every hundredth of the file. */
    private final class FileEntity extends AbstractHttpEntity {

      private final File file;

      FileEntity(File file) {
        this.file = file;
        setContentType("application/octet-stream");
      }

      @Override
      public boolean isRepeatable() {
        // Repeatable because getContent opens a new stream on each call.
        return true;
      }

      @Override
      public long getContentLength() {
        return file.length();
      }

      @Override
      public InputStream getContent() throws IOException {
        return new FileInputStream(file);
      }

      @Override
      public void writeTo(OutputStream out) throws IOException {
        long total = file.length();
        // A 50,000,000-byte file steps every 500,000 bytes. A 100,000-byte file would step every
        // 1,000, but the floor raises that to 8192.
        long step = Math.max(total / 100, BUFFER_SIZE);
        long sent = 0;
        long reported = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = getContent();
        try {
          for (int n; (n = in.read(buffer)) != -1; ) {
            // Checked per chunk so that a cancel stops the stream within one buffer.
            if (canceled) {
              throw new IOException("canceled");
            }
            out.write(buffer, 0, n);
            sent += n;
            // The sent == total test makes sure the last chunk is always reported, even when it is
            // smaller than a step.
            if (sent - reported >= step || sent == total) {
              reported = sent;
              listener.onProgress(filePath, sent);
            }
          }
          out.flush();
        } finally {
          // Closes the file stream whether the write ends normally or throws.
          in.close();
        }
      }

      @Override
      public boolean isStreaming() {
        return false;
      }
    }
  }
}
