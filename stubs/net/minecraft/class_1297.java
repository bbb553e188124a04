// Stand-in for Minecraft's Entity (intermediary class_1297): a position in a world.
package net.minecraft;

public class class_1297 {
    private final class_1937 world;
    private class_243 position = new class_243(0.0, 0.0, 0.0);

    public class_1297(class_1937 world) {
        this.world = world;
    }

    public class_243 method_19538() {
        return position;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(position.field_1352), (int) Math.floor(position.field_1351), (int) Math.floor(position.field_1350));
    }

    public class_1937 method_37908() {
        return world;
    }

    /**
     * Only replaces the stored point; Minecraft's setPosition also moves the entity's bounding
     * box.
     */
    public void method_23327(double x, double y, double z) {
        position = new class_243(x, y, z);
    }
}
