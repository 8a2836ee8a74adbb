// Stand-in for the type kotlinx.coroutines.CoroutineDispatcher under an obfuscated name (used only as a field type).
package a3;

public abstract class t_2 {
}
