// Stand-in for WorldEdit's com.sk89q.worldedit.function.operation.Operation: work run by Operations.complete.
package com.sk89q.worldedit.function.operation;

public interface Operation {
    void run();
}
