package vance

import com.google.gson.annotations.SerializedName as KeyAlias

/**
 * A transform job as the service reports it: its id, used for progress and download, and its
 * status ("finish" and "fatal" end the polling).
 */
class JobInfo(
    @field:KeyAlias("trans_id")
    val transId: String,
    @field:KeyAlias("status")
    val status: String
) {
    override fun toString(): String = "JobInfo(transId=$transId, status=$status)"
}
