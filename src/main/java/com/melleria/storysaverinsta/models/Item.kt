/*
 * Gson fills these from one reel item's JSON, using the SerializedName keys; the nested classes
 * keep only a URL from each image candidate and video version.
 */
package com.melleria.storysaverinsta.models

import com.google.gson.annotations.SerializedName

/**
 * One story of a reel. mediaType is 1 for an image and 2 for a video; an image has no
 * video_versions. takenAt is in seconds.
 */
data class Item(
    val pk: Long,
    @SerializedName("media_type") val mediaType: Int,
    @SerializedName("image_versions2") val imageVersions2: ImageVersions2,
    @SerializedName("video_versions") val videoVersions: List<VideoVersion>,
    @SerializedName("taken_at") val takenAt: Long
) {
    data class ImageVersions2(val candidates: List<Candidate>)

    data class Candidate(val url: String)

    data class VideoVersion(val url: String)
}
