// Stand-in for firebase-encoders' AtProtobuf tag value under a made-up name; joined to app.compat.ProtoFieldTag. Members only.
package app.widget;

public class TagSeed extends app.compat.ProtoFieldTag {
    public TagSeed(int tag) {
        super(tag);
    }
}
