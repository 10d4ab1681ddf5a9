/*
 * Wraps a UserMetadata instance as an events Subscriber and declares no members of its own.
 */
package crashlytics

import events.Subscriber
import metadata.UserMetadata

class UserMetadataHolder(
    private val userMetadata: UserMetadata,
) : Subscriber
