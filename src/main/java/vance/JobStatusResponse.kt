package vance

import com.google.gson.annotations.SerializedName as KeyAlias

/**
 * The answer of the transform and progress calls; data holds the job.
 */
class JobStatusResponse(
    @field:KeyAlias("data")
    val data: JobInfo
)
