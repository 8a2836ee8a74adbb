// Stand-in for an R8-merged Guava supplier class (a kind number picks its role) that MemoizingOnceSupplier uses as its UNSET sentinel; no behaviour.
package engine;

public final class NumberedSupplier implements text.match.Supplier {
    public final int kind;

    public NumberedSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        throw new UnsupportedOperationException();
    }
}
