/*
 * Pairs a level's identity, taken from a LevelSpec, with an enabled flag and attempt, win and loss
 * counters. toString and parse share the text form attempts-wins-losses, so a saved state reads
 * back with the same counters; enabled is not part of that text, and parse always yields an
 * enabled state.
 */
package net.alromex.engine.levels;

public class LevelState extends LevelBase {
    private boolean enabled;
    private int attempts;
    private int wins;
    private int losses;

    public LevelState(LevelSpec levelSpec) {
        super(levelSpec);
        enabled = true;
    }

    public LevelState(LevelSpec levelSpec, int attempts, int wins, int losses) {
        super(levelSpec);
        enabled = true;
        this.attempts = attempts;
        this.wins = wins;
        this.losses = losses;
    }

    /**
     * Counters stay zero here; only the enabled flag is chosen.
     */
    public LevelState(LevelSpec levelSpec, boolean enabled) {
        super(levelSpec);
        this.enabled = enabled;
    }

    public static LevelState parse(LevelSpec levelSpec, String spec) {
        // For "3-2-1" this yields attempts 3, wins 2, losses 1; fewer than three parts throws
        // ArrayIndexOutOfBoundsException and a non-numeric part NumberFormatException.
        String[] parts = spec.split("-");
        int attempts = Integer.parseInt(parts[0]);
        int wins = Integer.parseInt(parts[1]);
        int losses = Integer.parseInt(parts[2]);
        return new LevelState(levelSpec, attempts, wins, losses);
    }

    public String toString() {
        return String.format("%d-%d-%d", attempts, wins, losses);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public boolean isPassed() {
        return getCollection().isPassed(this);
    }
}
