// Stand-in for an alias of the Flutter embedding's NavigationChannel (a = its method channel).
package M4;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class a_2 extends NavigationChannel {
    public final A3.j_2 a;

    public a_2(DartExecutor dartExecutor) {
        super(new A3.j_2(dartExecutor, "flutter/navigation"));
        this.a = (A3.j_2) channel;
    }
}
