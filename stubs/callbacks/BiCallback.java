// Stand-in for firebase-encoders' ObjectEncoder under a made-up name; joined to L3.d_2, whose a() hands on to accept(). Members only.
package callbacks;

public interface BiCallback extends L3.d_2 {
    void accept(Object value, Object context);

    @Override
    default void a(Object value, Object context) {
        accept(value, context);
    }
}
