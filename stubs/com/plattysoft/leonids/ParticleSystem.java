// Stand-in for the Leonids particle library (com.plattysoft.leonids.ParticleSystem): a particle effect renderer; it draws nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

/** Takes the effect's settings; no particles are drawn. */
public class ParticleSystem {

	private final int maxParticles;
	private final int drawableRes;
	private final long timeToLive;

	public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
		this.maxParticles = maxParticles;
		this.drawableRes = drawableRes;
		this.timeToLive = timeToLive;
	}

	public ParticleSystem setAcceleration(float acceleration, int angle) {
		return this;
	}

	public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
		return this;
	}

	public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
		return this;
	}

	public ParticleSystem setRotationSpeedRange(float min, float max) {
		return this;
	}

	public void emitWithGravity(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
	}
}
