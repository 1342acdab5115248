import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a resource file into memory and reads it line by line.
 * The resource name passed to the constructor must be the full path,
 * starting with a slash, e.g. /MyFile.txt
 */
public class TextResource {
  public byte[] data;
  public int length;
  public int position;
  public XorUtf8Reader reader;

  public TextResource(String fileName) {
    data = loadBytes(fileName);
    if (data != null)
      open();
  }

  /**
   * Reads in 1024-byte chunks until one cannot be filled, then copies them into one array of the
   * exact size. The buffers array starts with room for 32 chunks and doubles when it is full.
   */
  public byte[] loadBytes(String fileName) {
    final int chunkLen = 1024;
    byte[][] buffers = new byte[32][1];
    InputStream is;
    int bytesRead;
    int length;
    int count = 0;
    int chunkCount = 0;
    byte[] buffer = null;
    int offset = 0;

    is = openStream(fileName);
    if (is == null)
      return null;

    for (;;) {
      if (chunkCount == buffers.length) {
        byte[][] grown = new byte[chunkCount * 2][];
        System.arraycopy(buffers, 0, grown, 0, chunkCount);
        buffers = grown;
      }
      buffers[chunkCount] = new byte[chunkLen];
      try {
        bytesRead = is.read(buffers[chunkCount]);
        // A read may return fewer bytes before the end, so the chunk is topped up until it is
        // full or the stream ends.
        while (bytesRead > 0 && bytesRead < chunkLen) {
          int more = is.read(buffers[chunkCount], bytesRead, chunkLen - bytesRead);
          if (more <= 0)
            break;
          bytesRead += more;
        }
      } catch (Exception e) {
        // A read error ends the loop like end of stream, keeping what was read so far.
        bytesRead = 0;
      }
      // end of stream counts as an empty chunk
      if (bytesRead < 0)
        bytesRead = 0;
      count += bytesRead;

      if (bytesRead != chunkLen)
        break;

      ++chunkCount;
    }

    try {
      is.close();
    } catch (Exception e) {
    }

    // coalesce all the loaded chunks into one
    buffer = new byte[count];
    for (int i = 0; i <= chunkCount; i++) {
      // Only the final chunk is partial; every earlier chunk was filled to chunkLen, or the loop
      // would have stopped there.
      length = i == chunkCount ? bytesRead : chunkLen;
      System.arraycopy(buffers[i], 0, buffer, offset, length);
      offset += length;
    }

    return buffer;
  }

  public InputStream openStream(String fileName) {
    InputStream is = null;

    try {
      is = getClass().getResourceAsStream(fileName);
    } catch (Exception e) {
    }
    return is;
  }

  public void close() {
    data = null;
    length = 0;
    position = 0;

    // A resource that was not found has no reader.
    if (reader != null) {
      try {
        reader.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    reader = null;
  }

  public void open() {
    length = data.length;
    position = 0;

    reader = new XorUtf8Reader(new ByteArrayInputStream(data));
  }

  /**
   * Returns null only at end of data with nothing pending, so an empty line in the middle comes
   * back as "". A '\r' is dropped, so CRLF and LF lines read the same.
   */
  public String readLine() {
    if (data == null)
      return null;

    StringBuffer line = new StringBuffer();
    int ch = '\n';
    try {
      while ((ch = reader.read()) != -1 && ch != '\n') {
        if (ch != '\r')
          line.append((char)ch);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (line.length() == 0) {
      if (ch == -1)
        return null;
      else
        return "";
    } else
      return line.toString();
  }
}
