/*
 * Runs the slow world clock. It snapshots and resets the per-period counters, advances
 * celestialPhase through 0 to 359, and sets nocturnal mobs burning during part of that cycle. When
 * weather is enabled, it counts down the three chunks around the player and fills surface cells in
 * those chunks whose flag is 2. GameLoopTask increments animFrame, which this task moves into
 * cursorFrame.
 */
package ixteren;

import java.util.TimerTask;

final class WorldTicker extends TimerTask {

    private final WorldCanvas world;

    WorldTicker(WorldCanvas world) {
        this.world = world;
    }

    public final void run() {
        int i;
        Mob mob;
        // selectedSlot and cursorFrame receive how far tickCounter and animFrame got since the
        // last run, and both counters restart at 0.
        world.selectedSlot = world.tickCounter;
        world.tickCounter = 0;
        world.cursorFrame = world.animFrame;
        world.animFrame = 0;

        if (!world.inMenu) {
            // In screenMode 5 the phase is stepped by GameLoopTask instead.
            if (world.screenMode != 5) {
                world.celestialPhase++;
            }

            if (world.celestialPhase >= 360) {
                world.celestialPhase = 0;
            }

            for (i = 0; i < world.mobs.size(); i++) {
                mob = (Mob) world.mobs.elementAt(i);

                // Burning mobs lose 1 health per run, down to 0. Nocturnal mobs catch fire while
                // the phase is 12 to 89.
                if (mob.burning && mob.health > 0) {
                    mob.health--;
                }

                if (!mob.burning && world.celestialPhase >= 12 && world.celestialPhase < 90 && mob.nocturnal) {
                    mob.burning = true;
                }
            }

            world.updateCelestialCycle();

            if (world.weatherEnabled) {
                int startChunk;

                // The window is three chunks, starting one left of the player's chunk and clamped
                // to the map. For example, with 8 chunks, chunk 0 gives chunks 0 to 2 and chunk 7
                // gives chunks 5 to 7.
                if ((startChunk = world.player.pixelX / 16 / 16 - 1) < 0) {
                    startChunk = 0;
                }

                if (startChunk > world.mapWidth / 16 - 3) {
                    startChunk = world.mapWidth / 16 - 3;
                }

                for (int chunk = startChunk; chunk < startChunk + 3; chunk++) {
                    int column;

                    // Once this runs out, GameCanvas's paint rolls the chunk's weather again.
                    world.chunkCounters[chunk]--;

                    if (world.chunkFlagsB[chunk] == 2) {
                        for (column = chunk << 4; column < (chunk << 4) + 16; column++) {
                            // A column whose timer has run out gets value 47 in its surface cell
                            // if that cell is empty; otherwise its timer is decremented. The timer
                            // is not reset here, so an expired column is checked again on every
                            // run.
                            if (world.columnTimers[column] <= 0) {
                                int surfaceRow = 0;

                                // Surface is the row just above the first solid row. If no row
                                // is solid, row 0 is used; if row 0 is, there is no row above.
                                for (int row = 0; row < world.mapHeight; row++) {
                                    if (world.isSolid(world.backgroundMap[row][column])) {
                                        surfaceRow = row - 1;
                                        break;
                                    }
                                }

                                if (surfaceRow >= 0 && world.backgroundMap[surfaceRow][column] == 0) {
                                    world.backgroundMap[surfaceRow][column] = 47;
                                }
                            } else {
                                world.columnTimers[column]--;
                            }
                        }
                    }
                }
            }
        }
    }
}
