package app.audio;

import K0.U_2;
import K0.p_2;

import N0.E_2;

import R0.V_2;
import R0.p0_2;
import R0.r0_2;
import R0.s0_2;

import app.widget.S_2;

import h1.H_2;
import h1.h0_2;

import S0.i_2;

/**
 * A renderer with no output that watches the playback position. state moves 0 to 1 in I, 1 to 2 in
 * start, 2 to 1 in b and 1 to 0 in f, and each transition passes its expected prior state to
 * S_2.p.
 */
public final class ObserverRenderer implements p0_2, r0_2 {
    public final AudioPlayer owner;
    public int sameCount;
    public long lastPosition;
    public int state = 0;
    public boolean disabled;
    public h0_2 stream;

    public ObserverRenderer(AudioPlayer owner) {
        this.owner = owner;
        this.lastPosition = 0L;
        this.sameCount = 0;
    }

    @Override // R0.p0_2
    public final void I(s0_2 configuration, p_2[] formats, h0_2 stream, boolean joining, boolean mayRender, long positionUs, long offsetUs, H_2 periodId) {
        S_2.p(this.state == 0);
        this.state = 1;
        this.i(formats, stream, positionUs, offsetUs, periodId);
    }

    @Override // R0.p0_2
    public final boolean a() {
        return true;
    }

    @Override // R0.p0_2
    public final void b() {
        S_2.p(this.state == 2);
        this.state = 1;
    }

    @Override // R0.w0_2
    public final boolean c() {
        return true;
    }

    @Override // R0.r0_2
    public final int d(p_2 format) {
        return r0_2.p(0, 0, 0, 0);
    }

    /**
     * Positions 5, 5, 5, 5, 6: the three repeats bring sameCount to 3, so the change to 6 posts an
     * update and resets the count. Fewer than three repeats post nothing.
     */
    @Override // R0.w0_2
    public final void e(long positionUs, long elapsedRealtimeUs) {
        long j = this.lastPosition;
        if (positionUs == j) {
            this.sameCount++;
        } else {
            // The position moves again after at least three unchanged updates: notify the player.
            if (this.sameCount >= 3) {
                // Posting runs the player update on the handler's thread instead of the thread
                // calling this method.
                this.owner.handler.post(new TaskRunnable(this, 0));
            }
            this.sameCount = 0;
        }
        this.lastPosition = positionUs;
    }

    @Override // R0.p0_2
    public final void f() {
        S_2.p(this.state == 1);
        this.state = 0;
        this.stream = null;
        this.disabled = false;
    }

    @Override // R0.p0_2
    public final int g() {
        return -2;
    }

    @Override // R0.r0_2
    public final String getName() {
        return "ObserverRenderer";
    }

    @Override // R0.p0_2
    public final void i(p_2[] formats, h0_2 stream, long startPositionUs, long offsetUs, H_2 periodId) {
        // The stream is replaced only while the flag set by n() is clear; o() and f() clear it.
        S_2.p(!this.disabled);
        this.stream = stream;
    }

    @Override // R0.r0_2
    public final boolean j() {
        return true;
    }

    @Override // R0.p0_2
    public final void n() {
        this.disabled = true;
    }

    @Override // R0.p0_2
    public final void o(long positionUs, boolean joining) {
        this.disabled = false;
    }

    @Override // R0.p0_2
    public final r0_2 q() {
        return this;
    }

    @Override // R0.p0_2
    public final void reset() {
        S_2.p(this.state == 0);
    }

    @Override // R0.p0_2
    public final void start() {
        S_2.p(this.state == 1);
        this.state = 2;
    }

    @Override // R0.p0_2, R0.r0_2
    public final int v() {
        return 0;
    }

    @Override // R0.F_2
    public final void w(int messageType, Object message) {
    }

    @Override // R0.p0_2
    public final h0_2 y() {
        return this.stream;
    }

    @Override // R0.p0_2
    public final int z() {
        return this.state;
    }

    @Override // R0.p0_2
    public final void A() {
    }

    @Override // R0.p0_2
    public final long D() {
        return Long.MIN_VALUE;
    }

    @Override // R0.p0_2
    public final boolean E() {
        return this.disabled;
    }

    @Override // R0.r0_2
    public final void C(U_2 timeline) {
    }

    @Override // R0.r0_2
    public final V_2 H() {
        return null;
    }

    @Override // R0.r0_2
    public final void r(int index, i_2 playerId, E_2 clock) {
    }
}
