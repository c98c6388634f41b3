/* Stand-in for an arrow that knows who shot it. */
package org.bukkit.entity;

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
