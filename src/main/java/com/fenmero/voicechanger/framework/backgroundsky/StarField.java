package com.fenmero.voicechanger.framework.backgroundsky;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * A layer of same-sized square particles moving horizontally. Particles that leave the screen go
 * to a pool and are reused instead of being reallocated.
 */
public class StarField {
    private float length;
    private float thickness;
    private final ArrayList<Particle> activeParticles;
    private final ArrayList<Particle> pool;
    private int spawnChance;
    private int width;
    private int height;
    private Random random = new Random();

    /**
     * spawnChance and height must be at least 1 because step() passes them to Random.nextInt.
     */
    public StarField(float length, float thickness, int spawnChance, int width, int height) {
        this.length = length;
        this.thickness = thickness;
        this.spawnChance = spawnChance;
        this.width = width;
        this.height = height; 
        activeParticles = new ArrayList<Particle>();
        pool = new ArrayList<Particle>();
    }

    public void step(int spawnType ) {
        // Spawn a new thing?
        if (random.nextInt(spawnChance) == 0) {
            int poolSize = pool.size();
            if (poolSize > 0) {
                // Taking from the end avoids shifting the list. A pooled particle keeps its own
                // type, whatever spawnType is now.
                activeParticles.add(pool.remove(poolSize - 1));
            }
            else {
                if(spawnType == 2)
                    spawnType = random.nextInt(2);
                
                // Starting at x = -1 lets the loop below place it. Type 1 enters at the left edge
                // at a new height. Type 0 goes straight to the pool and re-enters from the right
                // on a later spawn.
                activeParticles.add(new Particle(-1, 0, spawnType));
            }
        }
        // Recycle particles that left the screen and place re-entering ones.
        int width = this.width;
        int height = this.height;
        synchronized (activeParticles) {
            Iterator<Particle> iter = activeParticles.iterator();
            Particle particle;
            while (iter.hasNext()) {
                particle = iter.next();
                switch (particle.type) {
                    case 0:
                        if (particle.x < 0) {
                            // We just ran off the left and need to move to the pool
                            particle.x = width + 1;
                            pool.add(particle);
                            iter.remove();
                            continue;
                        }
                        else if (particle.x > width) {
                            // Coming back from the pool: enter at the right edge
                            // at a new height.
                            particle.x = width;
                            particle.y = random.nextInt(height);
                        }
                        break;
                    case 1:
                        if (particle.x > width) {
                            // We just ran off the right and need to move to the pool
                            particle.x = -1;
                            pool.add(particle);
                            iter.remove();
                            continue;
                        }
                        else if (particle.x < 0) {
                            // Coming back from the pool: enter at the left edge
                            // at a new height.
                            particle.x = 0;
                            particle.y = random.nextInt(height);
                        }
                        break;
                }

                // Now move the particle according to its type and speed.
                particle.move(thickness);
            }
        }
    }

    /**
     * offset shifts the layer left in screen coordinates. With offset 0, a particle at x = -2 with
     * length 2.9 still shows its right 0.9 px.
     */
    public void draw(Canvas canvas, int width, int offset, Paint paint) {
        for (Particle particle : activeParticles) {
            // Is any of the particle visible?
            if ((particle.x + length > offset) && (particle.x < offset + width)) {
                // Draw a square whose side is the layer length.
                canvas.drawRect(particle.x - offset, particle.y, particle.x - offset
                        + length, particle.y + length, paint);
            }
        }
    }
    
    /**
     * Coordinates are truncated to int, so a particle at x 10.7 with length 52 fills 10 to 62.
     */
    public void drawNotes(Canvas canvas, int width, int offset, Paint paint, Bitmap note) {
        for (Particle particle : activeParticles) {
            // Is any of the particle visible?
            if ((particle.x + length > offset) && (particle.x < offset + width)) {
                // Draw the bitmap into a square whose side is the layer length.
                canvas.drawBitmap(note, null, new Rect((int)particle.x - offset, 
                        (int)particle.y, 
                        (int)(particle.x - offset + length), 
                        (int)(particle.y + length)), paint);
            }
        }
    }

    private static class Particle {
        private float x;
        private float y;
        private int type;

        public Particle(float x, float y, int type) {
            super();
            this.x = x;
            this.y = y;
            this.type = type;
        }

        /**
         * Types other than 0 and 1 never move and never reach a recycling branch.
         */
        public void move(float distance) {
            switch (type) {
                case 0:
                    x -= distance;
                    break;
                case 1:
                    x += distance;
                    break;
            }
        }
    }
}
