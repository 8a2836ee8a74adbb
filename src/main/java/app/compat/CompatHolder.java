/*
 * Creates one shared kind-0 CompatAdapter at class initialization, wrapping the b field of the
 * Z3.b0_2 holder.
 */
package app.compat;

public abstract class CompatHolder {
    public static final CompatAdapter instance;

    static {

        int startID = Z3.b0_2.f;
        Z3.X_2 sData = Z3.X_2.a;
        Z3.b0_2 holder = Z3.b0_2.a(sData);
        Z3.U_2 interface_data = holder.b;

        instance = new CompatAdapter(interface_data, 0);
    }
}
