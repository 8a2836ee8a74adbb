// Stand-in for media3's RenderersFactory (obfuscated name): b = createRenderers.
package R0;

import android.os.Handler;

public interface u0_2 {
    p0_2[] b(Handler eventHandler, B_2 videoRendererEventListener, B_2 audioRendererEventListener, B_2 textRendererOutput, B_2 metadataRendererOutput);
}
