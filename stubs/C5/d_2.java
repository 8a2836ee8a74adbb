// Stand-in for kotlinx.coroutines.flow.FlowCollector (c = emit) under an obfuscated name.
package C5;

public interface d_2 {
    Object c(Object value, h5.b_2 continuation);
}
