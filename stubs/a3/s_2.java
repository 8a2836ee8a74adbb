// Stand-in for EmojiCompat's FontRequestEmojiCompatConfig.FontProviderHelper (obfuscated name); members only, no behaviour.
package a3;

public class s_2 {
}
