/*
 * Reads characters from a byte stream whose bytes are each XORed with 62, undoing the mask and
 * decoding one-, two- or three-byte UTF-8 sequences; read returns one character code per call, or
 * -1 at end of stream.
 */
import java.io.IOException;
import java.io.InputStream;

public class XorUtf8Reader {
    private InputStream in;

    public XorUtf8Reader(InputStream in) {
        this.in = in;
    }

    public void close() throws IOException {
        this.in.close();
        this.in = null;
    }

    public int read() throws IOException {
        return this.readDecoded();
    }

    // Decodes one UTF-8 character whose bytes are XOR-masked
    private int readDecoded() throws IOException {
        int result = 0;
        int first = this.in.read();
        if (first == -1) {
            result = -1;
        } else {
            int lead = first ^ 62;
            if ((lead & 128) == 0) {
                result = lead;
            } else if ((lead & 224) == 192) {
                // After unmasking, a lead byte of 0xC3 followed by 0xA9 gives (3 << 6) | 41 = 233.
                result = (lead & 31) << 6
                        | ((this.in.read() ^ 62) & 63);
            } else if ((lead & 240) == 224) {
                result = (lead & 15) << 12
                        | ((this.in.read() ^ 62) & 63) << 6
                        | ((this.in.read() ^ 62) & 63);
            }
        }

        return result;
    }
}
