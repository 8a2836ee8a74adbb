// Stand-in for firebase-encoders' AtProtobuf tag value under a made-up name (app.widget.TagSeed joins it); members only.
package app.compat;

public class ProtoFieldTag {
    public final int tag;

    public ProtoFieldTag(int tag) {
        this.tag = tag;
    }
}
