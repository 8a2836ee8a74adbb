// Stand-in for androidx emoji2's EmojiCompat.MetadataRepoLoaderCallback.
package app.widget;

public abstract class EmojiInitCallback {
    public abstract void fail(Throwable error);
}
