/*
 * Exposes one shared instance whose a always throws C4.k_2.d(wrapper); class loading runs nested
 * U5.b_2 calls on Message, with a single m call numbered 2.
 */
package camera.pigeon;

public final class Stub1bCodec implements J3.d_2 {
    public static final Stub1bCodec INSTANCE = new Stub1bCodec();

    static {
        Class<Message> type = Message.class;
        U5.b_2.y(U5.b_2.s(Message.class, U5.b_2.m(U5.b_2.s(type, new ServiceStarter(1)), 2)));
    }

    @Override
    public final void a(Object wrapper, Object messageWriter) {
        throw C4.k_2.d(wrapper);
    }
}
