/*
 * A single shared instance; a always throws C4.k_2.d(wrapper), and class loading runs U5.b_2 calls
 * on Message with a ServiceStarter(1).
 */
package camera.pigeon;

public final class Stub0bCodec implements J3.d_2 {
    public static final Stub0bCodec INSTANCE = new Stub0bCodec();

    static {
        U5.b_2.y(U5.b_2.s(Message.class, new ServiceStarter(1)));
    }

    @Override
    public final void a(Object wrapper, Object messageWriter) {
        throw C4.k_2.d(wrapper);
    }
}
