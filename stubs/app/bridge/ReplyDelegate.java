// Stand-in, members only, for the other version's delegate of a pending network-status reply (the type of DelayedReply.delegate; no file of the repo holds it, and nothing in the build sets it).
package app.bridge;

public class ReplyDelegate {
}
