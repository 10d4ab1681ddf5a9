/*
 * Maps verification type ids 1 and 2 to URL templates; the placeholders are inserted as literal
 * text, so each URL still contains {subDomain} and {region}.
 */
package app.session

internal class VerificationUrls(private val manifestVerificationEnvironmentReader: LayoutUtils) {
    private val subDomainPlaceholder = "{subDomain}"
    private val regionPlaceholder = "{region}"
    private val urlsByType = mapOf(
        VerificationType.fromId(1) to "https://${subDomainPlaceholder}.${regionPlaceholder}.verify.example/v4/verify",
        VerificationType.fromId(2) to "https://${subDomainPlaceholder}.${regionPlaceholder}.session.example/v4/verify"
    )
}
