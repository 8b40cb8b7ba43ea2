/*
 * Keeps recent log records in a fixed-capacity byte ring, evicting the oldest whole records when a
 * new one does not fit, and turns them back into text on demand. Each record is stored as an
 * 8-byte big-endian timestamp, then the UTF-8 bytes of the formatted message, then a NUL
 * terminator. addLogRecord writes that layout and readLogs walks it record by record, decoding
 * each message and prefixing a formatted date. Both lock on the instance, and the message and date
 * formatting can be swapped within the package through the two setters.
 */
package com.yahoo.mobile.client.share.logging;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.yahoo.mobile.client.share.util.ByteRingBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggingFIFOBuffer {
  public static final int DEFAULT_LOG_SIZE = 256 * 1024; // 256 KB
  public static final int MIN_LOG_SIZE = 1024; // 1 KB
  public static final int MAX_LOG_SIZE = 1024 * 1024; // 1 MB

  private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US);
  private static final byte NUL_BYTE = 0x0; // String null terminator
  private static final int SIZEOF_LONG = Long.SIZE/Byte.SIZE;

  private ByteRingBuffer mBuffer;

  private DateFormatter mDateFormatter = new DefaultDateFormatter();
  private LogStringFormatter mLogStringFormatter = new DefaultLogStringFormatter();

  public LoggingFIFOBuffer() {
    this.mBuffer = new ByteRingBuffer(DEFAULT_LOG_SIZE);
  }

  /**
   * Sizes below MIN_LOG_SIZE fall back to DEFAULT_LOG_SIZE, not to the minimum, and sizes at or
   * above MAX_LOG_SIZE are clamped: 500 gives 262144 and 2000000 gives 1048576.
   */
  public LoggingFIFOBuffer(@IntRange(from = 0) int size) {
    if (size < MIN_LOG_SIZE) {
      size = DEFAULT_LOG_SIZE;
    } else if (size >= MAX_LOG_SIZE) {
      size = MAX_LOG_SIZE;
    }

    this.mBuffer = new ByteRingBuffer(size);
  }

  @NonNull
  LoggingFIFOBuffer setDateFormatter(@NonNull DateFormatter formatter) {
    if (formatter == null) {
      throw new NullPointerException();
    }

    mDateFormatter = formatter;
    return this;
  }

  @NonNull
  LoggingFIFOBuffer setLogStringFormatter(@NonNull LogStringFormatter formatter) {
    if (formatter == null) {
      throw new NullPointerException();
    }

    mLogStringFormatter = formatter;
    return this;
  }

  public @IntRange(from=0) int size() {
    return mBuffer.capacity();
  }

  public void addLogRecord(@IntRange(from=0) long timestamp, char level,
                           @NonNull String tag, @NonNull String message) {
    // A NUL ends a record, so one inside the text becomes a space.
    message = mLogStringFormatter.format(level, tag, message).replace('\0', ' ');
    byte[] tsBytes = toBytes(timestamp);
    // Caps the message so one whole record (8 + message + 1 bytes) fits in an empty buffer; with a
    // capacity of 1024 the cap is 1015 bytes.
    byte[] msgBytes = toBytes(message, mBuffer.capacity() - tsBytes.length - 1);
    int numBytes = tsBytes.length + msgBytes.length + 1;

    synchronized (this) {
      // Drops the oldest record each pass. Its timestamp bytes are skipped by length before
      // searching for the NUL, because a millisecond timestamp has zero high bytes that would
      // otherwise be taken as the terminator.
      while (mBuffer.space() < numBytes) {
        mBuffer
                .discard(tsBytes.length)
                .discardUntil(NUL_BYTE);
      }

      mBuffer
              .put(tsBytes)
              .put(msgBytes)
              .put(NUL_BYTE);
    }
  }

  @NonNull
  public String readLogs() {
    StringBuilder sb = new StringBuilder((int) (1.2 * mBuffer.capacity()));

    byte[] tsBytes = new byte[SIZEOF_LONG];
    CharBuffer cb = CharBuffer.allocate(1024);
    ByteBuffer bb = ByteBuffer.allocate(1024);
    CharsetDecoder utf8Decoder = StandardCharsets.UTF_8.newDecoder();
    utf8Decoder.onMalformedInput(CodingErrorAction.REPLACE);
    utf8Decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

    synchronized (this) {
      ByteRingBuffer buffer = new ByteRingBuffer(mBuffer);

      while (buffer.count() > 0) {
        buffer.get(tsBytes);
        long timestamp = toLong(tsBytes);

        sb.append(mDateFormatter.format(timestamp));
        sb.append(" ");

        boolean endOfEntry = false;
        while (!endOfEntry) {
          // Moves bytes into the 1024-byte chunk until it is full or the record's NUL is reached.
          // The decoder is told input has ended only at the NUL, so a multi-byte character split
          // across chunks is kept by compact() and finished on the next pass.
          while (bb.remaining() > 0) {
            byte b = buffer.get();

            if (b == NUL_BYTE) {
              endOfEntry = true;
              break;
            }

            bb.put(b);
          }

          utf8Decoder.decode((ByteBuffer) ((Buffer) bb).flip(), cb, endOfEntry);
          sb.append(((Buffer) cb).flip());
          ((Buffer) cb).clear();
          bb.compact();
        }

        // Flush CharsetDecoder
        utf8Decoder.flush(cb);
        sb.append(((Buffer) cb).flip());
        sb.append("\n");

        // Reset buffers
        ((Buffer) cb).clear();
        ((Buffer) bb).clear();
        utf8Decoder.reset();
      }
    }

    return sb.toString();
  }

  @NonNull
  public byte[] readLogBytes() {
    String logs = readLogs();
    return logs.getBytes(StandardCharsets.UTF_8);
  }

  @NonNull
  static byte[] toBytes(@NonNull String s, @IntRange(from = 0, to = Integer.MAX_VALUE) int maxBytes) {
    // Each char encodes to at least one byte, so cutting to maxBytes chars first bounds the work
    // before encoding.
    if (s.length() > maxBytes) {
      s = s.substring(0, maxBytes);
    }

    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    if (bytes.length <= maxBytes) {
      return bytes;
    }

    // Find last valid byte
    int i = maxBytes;
    // Backs up over UTF-8 continuation bytes (10xxxxxx) so the cut lands on a character start. For
    // "é€" with maxBytes 3, the bytes are C3 A9 E2 82 AC; byte 3 is 82, so i drops to 2 and only
    // "é" is kept.
    while (i > 0 && (bytes[i] & 0xc0) == 0x80) {
      i--;
    }

    byte[] newBytes = new byte[i];
    System.arraycopy(bytes, 0, newBytes, 0, i);
    return newBytes;
  }

  @NonNull
  static byte[] toBytes(@IntRange(from = 0) long val) {
    // Writes the lowest byte last, so 258 becomes 00 00 00 00 00 00 01 02; toLong reads the bytes
    // back in the same order.
    byte[] bytes = new byte[SIZEOF_LONG];
    for (int i = SIZEOF_LONG - 1; i > 0; i--) {
      bytes[i] = (byte) val;
      val >>>= Byte.SIZE;
    }
    bytes[0] = (byte) val;
    return bytes;
  }

  @IntRange(from = 0)
  static long toLong(@NonNull byte[] bytes) {
    long val = 0;

    for (int i = 0; i < SIZEOF_LONG; i++) {
      val <<= Byte.SIZE;
      val |= bytes[i] & 0xff;
    }

    return val;
  }

  interface LogStringFormatter {
    @NonNull
    String format(char level, @NonNull String tag, @NonNull String message);
  }

  class DefaultLogStringFormatter implements LogStringFormatter {
    @Override
    @NonNull
    public String format(char level, @NonNull String tag, @NonNull String message) {
       // Produces lines such as "[ 1/main -- 1234 ] D/Tag: msg", adding the current thread id and
       // name and the process id.
       return new StringBuilder(1024)
          .append("[ ")
          .append(Thread.currentThread().getId())
          .append("/")
          .append(Thread.currentThread().getName())
          .append(" -- ")
          .append(android.os.Process.myPid())
          .append(" ] ")
          .append(level)
          .append("/")
          .append(tag)
          .append(": ")
          .append(message)
          .toString();
    }
  }

  interface DateFormatter {
    @NonNull
    String format(@IntRange(from = 0) long timestamp);
  }

  class DefaultDateFormatter implements DateFormatter {
    @Override
    @NonNull
    public String format(@IntRange(from = 0) long timestamp) {
      // The formatter is shared by every buffer and is not thread-safe.
      synchronized (DATE_FORMATTER) {
        return DATE_FORMATTER.format(new Date(timestamp));
      }
    }
  }
}
