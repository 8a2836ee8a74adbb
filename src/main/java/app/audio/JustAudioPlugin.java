package app.audio;

import android.content.Context;

import java.util.HashMap;

import r3.q_2;

import A3.j_2;

import J4.a_2;
import J4.b_2;

import N4.f_2;

import D4.c_2;

public class JustAudioPlugin implements b_2 {
    public j_2 methodChannel;
    public q_2 playerManager;

    @Override // J4.b_2
    public final void onAttachedToEngine(a_2 binding) {
        Context context = binding.a;
        f_2 messenger = binding.c;
        q_2 playerManager = new q_2();
        playerManager.s = new HashMap<>();
        playerManager.q = context;
        playerManager.r = messenger;
        this.playerManager = playerManager;
        // The method channel name must match the name used by callers on the other side of the
        // messenger, or no calls reach playerManager.
        j_2 methodChannel = new j_2(messenger, "com.ryanheise.just_audio.methods");
        this.methodChannel = methodChannel;
        methodChannel.Q(playerManager);
        c_2 activityBinding = binding.b;
        D4.a_2 pluginCallBack = new D4.a_2(this, 1);
        activityBinding.v.add(pluginCallBack);
    }

    @Override // J4.b_2
    public final void onDetachedFromEngine(a_2 binding) {
        // Reverses attach: disposes the manager through e() and sets the channel handler back to
        // null. Detaching before attaching throws NullPointerException.
        this.playerManager.e();
        this.playerManager = null;
        this.methodChannel.Q(null);
    }
}
