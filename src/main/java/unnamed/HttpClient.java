package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The cookie table is static: it is shared by all instances and holds one value per host.
 * doRequest is synchronized, while cancel may run from another thread.
 */
public final class HttpClient {
   private HttpConnection connection;
   private InputStream inputStream;
   private OutputStream outputStream;
   public boolean cancelled = false;
   public boolean returnRawStream = false;
   private Object cancelLock = new Object();
   private Object connectionLock = new Object();
   private static Hashtable cookies = new Hashtable();

   /**
    * Closing the connection aborts a blocked read or write. The flag stops doRequest before it
    * opens each stream.
    */
   public final void cancel() {
      synchronized(this.cancelLock) {
         this.cancelled = true;
         this.closeConnection();
      }
   }

   /**
    * Each resource is closed on its own and close errors are ignored. The fields are then nulled,
    * so a repeated call does nothing.
    */
   public final void closeConnection() {
      synchronized(this.connectionLock) {
         if(this.inputStream != null) {
            try {
               this.inputStream.close();
            } catch (Exception e) {
               ;
            }
         }

         if(this.outputStream != null) {
            try {
               this.outputStream.close();
            } catch (Exception e) {
               ;
            }
         }

         if(this.connection != null) {
            try {
               this.connection.close();
            } catch (Exception e) {
               ;
            }
         }

         this.inputStream = null;
         this.outputStream = null;
         this.connection = null;
      }
   }

   /**
    * Reads exactly length bytes in chunks of at most 4096, and throws EOFException if the stream
    * ends early. Example: 10000 bytes arrive as reads of up to 4096, 4096 and 1808.
    */
   private static byte[] readLength(InputStream in, int length) throws IOException {
      byte[] chunk = new byte[Math.min(length, 4096)];
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
      int remaining = length;

      while(remaining > 0) {
         int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
         if(count < 0) {
            throw new EOFException();
         }

         buffer.write(chunk, 0, count);
         remaining -= count;
      }

      return buffer.toByteArray();
   }

   private static void setRequestHeaders(HttpConnection connection) throws IOException {
      connection.setRequestProperty("Accept", "*/*");
      if("POST".equals(connection.getRequestMethod())) {
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      }

      connection.setRequestProperty("Connection", "Close");
   }

   public final Object request(String gateway, String url, String method, Hashtable headers, Object body, Hashtable responseHeaders) throws IOException {
      if(!url.startsWith("http://")) {
         return null;
      }

      int slash = url.indexOf(47, "http://".length());
      String host;
      if(slash < 0) {
         host = url.substring("http://".length());
         url = "/";
      } else {
         host = url.substring("http://".length(), slash);
         url = url.substring(slash);
      }
      this.cancelled = false;
      return this.requestWithRetry(gateway, host, url, method, headers, body, responseHeaders);
   }

   public final Object requestWithRetry(String gateway, String host, String path, String method, Hashtable headers, Object body, Hashtable responseHeaders) throws IOException {
      Object result = null;
      this.cancelled = false;
      if((result = this.doRequest(gateway, host, path, method, headers, body, responseHeaders)) instanceof byte[]) {
         // Responses shorter than 10 bytes are returned without the WML check.
         if(result == null || ((byte[])((byte[])result)).length < 10) {
            return result;
         }

         byte[] data;
         if(result instanceof byte[]) {
            String head;
            // a WML page instead of the expected data: wait and ask once more
            if(StringUtil.indexOf(head = new String(data = (byte[])((byte[])result), 0, Math.min('\u1000', data.length)), "<wml>", 0) >= 0) {
               try {
                  Thread.sleep(1000L);
               } catch (Exception e) {
                  ;
               }

               result = this.doRequest(gateway, host, path, method, headers, body, responseHeaders);
            }

            return result;
         }
      }

      return result;
   }

   private synchronized Object doRequest(String gateway, String host, String path, String method, Hashtable headers, Object body, Hashtable responseHeaders) throws IOException {
      try {
         // With a gateway, the connection goes to the gateway and the real host travels in
         // X-Online-Host.
         String url = "http://" + (!StringUtil.isEmpty(gateway)?gateway:host) + path;
         long startTime = System.currentTimeMillis();
         MORANGE.instance.logger.log("request: " + url);
         // Opening under the cancel lock means a cancel either happens first, and null is
         // returned, or finds the connection and closes it.
         synchronized(this.cancelLock) {
            if(this.cancelled) {
               return null;
            }

            this.connection = (HttpConnection)Connector.open(url);
         }

         this.connection.setRequestMethod(method);
         setRequestHeaders(this.connection);
         String value;
         if(!StringUtil.isEmpty((String)(value = (String)((String)cookies.get(host))))) {
            this.connection.setRequestProperty("Cookie", value);
         }

         if(!StringUtil.isEmpty(gateway)) {
            this.connection.setRequestProperty("X-Online-Host", host);
         }

         if(headers != null) {
            Enumeration keys = headers.keys();

            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               String headerValue = (String)headers.get(key);
               this.connection.setRequestProperty(key, headerValue);
            }
         }

         byte[] payload = null;
         byte[] bytes;
         if(body instanceof byte[]) {
            bytes = (byte[])((byte[])body);
            payload = bytes;
         } else if(body instanceof LengthPrefixedBody) {
            bytes = ((LengthPrefixedBody)body).bytes;
            payload = bytes;
         }

         // Example: a 100-byte LengthPrefixedBody is sent as 104 bytes.
         int contentLength = payload == null?0:payload.length;
         // a LengthPrefixedBody body is sent with a 4-byte length prefix
         if(body instanceof LengthPrefixedBody && payload != null) {
            contentLength += 4;
         }

         // Content-Length is set only for POST.
         if(method.equals("POST")) {
            this.connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
            MORANGE.instance.logger.logLine("ReqLen: " + contentLength, true);
         }

         if(payload != null) {
            synchronized(this.cancelLock) {
               if(this.cancelled) {
                  this.closeConnection();
                  return null;
               }

               this.outputStream = this.connection.openOutputStream();
            }

            if(body instanceof LengthPrefixedBody) {
               CommonUtils.writeInt(this.outputStream, payload.length);
            }

            this.outputStream.write(payload);
         }

         // Forces the request out and the response headers in before they are read. The status
         // value is not used.
         this.connection.getResponseCode();
         int headerIndex = 0;

         Object result;
         // Walks the headers until getHeaderField returns null. For the same host, a later
         // Set-Cookie replaces an earlier one. In responseHeaders, a repeated key keeps its last
         // value.
         for(result = null; (value = this.connection.getHeaderField(headerIndex)) != null; ++headerIndex) {
            String headerKey = this.connection.getHeaderFieldKey(headerIndex);
            if(StringUtil.equalsIgnoreCase("Set-Cookie", headerKey)) {
               cookies.put(host, value);
            }

            if(responseHeaders != null) {
               responseHeaders.put(headerKey, value);
            }
         }

         // The connection stays open. The returned stream is not kept in inputStream, so
         // closeConnection closes only the connection.
         if(this.returnRawStream) {
            return this.connection.openInputStream();
         } else {
            byte[] response;
            int length;
            // A known length is read exactly. A zero or unknown (-1) length is read byte by byte
            // to the end of the stream.
            if((length = (int)this.connection.getLength()) > 0) {
               synchronized(this.cancelLock) {
                  if(this.cancelled) {
                     this.closeConnection();
                     return null;
                  }

                  this.inputStream = this.connection.openDataInputStream();
               }

               response = readLength(this.inputStream, length);
            } else {
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               synchronized(this.cancelLock) {
                  if(this.cancelled) {
                     this.closeConnection();
                     return null;
                  }

                  this.inputStream = this.connection.openInputStream();
               }

               while((length = this.inputStream.read()) >= 0) {
                  buffer.write(length);
               }

               response = buffer.toByteArray();
            }

            int elapsed = (int)(System.currentTimeMillis() - startTime);
            MORANGE.instance.logger.logLine("resp[" + elapsed + " ms]: " + response.length + " bytes", true);
            this.closeConnection();
            return response;
         }
      } catch (Throwable e) {
         MORANGE.instance.logger.log("SendHttp: " + e);
         this.closeConnection();
         // IOExceptions are rethrown after closing. Any other Throwable yields null.
         if(e instanceof IOException) {
            throw (IOException)e;
         } else {
            return null;
         }
      }
   }
}
