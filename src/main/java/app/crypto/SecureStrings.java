/*
 * Wraps DesCipher with a key made from KeyUtils.getKey(context) followed by the caller's suffix in
 * paramString2. It returns "" on any exception, so an empty result can mean either failure or
 * empty output.
 */
package app.crypto;

import android.content.Context;

import com.ixlevia.telmelix.utils.KeyUtils;

public class SecureStrings
{
  public static String decryptWithContext(Context paramContext, String paramString1, String paramString2)
  {
    try
    {
      paramString1 = DesCipher.decrypt(KeyUtils.getKey(paramContext) + paramString2, paramString1);
      return paramString1;
    }
    catch (Exception e)
    {
    }
    return "";
  }

  public static String encryptWithContext(Context paramContext, String paramString1, String paramString2)
  {
    try
    {
      paramString1 = DesCipher.encrypt(KeyUtils.getKey(paramContext) + paramString2, paramString1);
      return paramString1;
    }
    catch (Exception e)
    {
    }
    return "";
  }
}
