/*
 * Runs one step of the game each time its timer fires. While the world is in play, a run removes
 * dead mobs and rolls their loot. It moves the player, mobs, drops and thrown items, and keeps the
 * camera on the player. It also drives block breaking and mob wandering and attacks, and once
 * every five game runs it loads chunks, picks up drops and steps animation counters. While the
 * menu is up, a run instead serves at most one pending file request, checked in the order folders,
 * save, load, list, and clears that request's flag. All state lives in the shared WorldCanvas, and
 * every run in either mode adds one to animFrame, which WorldTicker copies out and resets.
 */
package ixteren;

import java.io.DataOutputStream;
import java.util.TimerTask;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Holds only the canvas it drives, so every value read or changed here is a canvas field that
 * other code may also have written since the last run.
 */
final class GameLoopTask extends TimerTask {

    private final WorldCanvas world;

    GameLoopTask(WorldCanvas world) {
        this.world = world;
    }

    public final void run() {
        int i;
        WorldCanvas game;
        Mob mob;
        Mob other;

        // While inMenu is false a run is a game tick. Otherwise the first set request flag is
        // handled once and cleared.
        if (!world.inMenu) {
            game = world;
            // size is cached and decremented on each removal, so the loop bound follows the
            // shrinking vector.
            int size = game.mobs.size();

            for (i = 0; i < size; i++) {
                // Negative health is clamped to zero so that the == 0 test below also catches mobs
                // damaged past zero.
                if ((mob = (Mob) game.mobs.elementAt(i)).health < 0) {
                    mob.health = 0;
                }

                if (mob.health == 0) {
                    int mobType = mob.mobType;
                    int deathX = mob.pixelX;
                    int deathY = mob.pixelY;
                    // The mob's type is looked up by its mobType index. The drop roll succeeds
                    // with chance 1 in cooldown + 1; for example, cooldown 3 gives nextInt(4) ==
                    // 0, a one in four chance.
                    MobType type = (MobType) game.mobTypes.elementAt(mobType);

                    // roll for loot drops of the dead mob
                    if (game.blockTable.random.nextInt(type.cooldown + 1) == 0) {
                        // The count runs from lootId to lootCount inclusive; for example, lootId 1
                        // and lootCount 3 give nextInt(3) + 1, so one to three entities of item
                        // soundId are spawned.
                        for (int count = game.blockTable.random.nextInt(type.lootCount - type.lootId + 1) + type.lootId;
                                count > 0; count--) {
                            // Pixel positions are divided by 16 to get the tile under the point of
                            // death.
                            game.spawnItemEntity(type.soundId, -1, deathX / 16, deathY / 16);
                        }
                    }

                    game.mobs.removeElement(mob);
                    size--;

                    // Renumbers the remaining mobs so each index field equals its position in
                    // mobs.
                    for (int index = 0; index < game.mobs.size(); index++) {
                        (other = (Mob) game.mobs.elementAt(index)).index = index;
                        game.mobs.setElementAt(other, other.index);
                    }
                }
            }

            // Mode 5 steps celestialPhase once per run and refreshes the cycle until the phase
            // reaches 20, then returns to mode 0. WorldTicker skips its own phase step while mode
            // 5 holds.
            if (world.screenMode == 5) {
                world.celestialPhase++;
                world.updateCelestialCycle();

                if (world.celestialPhase == 20) {
                    world.screenMode = 0;
                }
            }

            // The screenMode != 4 test makes the death handling happen once, so the walk stop and
            // inventory offset are not reapplied while the player stays dead.
            if (world.player.health <= 0 && world.screenMode != 4) {
                world.screenMode = 4;
                world.isWalking = false;
                world.inventory.originY = 304;
            }

            // The player gets physics only in gameMode 0, mobs always get it, and drops get it
            // only when isNearPlayerX accepts their x.
            if (world.gameMode == 0) {
                world.updateMobPhysics(world.player);
            }

            game = world;

            for (i = 0; i < game.mobs.size(); i++) {
                game.updateMobPhysics((Mob) game.mobs.elementAt(i));
            }

            for (i = 0; i < game.dropItems.size(); i++) {
                mob = (Mob) game.dropItems.elementAt(i);

                if (game.isNearPlayerX(mob.pixelX)) {
                    game.updateMobPhysics(mob);
                }
            }

            //player death
            if (world.player.pixelY > world.mapHeight + 2 << 4) {
                // The test parses as pixelY > (mapHeight + 2) << 4, that is, more than two tiles
                // below the map's bottom edge; with mapHeight 64 the limit is 1056.
                world.respawnPlayer();
            }

            // The camera keeps the player 120 px from the left of a 240 px wide view and clamps at
            // both map edges. For example, mapWidth 64 gives a 1024 px map: a player at x 1000
            // sets cameraX to 1024 - 240 = 784, and a player at x 80 sets it to 0.
            if (world.player.pixelX > 120 && world.player.pixelX < (world.mapWidth << 4) - 120) {
                world.cameraX = world.player.pixelX - 120;
            } else if (world.player.pixelX <= 120) {
                world.cameraX = 0;
            } else if (world.player.pixelX >= (world.mapWidth << 4) - 120) {
                world.cameraX = (world.mapWidth << 4) - 240;
            }

            // The vertical rule is the same, with a 320 px tall view and the player 160 px down
            // from its top.
            if (world.player.pixelY > 160 && world.player.pixelY < (world.mapHeight << 4) - 160) {
                world.cameraY = world.player.pixelY - 160;
            } else if (world.player.pixelY <= 160) {
                world.cameraY = 0;
            } else if (world.player.pixelY >= (world.mapHeight << 4) - 160) {
                world.cameraY = (world.mapHeight << 4) - 320;
            }

            // Mode 0 is normal play with movement and aimed breaking. Mode 1 only calls
            // tickBlockBreaking for the pending layer, without moving or re-aiming. Other modes do
            // nothing here.
            switch (world.screenMode) {
                case 0:
                    if (world.isWalking) {
                        world.movePlayer(world.player.direction);
                    }

                    // In gameMode 1 with isLoading set, a second move uses selectedItem as the
                    // direction, so both moves can apply in the same run.
                    if (world.gameMode == 1 && world.isLoading) {
                        world.movePlayer(world.selectedItem);
                    }

                    // x is kept at least 4 px inside either map edge and y is kept non-negative.
                    // Falling past the bottom is left to the respawn test above.
                    if (world.player.pixelX < 4) {
                        world.player.pixelX = 4;
                    }

                    if (world.player.pixelX > (world.mapWidth << 4) - 4) {
                        world.player.pixelX = (world.mapWidth << 4) - 4;
                    }

                    if (world.player.pixelY < 0) {
                        world.player.pixelY = 0;
                    }

                    // The target is only re-aimed while no break is in progress. It is the tile
                    // beside the player on the facing side, where direction 1 is the left side. If
                    // that cell is empty the target drops one row, but never below the map.
                    if ((world.pendingX == 1 || world.pendingX == 2) && world.breakStage == 0 && world.breakTicks == 0) {
                        if (world.player.direction == 1) {
                            world.targetX = world.player.pixelX / 16 - 1;
                        } else {
                            world.targetX = world.player.pixelX / 16 + 1;
                        }

                        if (world.targetX < 0) {
                            world.targetX = 0;
                        }

                        if (world.targetX > world.mapWidth - 1) {
                            world.targetX = world.mapWidth - 1;
                        }

                        world.targetY = world.player.pixelY / 16;

                        if (world.targetY > world.mapHeight - 1) {
                            world.targetY = world.mapHeight - 1;
                        }

                        if (world.pendingX == 1) {
                            if (world.foregroundMap[world.targetY][world.targetX] == 0 && world.targetY < world.mapHeight - 1) {
                                world.targetY++;
                            }
                        } else if (world.pendingX == 2) {
                            if (world.backgroundMap[world.targetY][world.targetX] == 0 && world.targetY < world.mapHeight - 1) {
                                world.targetY++;
                            }
                        }
                    }

                    // Only when no break is in progress is the player's tile recorded, its column
                    // in pendingTicks and its row in dirtyFlag. Argument 0 goes with foregroundMap
                    // and 1 with backgroundMap, as in the aiming above.
                    if (world.pendingX == 1 || world.pendingX == 2) {
                        if (world.breakStage == 0 && world.breakTicks == 0) {
                            world.pendingTicks = world.player.pixelX / 16;
                            world.dirtyFlag = world.player.pixelY / 16;
                        }

                        if (world.pendingX == 1) {
                            world.tickBlockBreaking(0);
                        } else if (world.pendingX == 2) {
                            world.tickBlockBreaking(1);
                        }
                    }

                    // i is reused to hold the target cell. It stays 0 when pendingX is neither 1
                    // nor 2, so the reset below then runs on every run.
                    i = 0;

                    if (world.pendingX == 1) {
                        i = world.foregroundMap[world.targetY][world.targetX];
                    } else if (world.pendingX == 2) {
                        i = world.backgroundMap[world.targetY][world.targetX];
                    }

                    // Progress is dropped when the target cell is empty or the player has left the
                    // tile recorded when the break began, so walking off that tile cancels the
                    // break. The recorded tile then moves to the player's current one.
                    if (i == 0 || world.player.pixelY / 16 != world.dirtyFlag || world.player.pixelX / 16 != world.pendingTicks) {
                        world.breakStage = 0;
                        world.breakTicks = 0;
                        world.pendingTicks = world.player.pixelX / 16;
                        world.dirtyFlag = world.player.pixelY / 16;
                    }
                    break;
                case 1:
                    if (world.pendingX > 0) {
                        world.tickBlockBreaking(world.pendingX - 1);
                    }
            }

            game = world;

            // Thrown items move 4 px per run; direction 1 is left and 3 is right. The first hit
            // removes the item, so it hurts and drops once.
            for (i = 0; i < game.thrownItems.size(); i++) {
                mob = (Mob) game.thrownItems.elementAt(i);

                if (mob.direction == 1) {
                    mob.pixelX -= 4;
                    mob.setPosition(mob.pixelX, mob.pixelY);
                } else if (mob.direction == 3) {
                    mob.pixelX += 4;
                    mob.setPosition(mob.pixelX, mob.pixelY);
                }

                // The player is hit only in gameMode 0. A hit does 2 damage, sets the same -7
                // velocity used for every hit in this file, and spawns an item entity at the
                // thrown item's tile.
                if (mob.collidesWith(game.player, true) && game.gameMode == 0) {
                    game.damageMob(game.player, 2, 2);
                    game.player.velocity = -7.0;
                    game.spawnItemEntity(91, -1, mob.pixelX / 16, mob.pixelY / 16);
                    game.thrownItems.removeElement(mob);
                    continue;
                }

                // On hitting terrain the item is first stepped back 4 px, so the spawned entity
                // lands in the tile it came from rather than inside the wall.
                if (mob.collidesWith(game.collisionLayer, true)) {
                    if (mob.direction == 1) {
                        mob.pixelX += 4;
                    } else if (mob.direction == 3) {
                        mob.pixelX -= 4;
                    }

                    game.spawnItemEntity(91, -1, mob.pixelX / 16, mob.pixelY / 16);
                    game.thrownItems.removeElement(mob);
                    continue;
                }

                // Only the first mob touched is hit; break ends the scan after that single
                // removal.
                for (int target = 0; target < game.mobs.size(); target++) {
                    if (mob.collidesWith(other = (Mob) game.mobs.elementAt(target), true)) {
                        game.damageMob(other, 2, 2);
                        other.velocity = -7.0;
                        game.spawnItemEntity(91, -1, mob.pixelX / 16, mob.pixelY / 16);
                        game.thrownItems.removeElement(mob);
                        break;
                    }
                }

                // Items more than 16 px left of the map or past its right edge are removed without
                // spawning anything.
                if (mob.pixelX < -16 || mob.pixelX > game.mapWidth << 4) {
                    game.thrownItems.removeElement(mob);
                }
            }

            game = world;

            for (i = 0; i < game.mobs.size(); i++) {
                mob = (Mob) game.mobs.elementAt(i);

                //mob hit by player
                if (mob.collidesWith(game.cursorSprite, true) && mob.health > 0) {
                    // Touching cursorSprite counts as a hit on a living mob: it sets isJumping,
                    // cancels any block break, deals jumpStrength damage and makes a nocturnal mob
                    // hostile at once.
                    game.isJumping = true;
                    game.pendingX = 0;
                    game.breakTicks = 0;
                    game.breakStage = 0;
                    mob.velocity = -7.0;
                    game.damageMob(mob, game.jumpStrength, 2);

                    if (mob.nocturnal) {
                        mob.attacking = true;
                    }
                }

                // A calm mob wanders. attackCooldown counts down once per run, and at 0 it is
                // reset to 100 to 349 and the mob turns around; for example, nextInt(250)
                // returning 0 gives 100.
                if (!mob.attacking) {
                    if (mob.attackCooldown <= 0) {
                        mob.attackCooldown = game.blockTable.random.nextInt(250) + 100;

                        if (mob.direction == 1) {
                            mob.direction = 3;
                        } else {
                            mob.direction = 1;
                        }
                    } else {
                        mob.attackCooldown--;
                    }

                    // flashing flips every run and the mob moves only when it is true, so a mob
                    // walks 1 px every two runs. Wandering stays between minSpawnChunk << 8 and
                    // (maxSpawnChunk + 1) << 8 px, which is 256 px per chunk; for example, chunks
                    // 2 to 4 allow x from 512 to 1280.
                    mob.flashing = !mob.flashing;

                    if (mob.flashing) {
                        if (mob.direction == 1 && mob.pixelX > game.minSpawnChunk << 4 << 4) {
                            mob.pixelX--;
                            mob.setRefPixelPosition(mob.pixelX, mob.pixelY);

                            // A step into terrain is undone and updateMobFall is called in its
                            // place.
                            if (mob.collidesWith(game.collisionLayer, true)) {
                                mob.pixelX++;
                                mob.setRefPixelPosition(mob.pixelX, mob.pixelY);
                                game.updateMobFall(mob);
                            }
                        } else if (mob.direction == 3 && mob.pixelX < game.maxSpawnChunk + 1 << 4 << 4) {
                            mob.pixelX++;
                            mob.setRefPixelPosition(mob.pixelX, mob.pixelY);

                            if (mob.collidesWith(game.collisionLayer, true)) {
                                mob.pixelX--;
                                mob.setRefPixelPosition(mob.pixelX, mob.pixelY);
                                game.updateMobFall(mob);
                            }
                        }
                    }

                    // A nocturnal mob notices the player only in gameMode 0, and only when the
                    // player is 1 to 64 px ahead on the side it faces.
                    if (mob.nocturnal && game.gameMode == 0) {
                        //start following player
                        if (mob.direction == 1 && mob.pixelX - game.player.pixelX <= 64 && mob.pixelX - game.player.pixelX > 0) {
                            mob.attacking = true;
                        }

                        if (mob.direction == 3 && game.player.pixelX - mob.pixelX <= 64 && game.player.pixelX - mob.pixelX > 0) {
                            mob.attacking = true;
                        }
                    }
                } else {
                    // A hostile mob turns toward the player once they are 16 px or more apart. It
                    // closes in at the same 1 px per two runs and stops moving once it is less
                    // than 16 px away.
                    if (mob.pixelX - game.player.pixelX >= 16) {
                        mob.direction = 1;
                    } else if (game.player.pixelX - mob.pixelX >= 16) {
                        mob.direction = 3;
                    }

                    mob.flashing = !mob.flashing;

                    if (mob.flashing) {
                        if (mob.direction == 1 && mob.pixelX - game.player.pixelX >= 16) {
                            mob.pixelX--;
                            mob.setRefPixelPosition(mob.pixelX, mob.pixelY);

                            if (mob.collidesWith(game.collisionLayer, true)) {
                                mob.pixelX++;
                                mob.setRefPixelPosition(mob.pixelX, mob.pixelY);
                                game.updateMobFall(mob);
                            }
                        } else if (mob.direction == 3 && game.player.pixelX - mob.pixelX >= 16) {
                            mob.pixelX++;
                            mob.setRefPixelPosition(mob.pixelX, mob.pixelY);

                            if (mob.collidesWith(game.collisionLayer, true)) {
                                mob.pixelX--;
                                mob.setRefPixelPosition(mob.pixelX, mob.pixelY);
                                game.updateMobFall(mob);
                            }
                        }
                    }

                    // attackTimer counts down to 0 between attacks and is set to attackDamage
                    // after each one, so attackDamage is the gap in runs between attacks.
                    if (game.gameMode == 0 && mob.nocturnal) {
                        //attack player/throw
                        if (mob.attackTimer > 0) {
                            mob.attackTimer--;
                        }

                        // A mob whose dropId is not 2 strikes in melee. When it faces left,
                        // mob.pixelX - player.pixelX must be at most 16, mirrored when it faces
                        // right. The player must be on the mob's tile row or the row above it, and
                        // the player takes mob.speed damage. A dropId of 2 instead throws an item
                        // along the mob's facing at any distance, with the same row test.
                        if (mob.dropId != 2) {
                            if ((mob.direction == 1 && mob.pixelX - game.player.pixelX <= 16
                                    || mob.direction == 3 && game.player.pixelX - mob.pixelX <= 16) && mob.health > 0) {
                                if (mob.attackTimer == 0 && (mob.pixelY / 16 == game.player.pixelY / 16 || mob.pixelY / 16 == game.player.pixelY / 16 + 1)) {
                                    mob.attackTimer = mob.attackDamage;
                                    game.player.velocity = -7.0;
                                    game.damageMob(game.player, mob.speed, 2);
                                }
                            }
                        } else if (mob.attackTimer == 0 && (mob.pixelY / 16 == game.player.pixelY / 16 || mob.pixelY / 16 == game.player.pixelY / 16 + 1)) {
                            mob.attackTimer = mob.attackDamage;
                            game.spawnThrownItem(mob.pixelX, mob.pixelY, mob.direction);
                        }
                    }

                    // Hostility ends once the player is 64 px or more away on the side the mob
                    // faces, the same distance at which it began.
                    if (mob.nocturnal) {
                        //stop following player
                        if (mob.direction == 1 && mob.pixelX - game.player.pixelX >= 64 && mob.pixelX - game.player.pixelX > 0) {
                            mob.attacking = false;
                        }

                        if (mob.direction == 3 && game.player.pixelX - mob.pixelX >= 64 && game.player.pixelX - mob.pixelX > 0) {
                            mob.attacking = false;
                        }
                    }
                }
            }

            // walkSpeed climbs by one per run and stops at 2, and each run at 2 clears isSwinging
            // and isJumping. On the run where it becomes 1, the cursor sprite is moved to (-20,
            // -20), left of and above the map's pixel origin.
            if (world.walkSpeed >= 2) {
                world.isSwinging = false;
                world.isJumping = false;
            } else {
                world.walkSpeed++;
            }

            if (world.walkSpeed == 1) {
                world.cursorSprite.setRefPixelPosition(-20, -20);
                world.isJumping = false;
            }

            // lightLevel cycles 0 to 4, so this block runs once every five game runs; for example,
            // of runs with lightLevel 0, 1, 2, 3 and 4, only the first does this work.
            if (world.lightLevel == 0) {
                world.refreshHudLayers(0);

                // load the current chunk, or the neighbouring one on the side of the chunk the player stands in
                game = world;
                int loadMode = 0;
                int chunk = 0;

                // A chunk is 16 columns of 16 px, so pixelX / 16 / 16 is the player's chunk, and
                // flag 0 marks it unloaded. Local columns 0 to 7 pick the left neighbour and 8 to
                // 15 the right one, clamped to the map. For example, pixelX 300 is column 18,
                // which is local column 2 of chunk 1, so chunk 0 is chosen.
                if (game.chunkFlags[game.player.pixelX / 16 / 16] == 0) {
                    loadMode = 3;
                    chunk = game.player.pixelX / 16 / 16;
                } else if (game.player.pixelX / 16 >= game.player.pixelX / 16 / 16 << 4 && game.player.pixelX / 16
                        <= (game.player.pixelX / 16 / 16 << 4) + 7) {
                    loadMode = 1;
                } else if (game.player.pixelX / 16 >= (game.player.pixelX / 16 / 16 << 4) + 8 && game.player.pixelX / 16
                        <= (game.player.pixelX / 16 / 16 << 4) + 15) {
                    loadMode = 2;
                }

                if (loadMode != 0) {
                    if (loadMode == 1) {
                        if ((chunk = game.player.pixelX / 16 / 16 - 1) < 0) {
                            chunk = 0;
                        }
                    }

                    if (loadMode == 2) {
                        if ((chunk = game.player.pixelX / 16 / 16 + 1) > game.mapWidth / 16 - 1) {
                            chunk = game.mapWidth / 16 - 1;
                        }
                    }

                    // Loading runs updateCell over every row of the chunk's 16 columns and sets
                    // its flag to 1. It then rescans all flags so that minSpawnChunk is the first
                    // loaded chunk and maxSpawnChunk the last. These bound mob wandering even when
                    // chunks between them are still unloaded.
                    if (game.chunkFlags[chunk] == 0) {
                        int firstColumn = chunk << 4;

                        for (int row = 0; row < game.mapHeight; row++) {
                            for (int column = firstColumn; column < firstColumn + 16; column++) {
                                game.updateCell(column, row);
                            }
                        }

                        game.chunkFlags[chunk] = 1;
                        int firstLoaded = -1;

                        for (int loaded = 0; loaded < game.mapWidth / 16; loaded++) {
                            if (firstLoaded == -1 && game.chunkFlags[loaded] == 1) {
                                firstLoaded = loaded;
                            }

                            if (game.chunkFlags[loaded] == 1) {
                                game.maxSpawnChunk = loaded;
                            }
                        }

                        game.minSpawnChunk = firstLoaded;
                    }
                }

                if (world.isWalking) {
                    // clockTicks cycles 0..7 and ticksSinceSave cycles 0..5, both only while
                    // isWalking is set.
                    world.clockTicks++;

                    if (world.clockTicks > 7) {
                        world.clockTicks = 0;
                    }

                    world.ticksSinceSave++;

                    if (world.ticksSinceSave > 5) {
                        world.ticksSinceSave = 0;
                    }
                }

                // frameCount cycles 0 to 2, and only while pendingX is 1 or 2.
                if (world.pendingX == 1 || world.pendingX == 2) {
                    world.frameCount++;

                    if (world.frameCount > 2) {
                        world.frameCount = 0;
                    }
                }

                game = world;

                for (i = 0; i < game.dropItems.size(); i++) {
                    //check for player pickup
                    mob = (Mob) game.dropItems.elementAt(i);

                    if (mob.collidesWith(game.player, true)) {
                        // For drops, index holds the item id. Tool items are added with their
                        // count from health, and other items are added singly. A drop stays if
                        // the inventory refuses it.
                        if (!game.isToolItem(mob.index)) {
                            if (game.inventory.addItem(mob.index, -1, -1)) {
                                game.dropItems.removeElementAt(i);
                            }
                        } else if (game.inventory.placeStack(mob.index, mob.health)) {
                            game.dropItems.removeElementAt(i);
                        }

                        //remove drops below the world; one just picked up is gone already
                        if (mob.pixelY > game.mapHeight << 4) {
                            game.dropItems.removeElement(mob);
                        }
                    }
                }

                game = world;

                // dead flips on each pass, so stepTimer advances on every other pass, which is
                // every ten game runs. It wraps from past lastFrame to 0; for example, lastFrame 3
                // gives 0, 1, 2, 3, 0.
                for (i = 0; i < game.mobs.size(); i++) {
                    (mob = (Mob) game.mobs.elementAt(i)).dead = !mob.dead;

                    if (mob.dead) {
                        mob.stepTimer++;

                        if (mob.stepTimer > mob.lastFrame) {
                            mob.stepTimer = 0;
                        }
                    }

                    // burnFrame advances only while burning, but the wrap to 0 after 5 applies to
                    // every mob.
                    if (mob.burning) {
                        mob.burnFrame++;
                    }

                    if (mob.burnFrame > 5) {
                        mob.burnFrame = 0;
                    }

                    // Mobs that have fallen below the map's bottom edge take 999 damage.
                    if (mob.pixelY > game.mapHeight << 4) {
                        game.damageMob(mob, 999, 0);
                    }
                }

                // barX, barY and barHeight each drop by 1 per pass. Once below -50, each restarts
                // at 250 and gets a fresh random 0 to 49 in shakeX, textMargin or textLineHeight
                // respectively.
                if (world.showClouds) {
                    world.barX--;
                    world.barY--;
                    world.barHeight--;

                    if (world.barX < -50) {
                        world.barX = 250;
                        world.shakeX = world.blockTable.random.nextInt(50);
                    }

                    if (world.barY < -50) {
                        world.barY = 250;
                        world.textMargin = world.blockTable.random.nextInt(50);
                    }

                    if (world.barHeight < -50) {
                        world.barHeight = 250;
                        world.textLineHeight = world.blockTable.random.nextInt(50);
                    }
                }
            }

            world.lightLevel++;

            if (world.lightLevel > 4) {
                world.lightLevel = 0;
            }
        } else if (world.foldersRequested) {
            game = world;
            // Directories are created parent first: ixteren, then saves, then the world folder.
            // Mode 3 is Connector.READ_WRITE. Failures are ignored.
            String rootPath = new String(game.rootDir + "ixteren/");

            // Each step opens its path, creates the directory only when it is missing, and closes
            // it. An exception ends that step but not the next.
            try {
                Connection connection;
                FileConnection fileConnection;

                if (!(fileConnection = (FileConnection) (connection = Connector.open(rootPath, 3))).exists()) {
                    fileConnection.mkdir();
                }

                fileConnection.close();
                connection.close();
            } catch (Exception e) {
            }

            String savesPath = new String(game.rootDir + "ixteren/saves/");

            try {
                Connection connection;
                FileConnection fileConnection;

                if (!(fileConnection = (FileConnection) (connection = Connector.open(savesPath, 3))).exists()) {
                    fileConnection.mkdir();
                }

                fileConnection.close();
                connection.close();
            } catch (Exception e) {
            }

            // The flag is cleared even if creation failed, so later runs do not retry it.
            world.foldersRequested = false;
        } else if (world.saveRequested) {
            // Nothing is written unless menuShown is set, but the flag is still cleared below.
            if (world.menuShown) {
                (game = world).isSavingWorld = true;

                // The world folder has to exist before saveWorld and the vars.lcv write. The
                // ixteren and saves folders above it come from the foldersRequested branch.
                String path = new String(game.rootDir + "ixteren/saves/" + game.worldName + "/");

                try {
                    Connection connection;
                    FileConnection fileConnection;

                    if (!(fileConnection = (FileConnection) (connection = Connector.open(path, 3))).exists()) {
                        fileConnection.mkdir();
                    }

                    fileConnection.close();
                    connection.close();
                } catch (Exception e) {
                }

                game.saveWorld();
                game = world;
                // start saving to file
                path = new String(game.rootDir + "ixteren/saves/" + game.worldName + "/vars.lcv");

                try {
                    Connection connection;
                    FileConnection fileConnection;

                    // An existing vars.lcv is deleted and recreated so that the file holds only
                    // this save's values.
                    if ((fileConnection = (FileConnection) (connection = Connector.open(path, 3))).exists()) {
                        fileConnection.delete();
                    }

                    fileConnection.create();
                    // game mode, player x, player y, health, direction and tileY, each followed by "x"
                    DataOutputStream stream;
                    (stream = fileConnection.openDataOutputStream()).write(new String(
                            String.valueOf(game.gameMode) + "x" + String.valueOf(game.player.pixelX) + "x" + String.valueOf(game.player.pixelY) + "x" + String.valueOf(game.player.health) + "x" + String.valueOf(game.player.direction) + "x" + String.valueOf(game.player.tileY) + "x").getBytes());
                    // For example, gameMode 0, x 320, y 480, health 20, direction 3 and tileY 5
                    // are written as 0x320x480x20x3x5x.
                    stream.close();
                    fileConnection.close();
                    connection.close();
                } catch (Exception e) {
                }

                // end save to file
                world.saveInventory();
            }

            world.saveRequested = false;
            // Reached whether or not a save happened; selectedItem is set to 2 after the flag is
            // cleared.
            world.commandHandler.selectedItem = 2;
        } else if (world.loadRequested) {
            // Loading runs only while menuShown is set. As in the save branch, the flag is cleared
            // and selectedItem is set to 2 either way.
            if (world.menuShown) {
                world.loadWorld();
                world.loadVariables();
                world.loadInventory();
                world.listSavedWorlds();
            }

            world.loadRequested = false;
            world.commandHandler.selectedItem = 2;
        } else if (world.listRequested) {
            // Listing runs only while menuShown is set, and it then sets commandHandler.screen to
            // 3.
            if (world.menuShown) {
                world.listSavedWorlds();
                world.commandHandler.screen = 3;
            }

            world.listRequested = false;
        }

        // WorldTicker moves animFrame into cursorFrame and resets it, so cursorFrame holds the
        // number of runs made during one WorldTicker period.
        world.animFrame++;
    }
}
