package dk.velrimex.roamingguard.util;

import dk.velrimex.roamingguard.RoamingGuardApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

  /**
   * Serialize the given object to a string
   */
  public static String serialize(Serializable obj) throws IOException {
    // null becomes "", which deserialize turns back into null.
    if (obj == null) return "";
    try {
      ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
      ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
      objStream.writeObject(obj);
      objStream.close();
      return encodeBytes(serialObj.toByteArray());
    } catch (Exception e) {
      // Any failure, including a non-serializable field, surfaces as InternalError, not
      // IOException.
      throw new InternalError("Serialization error: " + e.getMessage());
    }
  }

  /**
   * Deserialize the given object from a string. On failure the included MCC/MNC items are deleted.
   */
  public static Object deserialize(String str) throws IOException {
    if (str == null || str.length() == 0) return null;
    try {
      ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
      ObjectInputStream objStream = new ObjectInputStream(serialObj);
      return objStream.readObject();
    } catch (Exception e) {
      // Unreadable stored data is treated as lost: the included items are cleared and null
      // returned, so callers must handle null.
      RoamingGuardApp.instance.deleteIncludeMccMncItems();
      return null;
    }
  }

  /**
   * Encodes each byte as two characters in the range 'a'..'p', one for each nibble,
   * high nibble first.
   */
  public static String encodeBytes(byte bytes[]) {
    StringBuffer strBuf = new StringBuffer();

    for (int i = 0; i < bytes.length; i++) {
      // Each nibble 0..15 maps to 'a'..'p'; byte 0x3F becomes "dp". The mask drops sign bits from
      // the shift of negative bytes.
      strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ('a')));
      strBuf.append((char) (((bytes[i]) & 0xF) + ('a')));
    }
    return strBuf.toString();
  }

  /**
   * Inverse of encodeBytes. Expects an even length; an odd length throws
   * StringIndexOutOfBoundsException on the last pair.
   */
  public static byte[] decodeBytes(String str) {
    byte[] bytes = new byte[str.length() / 2];
    for (int i = 0; i < str.length(); i += 2) {
      char c = str.charAt(i);
      bytes[i / 2] = (byte) ((c - 'a') << 4);
      c = str.charAt(i + 1);
      // Low nibble is added to the shifted high nibble; the byte cast wraps values above 127,
      // restoring negative bytes.
      bytes[i / 2] += (c - 'a');
    }
    return bytes;
  }
}
