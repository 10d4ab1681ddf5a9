/*
 * Checks an APK's v2 signature block and records every finding in one shared Result. verify
 * locates the block and slices the file into the region before the block and the central
 * directory. verifyContent runs the signer checks first and the content integrity check second.
 * verifySigners passes each length-prefixed signer record to verifySigner, which adds to
 * contentDigestsToVerify the digest algorithm of each signature that verified; verifyContent then
 * hands that set to the integrity check. Because of this, signer verification must run before the
 * integrity check.
 */
package apk;

import com.ixlevia.lib.mediainfo.ApkVerifier;
import com.ixlevia.lib.mediainfo.apk.ApkFormatException;
import com.ixlevia.lib.mediainfo.internal.apk.ApkSigningBlockUtils;
import com.ixlevia.lib.mediainfo.internal.apk.ApkSigningBlockUtils.Result;
import com.ixlevia.lib.mediainfo.internal.apk.ApkSupportedSignature;
import com.ixlevia.lib.mediainfo.internal.apk.ContentDigestAlgorithm;
import com.ixlevia.lib.mediainfo.internal.apk.SignatureAlgorithm;
import com.ixlevia.lib.mediainfo.internal.apk.SignatureInfo;
import com.ixlevia.lib.mediainfo.internal.util.GuaranteedEncodedFormX509Certificate;

import ig.AlphaMapper;
import ig.ScarError;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lg.ColumnsPagerAdapter;
import lg.DataSource;

import yf.TagItem;

/**
 * APK Signature Scheme v2 verifier.
 */
public abstract class V2SignatureVerifier {

    /**
     * Verifies APK Signature Scheme v2 signatures of the provided APK and returns the result of
     * the verification.
     */
    public static Result verify(
            ColumnsPagerAdapter dataSource,
            DataSource source,
            TagItem.DisplayTagItem zipSections,
            Map<Integer, String> adapterNamesById,
            Set<Integer> knownSigSchemeIds,
            int minSdkVersion,
            int maxSdkVersion)
    throws
            IOException,
            ApkFormatException,
            NoSuchAlgorithmException,
            ApkSigningBlockUtils.SignatureNotFoundException {
        // The 2 tags the Result with the scheme version this verifier handles; findSignature
        // records its findings into the same object.
        Result result = new Result(2);
        // Looks up the signing block by the fixed ID passed here; per the throws clause, a missing
        // block surfaces as SignatureNotFoundException rather than as a recorded error.
        SignatureInfo signatureInfo =
            ApkSigningBlockUtils.findSignature(source, zipSections, 0x7109871a, result);
        // Everything from offset 0 up to the start of the signing block is the first region fed to
        // the integrity check; e.g. a block starting at 4096 gives bytes 0 to 4095.
        DataSource lFileSection = source.slice(0, signatureInfo.apkSigningBlockOffset);
        // The central directory runs from its own start to the EOCD start, so its length is the
        // difference of the two offsets; e.g. offsets 9000 and 9500 give a 500-byte slice.
        DataSource cd = source.slice(signatureInfo.centralDirOffset, signatureInfo.eocdOffset - signatureInfo.centralDirOffset);
        verifyContent(
            dataSource,
            lFileSection,
            signatureInfo.signatureBlock,
            cd,
            signatureInfo.eocd,
            adapterNamesById,
            knownSigSchemeIds,
            minSdkVersion,
            maxSdkVersion,
            result);
        // Returned whether or not verification succeeded, so callers must inspect verified and the
        // recorded errors.
        return result;
    }

    /**
     * Runs the two stages in order on the regions already split by verify; verifySigners fills the
     * digest set that verifyIntegrity then consumes.
     */
    private static void verifyContent(
            ColumnsPagerAdapter dataSource,
            DataSource beforeAPKSigningBlock,
            ByteBuffer apkSigningBlock,
            DataSource centralDir,
            ByteBuffer eocd,
            Map<Integer, String> adapterNamesById,
            Set<Integer> knownSigSchemeIds,
            int minSdkVersion,
            int maxSdkVersion,
            Result result)
    throws IOException, NoSuchAlgorithmException {
        // Starts empty and is filled only with the content digest algorithm of each signature that
        // verified; two signatures sharing a digest algorithm add it once because it is a set.
        Set<ContentDigestAlgorithm> contentDigestsToVerify =
                new HashSet<>(1);

        // Signer problems are recorded rather than thrown, so the result has to be checked right
        // after this call.
        verifySigners(
                apkSigningBlock,
                contentDigestsToVerify,
                adapterNamesById,
                knownSigSchemeIds,
                minSdkVersion,
                maxSdkVersion,
                result);
        // Skips the content digest pass once any error has been recorded, leaving verified false.
        if (result.containsErrors()) {
            return;
        }

        // Verify the integrity of the APK contents.
        ApkSigningBlockUtils.verifyIntegrity(
                dataSource,
                beforeAPKSigningBlock,
                centralDir,
                eocd,
                contentDigestsToVerify,
                result);

        // verified becomes true only when neither stage added an error.
        if (!result.containsErrors()) {
            result.verified = true;
        }
    }

    /**
     * Verifies each signer of the provided signers block and records the findings in
     * {@code result}.
     */
    public static void verifySigners(
            ByteBuffer signersBlock, Set<ContentDigestAlgorithm> contentDigestsToVerify, Map<Integer, String> adapterNamesById, Set<Integer> knownSigSchemeIds, int minSdkVersion, int maxSdkVersion, Result result)
    throws NoSuchAlgorithmException {

        ByteBuffer signers;
        try {
            // The outer block is itself length-prefixed, and its content is the sequence of signer
            // records.
            signers = ApkSigningBlockUtils.getLengthPrefixedSlice(signersBlock);
        } catch (ApkFormatException e) {
            // A bad outer length prefix is a result-level error, and no signer is examined.
            result.addError(ApkVerifier.Issue.V2_SIG_MALFORMED_SIGNERS);
            return;
        }

        // A block with zero signers is an error, so it can never verify.
        if (!signers.hasRemaining()) {
            result.addError(ApkVerifier.Issue.V2_SIG_NO_SIGNERS);
            return;
        }

        int signerCount = 0;
        CertificateFactory certFactory;
        try {
            // One factory is created up front and reused for every signer's certificates; if it
            // cannot be obtained, the failure is rethrown unchecked instead of being recorded.
            certFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            throw new RuntimeException("Failed to obtain X.509 CertificateFactory", e);
        }
        // Each pass consumes exactly one length-prefixed signer, so the loop ends when the
        // sequence is used up.
        while (signers.hasRemaining()) {
            Result.SignerInfo signerInfo = new Result.SignerInfo();
            // Counts from 0 in the order the signers appear; later issues use this index to name
            // the signer.
            signerInfo.index = signerCount++;
            // Added before parsing, so a malformed signer still appears in the result with its
            // error.
            result.signers.add(signerInfo);
            try {
                ByteBuffer signer = ApkSigningBlockUtils.getLengthPrefixedSlice(signers);
                verifySigner(
                        signer, certFactory, signerInfo, contentDigestsToVerify, adapterNamesById, knownSigSchemeIds, minSdkVersion,
                        maxSdkVersion);
            } catch (ApkFormatException e) {
                // A malformed signer ends the whole loop, so any later signers are neither parsed
                // nor added.
                signerInfo.addError(ApkVerifier.Issue.V2_SIG_MALFORMED_SIGNER);
                return;
            } catch (BufferUnderflowException e) {
                // Reading past the end of a slice is reported the same way as a bad length prefix.
                signerInfo.addError(ApkVerifier.Issue.V2_SIG_MALFORMED_SIGNER);
                return;
            }
        }
    }

    /**
     * Parses one signer record in a fixed order: signed data, then signatures, then the public
     * key. It checks each selected signature over the signed data and then cross-checks the
     * certificates, digests and additional attributes. Each failure records one error on
     * signerInfo and returns early.
     */
    private static void verifySigner(
            ByteBuffer signerBlock,
            CertificateFactory certFactory,
            Result.SignerInfo signerInfo,
            Set<ContentDigestAlgorithm> contentDigestsToVerify,
            Map<Integer, String> adapterNamesById,
            Set<Integer> knownSigSchemeIds,
            int minSdkVersion,
            int maxSdkVersion)
    throws ApkFormatException, NoSuchAlgorithmException {
        // Read the signed data
        ByteBuffer signedData = ApkSigningBlockUtils.getLengthPrefixedSlice(signerBlock);
        // The copy into signerInfo moves the buffer position to the end, which is why the flip
        // afterward resets the position to 0 for later reads.
        byte[] signedDataArray = new byte[signedData.remaining()];
        signedData.get(signedDataArray);
        ((Buffer) signedData).flip();
        signerInfo.signedData = signedDataArray;

        // The signatures and the public key follow the signed data in the same signer record, so
        // these reads must come after it.
        ByteBuffer signatures = ApkSigningBlockUtils.getLengthPrefixedSlice(signerBlock);
        byte[] publicKeyBytes = ApkSigningBlockUtils.readLengthPrefixedByteArray(signerBlock);

        // Holds only signatures whose algorithm ID is known; unknown ones are still kept in
        // signerInfo.signatures but only produce a warning.
        List<ApkSigningBlockUtils.SupportedSignature> signatureInfos = new ArrayList<>(1);
        int signatureIndex = 0;
        while (signatures.hasRemaining()) {
            // Counted from 1, so the first malformed signature is reported as index 1.
            signatureIndex++;
            try {
                ByteBuffer signature = ApkSigningBlockUtils.getLengthPrefixedSlice(signatures);
                // Each signature record is a 4-byte algorithm ID followed by a length-prefixed
                // signature value.
                int sigAlgorithmId = signature.getInt();
                byte[] sigBytes = ApkSigningBlockUtils.readLengthPrefixedByteArray(signature);
                signerInfo.signatures.add(
                        new Result.SignerInfo.SignatureRecord(sigAlgorithmId, sigBytes));
                SignatureAlgorithm sigAlgorithm = SignatureAlgorithm.findById(sigAlgorithmId);
                if (sigAlgorithm == null) {
                    signerInfo.addWarning(ApkVerifier.Issue.V2_SIG_UNKNOWN_SIG_ALGORITHM, sigAlgorithmId);
                    continue;
                }
                signatureInfos.add(new ApkSigningBlockUtils.SupportedSignature(sigAlgorithm, sigBytes));
            } catch (ApkFormatException | BufferUnderflowException e) {
                signerInfo.addError(ApkVerifier.Issue.V2_SIG_MALFORMED_SIGNATURE, signatureIndex);
                return;
            }
        }

        // Checks all recorded signatures, not only known ones: a signer whose signature IDs are
        // all unknown passes here and fails instead when no supported signature can be chosen.
        if (signerInfo.signatures.isEmpty()) {
            signerInfo.addError(ApkVerifier.Issue.V2_SIG_NO_SIGNATURES);
            return;
        }

        // Pick the supported signatures to verify
        List<ApkSigningBlockUtils.SupportedSignature> supportedSignatures;
        try {
            // The chosen subset depends on the SDK range; if no signature fits, the exception is
            // recorded as a signer error.
            supportedSignatures =
                    ApkSigningBlockUtils.getSignaturesToVerify(
                            signatureInfos,
                            minSdkVersion, maxSdkVersion);
        } catch (ApkSigningBlockUtils.NoSupportedSignaturesException e) {
            signerInfo.addError(ApkVerifier.Issue.V2_SIG_NO_SUPPORTED_SIGNATURES, e);
            return;
        }
        // Every selected signature must verify, and the first failure stops this signer.
        for (ApkSupportedSignature signature : supportedSignatures) {
            SignatureAlgorithm sigAlgorithm = signature.algorithm;
            String jcaSignatureAlgorithm = sigAlgorithm.getJcaSignatureAlgorithmAndParams().getFirst();

            // The JCA signature name and the optional parameter spec come as a pair, and the spec
            // is applied only when it is non-null.
            AlgorithmParameterSpec params = sigAlgorithm.getJcaSignatureAlgorithmAndParams().getSecond();
            String jcaKeyAlgorithm = sigAlgorithm.getJcaKeyAlgorithm();
            PublicKey publicKey;
            try {
                // The public key record is decoded with each signature algorithm's key algorithm;
                // any failure, including an unavailable algorithm, is reported as a malformed key.
                KeyFactory keyFactory = KeyFactory.getInstance(jcaKeyAlgorithm);
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            } catch (Exception e) {
                signerInfo.addError(ApkVerifier.Issue.V2_SIG_MALFORMED_PUBLIC_KEY, e);
                return;
            }
            try {
                // Verify the signature over the signed data
                Signature sig = Signature.getInstance(jcaSignatureAlgorithm);
                sig.initVerify(publicKey);
                if (params != null) {
                    sig.setParameter(params);
                }
                ((Buffer) signedData).position(0);
                sig.update(signedData);
                byte[] sigBytes = signature.signature;
                if (!sig.verify(sigBytes)) {
                    signerInfo.addError(ApkVerifier.Issue.V2_SIG_DID_NOT_VERIFY, sigAlgorithm);
                    return;
                }

                // Signature over signedData verified.
                signerInfo.verifiedSignatures.put(sigAlgorithm, sigBytes);
                // Only signatures that verified contribute their content digest algorithm to the
                // set the integrity check uses.
                contentDigestsToVerify.add(sigAlgorithm.getContentDigestAlgorithm());
            } catch (InvalidKeyException | InvalidAlgorithmParameterException | SignatureException e) {
                signerInfo.addError(ApkVerifier.Issue.V2_SIG_VERIFY_EXCEPTION, sigAlgorithm, e);
                return;
            }
        }

        // All supported signatures over the signed data were verified.

        // Parse the signed data
        ((Buffer) signedData).position(0);
        // The buffer is rewound again because the last update consumed it; signed data holds three
        // length-prefixed sections, read in the order digests, certificates, additional
        // attributes.
        ByteBuffer digests = ApkSigningBlockUtils.getLengthPrefixedSlice(signedData);
        ByteBuffer certificates = ApkSigningBlockUtils.getLengthPrefixedSlice(signedData);
        ByteBuffer additionalAttributes = ApkSigningBlockUtils.getLengthPrefixedSlice(signedData);

        // Parse the certificates
        int certificateIndex = -1;
        // The index starts at -1 and is incremented first, so certificates are counted from 0.
        while (certificates.hasRemaining()) {
            certificateIndex++;
            byte[] encodedCert = ApkSigningBlockUtils.readLengthPrefixedByteArray(certificates);
            X509Certificate certificate;
            try {
                // Builds the certificate from the encoded bytes using the shared factory; a
                // CertificateException records the 0-based index and that index plus one, then
                // stops this signer.
                certificate =
                        ScarError.generateCertificate(encodedCert, certFactory);
            } catch (CertificateException e) {
                signerInfo.addError(
                        ApkVerifier.Issue.V2_SIG_MALFORMED_CERTIFICATE,
                        certificateIndex,
                        certificateIndex + 1,
                        e);
                return;
            }
            // Keep the original encoded form of the certificate.
            certificate = new GuaranteedEncodedFormX509Certificate(certificate, encodedCert);
            // Certificates are appended in record order, so index 0 is the first one listed.
            signerInfo.certs.add(certificate);
        }

        // Without any certificate the key cannot be cross-checked, so this is an error.
        if (signerInfo.certs.isEmpty()) {
            signerInfo.addError(ApkVerifier.Issue.V2_SIG_NO_CERTIFICATES);
            return;
        }
        // Only the first certificate's key is compared with the signer's public key record.
        X509Certificate mainCertificate = signerInfo.certs.get(0);
        // Verify that the certificate's public key matches the one of the signatures record.
        byte[] encodedPublicKey;
        try {
            // Uses the shared encoding so the bytes are comparable with the record; if it throws
            // InvalidKeyException, the key's own getEncoded form is used instead.
            encodedPublicKey = ApkSigningBlockUtils.encodePublicKey(mainCertificate.getPublicKey());
        } catch (InvalidKeyException e) {
            System.out.println("Caught an exception encoding the public key: " + e);
            e.printStackTrace();
            encodedPublicKey = mainCertificate.getPublicKey().getEncoded();
        }
        // Compares byte for byte; on a mismatch both keys are reported as hex, the certificate's
        // key first.
        if (!Arrays.equals(publicKeyBytes, encodedPublicKey)) {
            signerInfo.addError(
                    ApkVerifier.Issue.V2_SIG_PUBLIC_KEY_MISMATCH_BETWEEN_CERTIFICATE_AND_SIGNATURES_RECORD,
                    ApkSigningBlockUtils.toHex(encodedPublicKey),
                    ApkSigningBlockUtils.toHex(publicKeyBytes));
            return;
        }

        // Parse the digests
        int digestIndex = 0;
        // Each digest record is a 4-byte signature algorithm ID followed by a length-prefixed
        // digest; digestIndex counts from 1 for error reports.
        while (digests.hasRemaining()) {
            digestIndex++;
            try {
                ByteBuffer digest = ApkSigningBlockUtils.getLengthPrefixedSlice(digests);
                int sigAlgorithmId = digest.getInt();
                byte[] digestBytes = ApkSigningBlockUtils.readLengthPrefixedByteArray(digest);
                signerInfo.contentDigests.add(
                        new Result.SignerInfo.DigestRecord(sigAlgorithmId, digestBytes));
            } catch (ApkFormatException | BufferUnderflowException e) {
                signerInfo.addError(ApkVerifier.Issue.V2_SIG_MALFORMED_DIGEST, digestIndex);
                return;
            }
        }

        // The signature algorithms of the signatures and of the digests must match
        List<Integer> sigInfoSigAlgs =
                new ArrayList<>(signerInfo.signatures.size());
        // Builds the ID list in record order, unknown IDs included.
        for (Result.SignerInfo.SignatureRecord signature : signerInfo.signatures) {
            sigInfoSigAlgs.add(signature.getAlgorithmId());
        }
        List<Integer> sigInfoDigestAlgs =
                new ArrayList<>(signerInfo.contentDigests.size());
        for (Result.SignerInfo.DigestRecord digest : signerInfo.contentDigests) {
            sigInfoDigestAlgs.add(digest.getSignatureAlgorithmId());
        }
        // List equality needs the same IDs in the same order and count; e.g. signatures [A, B]
        // against digests [B, A] is a mismatch.
        if (!sigInfoSigAlgs.equals(sigInfoDigestAlgs)) {
            signerInfo.addError(
                    ApkVerifier.Issue.V2_SIG_SIG_ALG_MISMATCH_BETWEEN_SIGNATURES_AND_DIGESTS_RECORDS,
                    sigInfoSigAlgs,
                    sigInfoDigestAlgs);
            return;
        }

        // The keys of adapterNamesById are the scheme IDs accepted inside an attribute; the names
        // are used only in the error message.
        Set<Integer> stampBlockV3Ids = adapterNamesById.keySet();
        // A set, so an ID repeated across attributes is checked once.
        Set<Integer> foundIs = new HashSet<>(1);
        // A count of attributes read, starting at 1, reported with the malformed-attribute error.
        int signature = 0;
        while (additionalAttributes.hasRemaining()) {
            signature++;
            try {
                ByteBuffer attribute = ApkSigningBlockUtils.getLengthPrefixedSlice(additionalAttributes);
                // Each attribute is a 4-byte ID followed by a value, and only the ID tested below
                // is interpreted.
                int pairId = attribute.getInt();
                byte[] padValue = AlphaMapper.toByteArray(attribute);
                signerInfo.additionalAttributes.add(new Result.SignerInfo.AdditionalAttributeRecord(pairId, padValue));
                if (pairId == 0xbeeff00d) {
                    // The value's first 4 bytes are read little-endian as a scheme ID; a value
                    // shorter than 4 bytes throws BufferUnderflowException and is reported as a
                    // malformed attribute.
                    int stampId = ByteBuffer.wrap(padValue).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (stampBlockV3Ids.contains(stampId)) {
                        foundIs.add(stampId);
                    } else {
                        // An ID not listed in adapterNamesById only produces a warning.
                        signerInfo.addWarning(
                                ApkVerifier.Issue.V2_SIG_UNKNOWN_APK_SIG_SCHEME_ID,
                                signerInfo.index,
                                stampId);
                    }
                } else {
                    // Any other attribute ID stays in the record list but only produces a warning.
                    signerInfo.addWarning(
                            ApkVerifier.Issue.V2_SIG_UNKNOWN_ADDITIONAL_ATTRIBUTE, pairId);
                }
            } catch (ApkFormatException | BufferUnderflowException e) {
                signerInfo.addError(ApkVerifier.Issue.V2_SIG_MALFORMED_ADDITIONAL_ATTRIBUTE, signature);
                return;
            }
        }
        // Each accepted ID named by an attribute must also be in knownSigSchemeIds; otherwise the
        // error carries the signer index and the scheme's name from adapterNamesById.
        for (int stampId : foundIs) {
            if (!knownSigSchemeIds.contains(stampId)) {
                String schemeName = adapterNamesById.get(stampId);
                signerInfo.addError(
                        ApkVerifier.Issue.V2_SIG_MISSING_APK_SIG_REFERENCED,
                        signerInfo.index,
                        schemeName);
            }
        }
    }
}
