/*
 * Describes one data request: a non-null URI, an HTTP method code, an optional body and headers, a
 * byte range given by position and length, a key and flags. The constructor checks the range,
 * normalizes the body and freezes a copy of the headers. toBuilder puts every field back into a
 * DataSpecBuilder, and toString gives a readable summary.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DataSpec {
   public static final int DEFAULT_FLAGS;
   public final int flags;
   public final byte[] httpBody;
   public final int httpMethod;
   public final Map httpRequestHeaders;
   public final String key;
   public final long length;
   public final long position;
   public final Uri uri;

   static {
      DEFAULT_FLAGS = 0;
      LibraryLoader.register("media3.datasource");
   }

   public DataSpec(final Uri uri, final int httpMethod, byte[] httpBody, final Map httpRequestHeaders, final long position, final long length, final String key, final int flags) {
      boolean check;
      checkBody: {
         boolean bodyEmpty = false;
         // Each range condition is put in check and passed to yb.g: position must be zero or more,
         // and length must be positive or exactly -1, so a length of 0 or -5 fails.
         if (position >= 0L) {
            check = true;
         } else {
            check = false;
         }

         yb.g(check);
         if (position >= 0L) {
            check = true;
         } else {
            check = false;
         }

         yb.g(check);
         if (length > 0L) {
            check = true;
         } else {
            check = false;
            if (length == -1L) {
               check = true;
            }
         }

         yb.g(check);
         // getClass on a null uri throws NullPointerException, so a null URI is never stored.
         uri.getClass();
         this.uri = uri;
         this.httpMethod = httpMethod;
         // check ends up false only for a body of at least one byte; a null or zero-length array
         // leaves it true.
         if (httpBody != null) {
            check = bodyEmpty;
            if (httpBody.length != 0) {
               break checkBody;
            }
         }

         check = true;
      }

      // An empty body is stored as null
      if (check) {
         httpBody = null;
      }

      this.httpBody = httpBody;
      // The headers are copied into a new HashMap before wrapping, so later changes to the
      // caller's map do not show here.
      this.httpRequestHeaders = Collections.unmodifiableMap((Map<? extends Object, ? extends Object>)(new HashMap<Object, Object>(httpRequestHeaders)));
      this.position = position;
      this.length = length;
      this.key = key;
      this.flags = flags;
   }

   public DataSpec(Uri uri) {
      // Defaults: method 1 (printed as GET), no body, no headers, position 0, length -1, no key
      // and flags 0.
      this(uri, 1, null, Collections.EMPTY_MAP, 0L, -1L, null, 0);
   }

   public final DataSpecBuilder toBuilder() {
      DataSpecBuilder builder = new DataSpecBuilder();
      builder.uri = this.uri;
      builder.httpMethod = this.httpMethod;
      builder.httpBody = this.httpBody;
      builder.httpRequestHeaders = this.httpRequestHeaders;
      builder.position = this.position;
      builder.length = this.length;
      builder.key = this.key;
      builder.flags = this.flags;
      return builder;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("DataSpec[");
      int method = this.httpMethod;
      String methodName;
      // Codes 1, 2 and 3 print as GET, POST and HEAD; any other code calls UnreachableHandler.fail
      // and returns null.
      if (method != 1) {
         if (method != 2) {
            if (method != 3) {
               UnreachableHandler.fail();
               return null;
            }

            methodName = "HEAD";
         } else {
            methodName = "POST";
         }
      } else {
         methodName = "GET";
      }

      builder.append(methodName).append(" ").append(this.uri).append(", ").append(this.position).append(", ").append(this.length).append(", ").append(this.key).append(", ");
      return FormattingUtil.appendAndBuild(builder, this.flags, "]");
   }
}
