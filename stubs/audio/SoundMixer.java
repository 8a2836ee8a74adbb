// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: the other version's sound mixer (kind 24).
package audio;

public class SoundMixer {
    public Object lock = new Object();
    public boolean released;
    public Object voices;
}
