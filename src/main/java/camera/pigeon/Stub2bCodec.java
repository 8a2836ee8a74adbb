/*
 * Exposes one shared instance whose a always throws C4.k_2.d(wrapper); its static initializer
 * nests U5.b_2 s and m calls on Message, with m numbered 2 and then 3, innermost first.
 */
package camera.pigeon;

public final class Stub2bCodec implements J3.d_2 {
    public static final Stub2bCodec INSTANCE = new Stub2bCodec();

    static {
        Class<Message> type = Message.class;
        Class<Message> type1 = Message.class;
        U5.b_2.y(U5.b_2.s(Message.class, U5.b_2.m(U5.b_2.s(type1, U5.b_2.m(U5.b_2.s(type, new ServiceStarter(1)), 2)), 3)));
    }

    @Override
    public final void a(Object wrapper, Object messageWriter) {
        throw C4.k_2.d(wrapper);
    }
}
