/*
 * A shared instance whose method a always throws C4.k_2.d(wrapper); all other work happens once,
 * in the static initializer, when the class loads.
 */
package camera.pigeon;

public final class Stub6Codec implements J3.d_2 {
    public static final Stub6Codec INSTANCE = new Stub6Codec();

    static {
        Class<Message> type = Message.class;
        Class<Message> type1 = Message.class;
        Class<Message> type2 = Message.class;
        Class<Message> type3 = Message.class;
        Class<Message> type4 = Message.class;
        Class<Message> type5 = Message.class;
        // Six m calls numbered 2 through 7, innermost first, each wrap an s on Message around a
        // ServiceStarter(1); y receives the outermost s.
        U5.b_2.y(U5.b_2.s(Message.class,
                U5.b_2.m(U5.b_2.s(type5,
                U5.b_2.m(U5.b_2.s(type4,
                U5.b_2.m(U5.b_2.s(type3,
                U5.b_2.m(U5.b_2.s(type2, U5.b_2.m(U5.b_2.s(type1, U5.b_2.m(U5.b_2.s(type, new ServiceStarter(1)), 2)), 3)), 4)), 5)), 6)),
                7)));
    }

    @Override
    public final void a(Object wrapper, Object messageWriter) {
        throw C4.k_2.d(wrapper);
    }
}
