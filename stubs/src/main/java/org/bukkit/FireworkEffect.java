// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final String description;

    private FireworkEffect(Builder builder) {
        description = builder.type + " flicker=" + builder.flicker + " trail=" + builder.trail
                + " colors=" + builder.colors + " fades=" + builder.fades;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return description;
    }

    public static final class Builder {
        private boolean flicker;
        private boolean trail;
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fades = new ArrayList<>();

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color color) {
            colors.add(color);
            return this;
        }

        public Builder withFade(Color color) {
            fades.add(color);
            return this;
        }

        public FireworkEffect build() {
            return new FireworkEffect(this);
        }
    }
}
