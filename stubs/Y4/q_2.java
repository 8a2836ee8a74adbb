// Stand-in for an R8-merged lambda class of a Pigeon-generated plugin API (kind 7: the factory of the API's message codec), used as a kotlin Function0; members only, no behaviour.
package Y4;

import kotlin.jvm.functions.Function0;

public final class q_2 implements Function0<Object> {
    public final int kind;

    public q_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return null;
    }
}
