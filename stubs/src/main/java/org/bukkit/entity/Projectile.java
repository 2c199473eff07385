// Stand-in for Paper's API.
package org.bukkit.entity;

public interface Projectile extends Entity {

    Entity getShooter();
}
