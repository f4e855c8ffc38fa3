package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Day and night, sun and moon, weather and snow (WorldTicker and the world's paint). */
public class DayTest {

    @Test
    public void tickerAdvancesThePhaseMovesSunAndMoonAndWraps() {
        WorldCanvas world = Host.flat(1);
        world.celestialPhase = 99;
        Host.waitUntil(() -> world.sunX == 100 * 1.25 - 32);
        world.celestialPhase = 199;
        Host.waitUntil(() -> world.moonX == (200 - 180) * 1.25 - 32);
        world.celestialPhase = 359;
        Host.waitUntil(() -> world.celestialPhase < 359);
        assertTrue(world.celestialPhase <= 1);
    }

    @Test
    public void chunksGetWeatherThatChangesAndSnowyOnesGetSnowWhenTheirTimerRunsOut() {
        WorldCanvas world = Host.flat(1);
        int chunks = world.mapWidth / 16;
        Host.waitUntil(() -> world.chunkCounters[chunks - 1] > 0);
        boolean weather = false;
        for (int chunk = 0; chunk < chunks; chunk++) {
            assertTrue(world.chunkFlagsB[chunk] >= 0 && world.chunkFlagsB[chunk] <= 2);
            weather |= world.chunkFlagsB[chunk] > 0;
        }
        assertTrue(weather);

        // the ticker counts the player's chunk down; once out, paint rolls it again
        int chunk = world.player.pixelX / 256;
        world.chunkCounters[chunk] = 2;
        Host.waitUntil(() -> world.chunkCounters[chunk] >= 90 && world.chunkCounters[chunk] <= 269);

        int column = chunk * 16 + 5;
        int surface = Host.feet();
        world.columnTimers[column] = 3;
        world.backgroundMap[surface][column] = 0;
        // a column solid up to row 0 has no row above it for snow
        world.backgroundMap[0][column + 1] = 1;
        world.columnTimers[column + 1] = 0;
        world.chunkFlagsB[chunk] = 2;
        Host.waitUntil(() -> world.columnTimers[column] == 1);
        assertEquals(0, world.backgroundMap[surface][column]);
        Host.waitUntil(() -> world.backgroundMap[surface][column] == 47);
    }
}
