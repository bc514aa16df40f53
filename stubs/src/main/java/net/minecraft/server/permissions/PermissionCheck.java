// Stand-in for Minecraft's PermissionCheck (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.server.permissions;

public interface PermissionCheck {
    boolean check(int operatorLevel);

    record Require(Permission permission) implements PermissionCheck {
        @Override
        public boolean check(int operatorLevel) {
            return operatorLevel >= permission.level();
        }
    }
}
