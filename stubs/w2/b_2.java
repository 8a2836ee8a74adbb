// Stand-in for ReLinker's logger (b = log a format with arguments), members only.
package w2;

public interface b_2 {
    void b(String format, Object[] args);
}
