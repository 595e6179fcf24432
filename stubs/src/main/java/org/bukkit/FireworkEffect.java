// Server stand-in.
package org.bukkit;

public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final String text;

    private FireworkEffect(String text) { this.text = text; }

    public static Builder builder() { return new Builder(); }

    @Override
    public String toString() { return text; }

    /** Keeps what was set, in the order it was set. */
    public static final class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder flicker(boolean flicker) { text.append("flicker=").append(flicker); return this; }
        public Builder trail(boolean trail) { text.append(" trail=").append(trail); return this; }
        public Builder with(Type type) { text.append(' ').append(type); return this; }
        public Builder withColor(Color color) { text.append(" colour ").append(color); return this; }
        public Builder withFade(Color color) { text.append(" fade ").append(color); return this; }
        public FireworkEffect build() { return new FireworkEffect(text.toString()); }
    }
}
