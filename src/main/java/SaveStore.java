/*
 * Wraps a record store that holds save data. The constructor opens the named store, creating it if
 * needed, and seeds an empty one. Integers are kept as four big-endian bytes through toBytes,
 * writeInt and readInt, and text as the bytes of a String. Store errors are printed and swallowed
 * rather than thrown.
 */
import javax.microedition.rms.RecordStore;

public class SaveStore {
  public RecordStore store;

  /**
   * Constructor to create and open a record store.
   *
   * @param recordStoreName
   *            name of record store
   */
  public SaveStore(String recordStoreName) {
    try {
      // open the record store, create if necessary
      store = RecordStore.openRecordStore(recordStoreName, true);
      // A new store gets five records, so record ids 1 to 5 exist for setRecord: three hold the
      // text new and two hold the integer 0 as four bytes.
      if (store.getNumRecords() == 0) {
        String initValue = "new";
        store.addRecord(initValue.getBytes(), 0, initValue.getBytes().length);
        store.addRecord(initValue.getBytes(), 0, initValue.getBytes().length);
        store.addRecord(initValue.getBytes(), 0, initValue.getBytes().length);
        store.addRecord(toBytes(0), 0, 4);
        store.addRecord(toBytes(0), 0, 4);
      }
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Reads four bytes big-endian: 0x00 0x00 0x01 0x2C gives 300.
   */
  public static int readInt(byte[] array, int offset) {
    int i = (toUnsigned(array[offset]) << 24)
            + (toUnsigned(array[offset + 1]) << 16)
            + (toUnsigned(array[offset + 2]) << 8)
            + toUnsigned(array[offset + 3]);
    return i;
  }

  public static byte[] toBytes(int value) {
    byte[] ret = new byte[4];
    ret[3] = (byte) (value & 0xff);
    ret[2] = (byte) ((value >> 8) & 0xff);
    ret[1] = (byte) ((value >> 16) & 0xff);
    ret[0] = (byte) ((value >> 24) & 0xff);
    return ret;
  }

  public static void writeInt(int value, byte[] dest, int offset) {
    System.arraycopy(toBytes(value), 0, dest, offset, 4);
  }

  /**
   * Java bytes are signed, so a byte of -1 becomes 255 here.
   */
  public static int toUnsigned(byte b) {
    int ret = b;
    if (ret < 0)
      ret += 0x100;
    return ret;
  }

  public void setRecord(int recordNum, byte[] buf) {
    try {
      store.setRecord(recordNum, buf, 0, buf.length);
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Returns null on any failure, and getRecordText passes that null on.
   */
  public byte[] getRecord(int recordNum) {
    byte[] retval;
    try {
      retval = store.getRecord(recordNum);
    } catch (Exception e) {
      System.out.println(e);
      retval = null;
    }
    return retval;
  }
  /**
   * A null string is ignored; getBytes uses the platform default encoding, as does new String in
   * getRecordText.
   */
  public void setRecordText(int recordNum, String s) {
    if (s != null)
      setRecord(recordNum, s.getBytes());
  }
  public String getRecordText(int recordNum) {
    byte[] retval;
    String r;

    retval = getRecord(recordNum);
    r = retval == null ? null : new String(retval);
    return r;
  }

  public void close() {
    try {
      store.closeRecordStore();
    } catch (Exception e) {
    }

    store = null;
  }
}
