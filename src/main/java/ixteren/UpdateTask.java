package ixteren;

import java.util.TimerTask;

final class UpdateTask extends TimerTask {

    private final WorldCanvas world;

    UpdateTask(WorldCanvas world) {
        this.world = world;
    }

    public final void run() {
        // Each run only calls showMainMenu; the task keeps no state.
        world.showMainMenu();
    }
}
