/*
 * A shared instance whose method a always throws C4.k_2.d(wrapper); loading the class runs U5.b_2
 * s and m calls on Message nested three deep, with m numbered 2, 3 and 4 from the inside out,
 * around a ServiceStarter(1).
 */
package camera.pigeon;

public final class Stub3Codec implements J3.d_2 {
    public static final Stub3Codec INSTANCE = new Stub3Codec();

    static {
        Class<Message> type = Message.class;
        Class<Message> type1 = Message.class;
        Class<Message> type2 = Message.class;
        U5.b_2.y(U5.b_2.s(Message.class,
                U5.b_2.m(U5.b_2.s(type2, U5.b_2.m(U5.b_2.s(type1, U5.b_2.m(U5.b_2.s(type, new ServiceStarter(1)), 2)), 3)), 4)));
    }

    @Override
    public final void a(Object wrapper, Object messageWriter) {
        throw C4.k_2.d(wrapper);
    }
}
