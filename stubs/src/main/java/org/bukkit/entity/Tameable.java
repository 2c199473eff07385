// Stand-in for Paper's API.
package org.bukkit.entity;

public interface Tameable extends Entity {

    Entity getOwner();
}
