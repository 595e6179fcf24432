// Server stand-in.
package org.bukkit;

public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final String text;

    private FireworkEffect(String text) { this.text = text; }

    public static Builder builder() { return new Builder(); }

    @Override
    public String toString() { return text; }

    public static final class Builder {
        private String text = "";

        public Builder flicker(boolean flicker) { text += "flicker=" + flicker; return this; }
        public Builder trail(boolean trail) { text += " trail=" + trail; return this; }
        public Builder with(Type type) { text += " " + type; return this; }
        public Builder withColor(Color color) { text += " colour " + color; return this; }
        public Builder withFade(Color color) { text += " fade " + color; return this; }
        /**
         * Never refuses; Bukkit rejects an effect built without a colour.
         */
        public FireworkEffect build() { return new FireworkEffect(text); }
    }
}
