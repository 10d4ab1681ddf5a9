/*
 * Supplies a signature key string and the standard "SHA1withRSA" algorithm name through
 * SignatureSource. The key comes from passing ResourceUtils.getMarker() and an embedded hex string
 * to DesCipher.decrypt, then overwriting two characters of the result.
 */
package com.ixlevia.telmelix.utils;

import app.crypto.DesCipher;

public class SignatureKeyProvider implements SignatureSource {

    private String decodeConfig() {
        try {
            // Any exception from the marker lookup or the decryption is swallowed and replaced by
            // an empty string.
            return DesCipher.decrypt(ResourceUtils.getMarker(), "BA81EECB69CCD157EC8C72512E4CF3F55B42B135C4532885EBA009A15512CBF0F1B71DF66C4395F9CD7A278747D97758E39872EFFC875DC7DA444711A9CED8A8EEF6904BEEC5562EA8348EF442954BEE2BF6C799509F37BB0BBE7389E318C243B0D5C7353810A1FF6423DA59101A231C078BA01BDF1520DF9CA401FFA972EA918FEB839AE8F5CF27DE89CBB5DCA3FB212FB1DD1993ECE68148D8718D26DF022FB1BD7852BD11EC68D660750F42980ABCAF16F93B699A3A956856EFAF2A8008057A96EFCE3F7BB91DDA1ADDD6FE8E7D13E2A4D48DD959F8D9C6F0E8130589BAA8F583F581E2061A4C2579B17DBB1D174B1B30063B31642BAEA1FA7DBF7527C480E0825761D61585867EDE8DCAA54B8AFC24E68E67CAAC66F403EA3A3B1699E741E6DC5BD00BDC20F7E51E53974A974F3DB2805EFAC3FA6FE380C64939100C38256D4041AE5E8D2C88BDE94BF71425DA20B481DABEFAC886C5BB7980763BD389E4F9C1B87A84E7CF99EDEA0706006914A216FCC91FAAEDDE83962F9E2D350488DD9CC284A1555E6B95846B053A33CD2062");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getSignatureKey() {
        // Positions 10 and 15 are replaced after decryption, so the decoded text must have at
        // least 16 characters; otherwise setCharAt throws StringIndexOutOfBoundsException.
        StringBuilder id = new StringBuilder(decodeConfig());
        id.setCharAt(10, 'k');
        id.setCharAt(15, 'G');
        return id.toString();
    }

    @Override
    public String getSignatureAlgorithm() {
        return "SHA1withRSA";
    }
}
