/* Stand-in for the Leonids particle renderer, with only what the app calls: it draws nothing. */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

public class ParticleSystem {
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public void setAcceleration(float acceleration, int angle) {
    }

    public void setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
    }

    public void setFadeOut(long millis, Interpolator interpolator) {
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
    }

    public void cancel() {
    }
}
