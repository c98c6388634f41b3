package org.bukkit.entity;

/** Stand-in for an arrow that knows who shot it. */
public class Arrow extends Entity {
    private final LivingEntity shooter;

    public Arrow(LivingEntity shooter) {
        super(shooter.getLocation());
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }
}
