// Stand-in for WorldEdit's com.sk89q.worldedit.function.operation.Operations.
package com.sk89q.worldedit.function.operation;

public final class Operations {
    private Operations() {}

    /**
     * Declares no WorldEditException, unlike WorldEdit's.
     */
    public static void complete(Operation operation) {
        operation.run();
    }
}
