package com.miraria.baseclasses;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Actor that moves, updates and draws a particle effect at its own position. It draws nothing
 * while its alpha is 0, so fading the actor out hides the effect.
 */
public class ParticleEffectActor extends Actor {
    private ParticleEffect effect;

    public ParticleEffectActor(ParticleEffect effect) {
        this.effect = effect;
        effect.start();
    }

    public ParticleEffect getEffect() {
        return effect;
    }

    /** The effect's textures are disposed once the actor leaves its stage, by remove() or the stage's dispose(). */
    @Override
    protected void setStage(Stage stage) {
        if (stage == null && getStage() != null) {
            effect.dispose();
        }
        super.setStage(stage);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.setPosition(getX(), getY());
        effect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (getColor().a == 0) {
            return;
        }
        effect.draw(batch);
    }
}
