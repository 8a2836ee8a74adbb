// Stand-in for firebase-encoders' AtProtobuf tag value under the name the camera.pigeon codecs use; joins app.compat.ProtoFieldTag.
package camera.pigeon;

public class ServiceStarter extends app.compat.ProtoFieldTag {
    public ServiceStarter(int tag) {
        super(tag);
    }
}
