// Stands in for Play Core's com.google.android.play.core.review.ReviewInfo.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
