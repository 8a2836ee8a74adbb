// Stand-in for kotlin.jvm.functions.Function0 under a made-up name (create() = invoke()); it is also the repo lazy c5.f_2's initializer type p5.a_2.
package app.lambda;

public interface Factory extends p5.a_2 {
    Object create();

    @Override
    default Object b() { return create(); }
}
