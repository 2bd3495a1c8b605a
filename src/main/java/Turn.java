/**
 * Holds a turn's kind, combo count, active flag and selection (-1 at start), plus a new
 * Projectile.
 */
final class Turn {

    private final Faces f;

    int kind;
    int combo;
    boolean active;
    int selected;
    Projectile ball;

    private Turn(Faces f) {
        this.f = f;
        kind = 0;
        combo = 0;
        active = false;
        selected = -1;
        ball = new Projectile(f, null);
    }

    Turn(Faces f, ConstructorTag tag) {
        this(f);
    }
}
