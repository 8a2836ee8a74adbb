// Stand-in for firebase-encoders' ObjectEncoder under a made-up name; joined to L3.d_2, whose a() hands on to handle(). Members only.
package handlers;

public interface ErrorHandler extends L3.d_2 {
    void handle(Object value, Object context);

    @Override
    default void a(Object value, Object context) {
        handle(value, context);
    }
}
