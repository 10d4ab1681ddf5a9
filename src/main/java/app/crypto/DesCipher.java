/*
 * Encrypts strings with DES under a text key and returns the ciphertext as uppercase hex; decrypt
 * reverses this. Both directions pad keys shorter than eight characters with '0', build a DES key
 * from the UTF-8 bytes, and use the provider's default DES transformation. Text encrypted here
 * therefore decrypts only with the same key string.
 */
package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher
{
  private static void appendHex(StringBuffer paramStringBuffer, byte paramByte)
  {
    // Masking after the shift strips sign extension, so byte -1 (0xFF) yields 'F' then 'F'.
    paramStringBuffer.append("0123456789ABCDEF".charAt(paramByte >> 4 & 0xF)).append("0123456789ABCDEF".charAt(paramByte & 0xF));
  }

  public static String decrypt(String paramString1, String paramString2)
    throws Exception
  {
    String str = paramString1;
    // DES needs an 8-byte key, so short keys are padded with '0'
    if (paramString1.length() < 8)
    {
      // For example, key "abc" gets five '0' characters and becomes "abc00000". Keys of eight or
      // more characters are left as they are, and DESKeySpec reads their first eight bytes.
      int i = 8 - paramString1.length();
      str = paramString1;
      for (int j = 0; j < i; j++)
        str = str + "0";
    }
    DESKeySpec localDESKeySpec = new DESKeySpec(str.getBytes("UTF8"));
    SecretKey localSecretKey = SecretKeyFactory.getInstance("DES").generateSecret(localDESKeySpec);
    byte[] arrayOfByte1 = hexToBytes(paramString2);
    Cipher localCipher = Cipher.getInstance("DES");
    // Mode 2 is Cipher.DECRYPT_MODE.
    localCipher.init(2, localSecretKey);
    byte[] arrayOfByte2 = localCipher.doFinal(arrayOfByte1);
    return new String(arrayOfByte2, "UTF8");
  }

  public static String encrypt(String paramString1, String paramString2)
    throws Exception
  {
    String str = paramString1;
    // DES needs an 8-byte key, so short keys are padded with '0'
    if (paramString1.length() < 8)
    {
      int i = 8 - paramString1.length();
      str = paramString1;
      for (int j = 0; j < i; j++)
        str = str + "0";
    }
    DESKeySpec localDESKeySpec = new DESKeySpec(str.getBytes("UTF8"));
    SecretKey localSecretKey = SecretKeyFactory.getInstance("DES").generateSecret(localDESKeySpec);
    byte[] arrayOfByte1 = paramString2.getBytes("UTF8");
    Cipher localCipher = Cipher.getInstance("DES");
    // Mode 1 is Cipher.ENCRYPT_MODE.
    localCipher.init(1, localSecretKey);
    byte[] arrayOfByte2 = localCipher.doFinal(arrayOfByte1);
    return bytesToHex(arrayOfByte2);
  }

  private static byte[] hexToBytes(String paramString)
  {
    // Reads pairs of hex digits in either case, and a trailing odd digit is dropped. byteValue
    // wraps, so "0AFF" becomes {10, -1}.
    int i = paramString.length() / 2;
    byte[] arrayOfByte = new byte[i];
    for (int j = 0; j < i; j++)
      arrayOfByte[j] = Integer.valueOf(paramString.substring(j * 2, j * 2 + 2), 16).byteValue();
    return arrayOfByte;
  }

  private static String bytesToHex(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null)
      return "";
    // Two hex characters per byte.
    StringBuffer localStringBuffer = new StringBuffer(2 * paramArrayOfByte.length);
    for (int i = 0; i < paramArrayOfByte.length; i++)
      appendHex(localStringBuffer, paramArrayOfByte[i]);
    return localStringBuffer.toString();
  }
}
