// Stand-in for androidx emoji2's font-request loader state (its font request config).
package app.emoji;

public class EmojiInitRequest {
    public Object config;
}
