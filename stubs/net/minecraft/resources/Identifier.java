// Stand-in for Minecraft's Identifier (see README): a namespace:path id.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier parse(String id) {
        Identifier result = tryParse(id);
        if (result == null) {
            throw new IllegalArgumentException("Invalid identifier: " + id);
        }
        return result;
    }

    /** Null for characters outside the allowed ones; no namespace means minecraft. */
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon <= 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]*") ? new Identifier(namespace, path) : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
