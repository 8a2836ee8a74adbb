// Stand-in for EmojiCompat's MetadataRepoLoaderCallback (obfuscated name): b = onLoaded, a = onFailed.
package app.widget;

public interface e5_2 {
    void b(z3.H_2 metadataRepo);

    void a(Throwable throwable);
}
