/*
 * Sort key for track formats, ordered by kind code, then width, height, bitrate and codec profile,
 * each ascending.
 */
package com.apple.android.music.playback;

public final class TrackFormatKey implements Comparable {
    public final int kind;

    public final int width;

    public final int height;
    public final int bitrate;
    public final int codecProfile;

    /**
     * The kind checks run in the order audio, video, text, so a format passing several checks gets
     * the first matching code. A format matching none gets 0 and sorts first.
     */
    public TrackFormatKey(TrackFormat file) {
        if (TrackKinds.isAudio(file)) {
            this.kind = 1;
        } else if (TrackKinds.isVideo(file)) {
            this.kind = 2;
        } else if (TrackKinds.isText(file)) {
            this.kind = 3;
        } else {
            this.kind = 0;
        }

        this.width = file.width;
        this.height = file.height;
        this.bitrate = file.bitrate;
        this.codecProfile = file.codecProfile;
    }

    /**
     * Fields are compared with relational operators rather than subtraction, so extreme values
     * cannot overflow. Example: for two video keys of width 1920 and 1280, the first returns 1 at
     * the width step, before bitrate is looked at.
     */
    @Override
    public final int compareTo(Object o) {
        TrackFormatKey rhs = (TrackFormatKey) o;
        int i = this.kind;
        int rhsKind = rhs.kind;
        if (i != rhsKind) {
            return i > rhsKind ? 1 : -1;
        }

        i = this.width;
        rhsKind = rhs.width;
        if (i != rhsKind) {
            return i > rhsKind ? 1 : -1;
        }

        i = this.height;
        rhsKind = rhs.height;
        if (i != rhsKind) {
            return i > rhsKind ? 1 : -1;
        }

        i = this.bitrate;
        rhsKind = rhs.bitrate;
        if (i != rhsKind) {
            return i > rhsKind ? 1 : -1;
        }

        i = this.codecProfile;
        rhsKind = rhs.codecProfile;
        if (i == rhsKind) {
            return 0;
        }

        return i > rhsKind ? 1 : -1;
    }

}
