// Stand-in for Paper's API.
package org.bukkit.command;

public final class Command {
}
