// Stand-in for firebase-encoders' AtProtobuf value (a field tag) under the name the camera.pigeon codecs use; no behaviour.
package camera.pigeon;

public class ServiceStarter {
    public final int tag;

    public ServiceStarter(int tag) {
        this.tag = tag;
    }
}
