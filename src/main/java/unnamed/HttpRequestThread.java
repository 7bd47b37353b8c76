/*
 * Runs one HTTP request on its own thread through MIDP's Connector and reports each stage, tagged
 * with the request id, to a CommandListener. run opens the connection, sets the method and
 * headers, writes the body for POST-style methods, reads the response code, then reads the whole
 * body in 1024-byte chunks and passes the bytes to handleResponse. Progress stages are numbered 0
 * through 7, and errors carry a code showing where they arose. HttpClient.begin is called after
 * each stage, and HttpClient.finish is called on the early-exit path and in the finally block.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpRequestThread extends Thread {

   private final CommandListener callback;

   private final int requestId;

   /**
    * Selects the Content-Type sent with the body: form-urlencoded when true, octet-stream when
    * false.
    */
   private final boolean formEncoded;

   /**
    * Method codes as mapped in run are 0 GET, 1 POST, 2 PUT, 3 DELETE and 4 HEAD. Any other value
    * leaves the connection's default method.
    */
   private final byte method;

   private final String url;

   private final byte[] body;

   HttpRequestThread(int requestId, CommandListener callback, byte method, String url, byte[] body, boolean formEncoded) {
      super();
      this.requestId = requestId;
      this.callback = callback;
      this.method = method;
      this.url = url;
      this.body = body;
      this.formEncoded = formEncoded;
   }


   public final void run() {
      HttpClient.begin(requestId);

      HttpConnection conn = null;
      OutputStream dos = null;
      InputStream dis = null;

      // Fail early when the platform has no HTTP connection support.
      try {
         Class.forName("javax.microedition.io.HttpConnection");
      } catch (Exception e) {
         callback.onError(requestId, 0, e);
         HttpClient.finish(requestId);
         return;
      }

      try {
         boolean headers = false;


         String requestUrl;
         // PUT and DELETE are tunnelled through POST.
         switch (method) {
            case 2:
               requestUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + "_method=PUT";
               break;
            case 3:
               requestUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + "_method=DELETE";
               break;
            default:
               requestUrl = url;
               break;
         }
         conn = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE, false);
         callback.onProgress(requestId, 0, null);
         HttpClient.begin(requestId);
         switch (method) {
            case 0:
               conn.setRequestMethod("GET");
               break;
            case 1:
               conn.setRequestMethod("POST");
               // The headers flag marks the methods that send a body. GET and HEAD never write
               // one, even when body is non-null.
               headers = true;
               break;
            case 2:
               conn.setRequestMethod("POST");
               headers = true;
               break;
            case 3:
               conn.setRequestMethod("POST");
               headers = true;
               break;
            case 4:
               conn.setRequestMethod("HEAD");
               break;
         }

         String agent = MidletBase.getPlatform();
         // Falls back to a fixed MIDP/CLDC profile string when the platform name is null.
         conn.setRequestProperty("User-Agent", agent == null ? "Profile/MIDP-2.0 Configuration/CLDC-1.0" : agent);
         conn.setRequestProperty("Content-Language", "en-US");
         conn.setRequestProperty("Connection", "close");

         if (headers && body != null) {
            conn.setRequestProperty("Content-Type", formEncoded ? "application/x-www-form-urlencoded" : "application/octet-stream");
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));

            dos = conn.openDataOutputStream();
            callback.onProgress(requestId, 1, null);
            HttpClient.begin(requestId);
            dos.write(body);
            callback.onProgress(requestId, 2, null);
            HttpClient.begin(requestId);

         }

         // A failure here reports code 1 and returns; the finally block still runs, so finish is
         // called and anything opened is closed.
         try {
            int responseCode = conn.getResponseCode();
            callback.onProgress(requestId, 3, new Integer(responseCode));
            HttpClient.begin(requestId);
         } catch (Exception e) {
            callback.onError(requestId, 1, e);
            return;
         }

         dis = conn.openDataInputStream();
         callback.onProgress(requestId, 4, null);
         HttpClient.begin(requestId);
         
         // The declared length is only reported as stage 5. Reading does not depend on it and
         // continues until the stream returns -1, so an unknown length (-1) still works.
         int length = (int) conn.getLength();
         
         callback.onProgress(requestId, 5, new Integer(length));
         HttpClient.begin(requestId);

         ByteBuilder builder = new ByteBuilder();
         byte[] buffer = new byte[1024];

         int bytesRead = 0;
         int totalBytesRead = 0;

         // Each chunk is appended, and the running total is reported as stage 6.
         while ((bytesRead = dis.read(buffer, 0, buffer.length)) != -1) {
            builder.append(buffer, 0, bytesRead);

            totalBytesRead += bytesRead;

            callback.onProgress(requestId, 6, new Integer(totalBytesRead));
            HttpClient.begin(requestId);
         }
         
         // The response is delivered before the final stage-7 progress call.
         callback.handleResponse(requestId, builder.getData());
         callback.onProgress(requestId, 7, null);

      } catch (ClassCastException e) {
         // Raised when Connector.open returns a connection that is not an HttpConnection; it is
         // reported as code 2, separate from the other failures (code 3).
         callback.onError(requestId, 2, e);
      } catch (Exception e) {
         callback.onError(requestId, 3, e);
      } finally {

         // finish runs before the streams close, so close errors are reported afterward: input as
         // 4, output as 6, connection as 5.
         HttpClient.finish(requestId);

         if (dis != null) {
            try {
               dis.close();
            } catch (Exception e) {
               callback.onError(requestId, 4, e);
            }
         }

         if (dos != null) {
            try {
               dos.close();
            } catch (Exception e) {
               callback.onError(requestId, 6, e);
            }
         }

         if (conn != null) {
            try {
               conn.close();
            } catch (Exception e) {
               callback.onError(requestId, 5, e);
            }
         }

      }
   }
}
