/*
 * Draws the game world onto a 240 by 320 MIDP Canvas and turns key events into changes to a shared
 * WorldCanvas, which holds the state this code reads and writes. paint reads the sky phase, tile
 * maps, player, mob lists, camera offset and HUD from that object and draws them back to front. As
 * a side effect of each frame it also advances the weather strips and the chunk weather.
 * keyPressed runs two dispatches in turn: first on the game action under the current screenMode,
 * then on the raw key code for the star, pound and digit keys. keyReleased ends the held states
 * that the press handlers start: walking, isLoading and the pendingX actions.
 */
package ixteren;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds no state besides the game reference, so every flag it reads or sets, such as inMenu,
 * screenMode, pendingX and the inventory cursor, is shared with any other code holding the same
 * WorldCanvas.
 */
final class GameCanvas extends Canvas {

    /**
     * Assigned once in the constructor. paint, keyPressed and keyReleased all dereference it at
     * once, so it must be non-null before the canvas can be painted or receive keys.
     */
    private final WorldCanvas game;

    GameCanvas(WorldCanvas game) {
        this.game = game;
    }

    /**
     * Draws a frame only while inMenu is false. Layers go sky, sunX image, night fill, moonX
     * image, clouds, weather, tiles, target overlay, player, mobs, thrown items, drops, debug
     * grid, HUD, debug text and the death menu, each covering the ones before it. Every world
     * position subtracts the camera offset, cameraX horizontally and cameraY vertically.
     */
    protected final void paint(Graphics graphics) {
        // With inMenu set the whole drawing body is skipped: nothing is painted, the weather
        // strips do not advance, and only tickCounter at the end changes.
        if (!this.game.inMenu) {
            // Phases 0 to 39 ramp the sky from black toward the day colour, with red, green and
            // blue at phase times 3, 5 and 6. Phase 0 gives 0,0,0 and phase 39 gives 117,195,234,
            // one step short of 120,200,255.
            if (this.game.celestialPhase >= 0 && this.game.celestialPhase < 40) {
                graphics.setColor(this.game.celestialPhase * 3, this.game.celestialPhase * 5, this.game.celestialPhase * 6);
                graphics.fillRect(0, 0, 240, 320);
            }
            // Phases 40 to 179 fill with 0x78c8ff, which is 120,200,255. This is the colour the
            // dawn ramp above approaches and the dusk ramp below starts from.
            if (this.game.celestialPhase >= 40 && this.game.celestialPhase < 180) {
                graphics.setColor(0x78c8ff);
                graphics.fillRect(0, 0, 240, 320);
            }
            // Phases 180 to 219 run the dawn ramp backwards from the day colour. At 180 the colour
            // is 120,200,255. At 219 the offset is 39, giving 120-117, 200-195 and 255-234, that
            // is 3,5,21.
            if (this.game.celestialPhase >= 180 && this.game.celestialPhase < 220) {
                graphics.setColor(120 - (this.game.celestialPhase - 180) * 3, 200 - (this.game.celestialPhase - 180) * 5, 255 - (this.game.celestialPhase - 180) * 6);
                graphics.fillRect(0, 0, 240, 320);
            }
            // The sun is drawn after the sky fill so it sits on top, for every phase from 0 to
            // 219. MIDP treats an anchor of 0 as top-left, so sunX and sunY are the image's
            // top-left corner; the same holds for every drawImage call here.
            if (this.game.celestialPhase >= 0 && this.game.celestialPhase < 220) {
                graphics.drawImage(this.game.sunImage, (int) this.game.sunX, (int) this.game.sunY, 0);
            }
            // From phase 220 on the sky is plain black. A negative phase matches none of the sky
            // branches above, so in that case no background is filled at all.
            if (this.game.celestialPhase >= 220) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
            }
            // The moon shows for phase 180 and above and for 0 to 39, so during both ramps it
            // shares the sky with the sun and is drawn over it. moonFrame must be a valid index
            // into moonFrames.
            if (this.game.celestialPhase >= 180 || this.game.celestialPhase >= 0 && this.game.celestialPhase < 40) {
                graphics.drawImage(this.game.moonFrames[this.game.moonFrame], (int) this.game.moonX, (int) this.game.moonY, 0);
            }
            if (this.game.showClouds) {
                // world, gfx and wc are only aliases for game and graphics. The same aliasing
                // recurs before each later block and has no effect on what is drawn.
                WorldCanvas world = this.game;
                Graphics gfx = graphics;
                WorldCanvas wc = world;
                // Three copies of cloudImage are drawn, with x taken from barX, barY and barHeight
                // and y from shakeX, textMargin and textLineHeight. Nothing in this class moves
                // them.
                gfx.drawImage(wc.cloudImage, wc.barX, wc.shakeX, 0);
                gfx.drawImage(wc.cloudImage, wc.barY, wc.textMargin, 0);
                gfx.drawImage(wc.cloudImage, wc.barHeight, wc.textLineHeight, 0);
            }
            if (this.game.weatherEnabled) {
                WorldCanvas world = this.game;
                Graphics gfx = graphics;
                WorldCanvas wc = world;
                // Chunks are 16 tiles wide, so mapWidth / 16 is the chunk count. This loop only
                // re-rolls: a chunk whose counter is 0 or below gets a fresh counter and a fresh
                // weather kind, and counters above 0 are left alone. Nothing in this class
                // decrements them.
                for (int chunk = 0; chunk < wc.mapWidth / 16; ++chunk) {
                    if (wc.chunkCounters[chunk] > 0) continue;
                    // nextInt(180) yields 0 to 179, so the new counter lies between 90 and 269.
                    wc.chunkCounters[chunk] = wc.blockTable.random.nextInt(180) + 90;
                    // The kind is 0, 1 or 2. The draw switch below shows nothing for 0, rain for 1
                    // and snow for 2.
                    wc.chunkFlagsB[chunk] = wc.blockTable.random.nextInt(3);
                }
                // The three snow strips are stacked 160 px apart and slide by scrollDir each
                // painted frame. Each wraps back to the start of its own 160 px band once it
                // passes the end, so together they cover the screen height in a loop. For example,
                // leftBound at -2 with scrollDir 3 becomes 1, which is above 0, so it resets to
                // -160. The reset sets an exact value, so any overshoot is dropped.
                wc.leftBound += wc.scrollDir;
                if (wc.leftBound > 0) {
                    wc.leftBound = -160;
                }
                wc.centerBound += wc.scrollDir;
                if (wc.centerBound > 160) {
                    wc.centerBound = 0;
                }
                wc.rightBound += wc.scrollDir;
                if (wc.rightBound > 320) {
                    wc.rightBound = 160;
                }
                // Rain uses the same three-band scheme with topBound, centerY and bottomBound,
                // advanced by scrollSpeed instead of scrollDir, so rain and snow can fall at
                // different rates.
                wc.topBound += wc.scrollSpeed;
                if (wc.topBound > 0) {
                    wc.topBound = -160;
                }
                wc.centerY += wc.scrollSpeed;
                if (wc.centerY > 160) {
                    wc.centerY = 0;
                }
                wc.bottomBound += wc.scrollSpeed;
                if (wc.bottomBound > 320) {
                    wc.bottomBound = 160;
                }
                int firstChunk;
                // The player's chunk is pixelX / 16 / 16, that is pixelX / 256, and one is
                // subtracted so the three drawn chunks are the one to the left, the player's own
                // and the one to the right. Pixel 1000 gives tile 62 and chunk 3, so chunks 2, 3
                // and 4 are drawn. The clamps keep c + 2 inside chunkFlagsB. The upper clamp runs
                // last, so the map needs at least three chunks for firstChunk to stay
                // non-negative.
                if ((firstChunk = wc.player.pixelX / 16 / 16 - 1) < 0) {
                    firstChunk = 0;
                }
                if (firstChunk > wc.mapWidth / 16 - 3) {
                    firstChunk = wc.mapWidth / 16 - 3;
                }
                // c << 8 is c * 256, the chunk's left edge in world pixels, and subtracting
                // cameraX moves it into screen space. Each weather image is drawn once per band,
                // so one chunk of rain is three images tall.
                for (int c = firstChunk; c < firstChunk + 3; ++c) {
                    switch (wc.chunkFlagsB[c]) {
                        default: {
                            break;
                        }
                        case 1: {
                            gfx.drawImage(wc.rainImage, -wc.cameraX + (c << 8), wc.topBound, 0);
                            gfx.drawImage(wc.rainImage, -wc.cameraX + (c << 8), wc.centerY, 0);
                            gfx.drawImage(wc.rainImage, -wc.cameraX + (c << 8), wc.bottomBound, 0);
                            break;
                        }
                        case 2: {
                            gfx.drawImage(wc.snowImage, -wc.cameraX + (c << 8), wc.leftBound, 0);
                            gfx.drawImage(wc.snowImage, -wc.cameraX + (c << 8), wc.centerBound, 0);
                            gfx.drawImage(wc.snowImage, -wc.cameraX + (c << 8), wc.rightBound, 0);
                        }
                    }
                }
            }
            // The tile window is 17 columns by 21 rows, 272 by 336 px, which covers the 240 by 320
            // screen with a partial tile at each edge. It starts 8 columns left of and 10 rows
            // above the player's tile. Pixel x 40 is tile 2, so startX would be -6 and is clamped
            // to 0.
            int startX = this.game.player.pixelX / 16 - 8;
            WorldCanvas world = this.game;
            Graphics gfx = graphics;
            WorldCanvas wc = world;
            // The horizontal clamps run upper then lower and the vertical ones lower then upper,
            // yet the loops always read 17 columns and 21 rows. The map must therefore be at least
            // 17 tiles wide and 21 tall. world and wc are the same object.
            if (startX > world.mapWidth - 17) {
                startX = wc.mapWidth - 17;
            }
            if (startX < 0) {
                startX = 0;
            }
            int startY = wc.player.pixelY / 16 - 10;
            if (startY < 0) {
                startY = 0;
            }
            if (startY > wc.mapHeight - 21) {
                startY = wc.mapHeight - 21;
            }
            // Cells are visited row by row, left to right. Within a cell the background is drawn
            // before the foreground, so a front tile covers it.
            for (int row = startY; row < startY + 21; ++row) {
                for (int col = startX; col < startX + 17; ++col) {
                    int fgId = wc.foregroundMap[row][col];
                    int bgId;
                    // The background tile is drawn only when its id is positive and the foreground
                    // id counts as empty, so covered background tiles cost no draw. When
                    // isEmptyBlock(bgId) is false, highlightImage is also laid over the background
                    // tile.
                    if ((bgId = wc.backgroundMap[row][col]) > 0 && wc.isEmptyBlock(fgId)) {
                        // col << 4 and row << 4 are the tile's world pixel corner, col * 16 and
                        // row * 16. Subtracting the camera offset gives screen coordinates.
                        gfx.drawImage(wc.itemIcons[bgId], (col << 4) - wc.cameraX, (row << 4) - wc.cameraY, 0);
                        if (!wc.isEmptyBlock(bgId)) {
                            gfx.drawImage(wc.highlightImage, (col << 4) - wc.cameraX, (row << 4) - wc.cameraY, 0);
                        }
                    }
                    // Ids of 0 or below draw no foreground. Tiles share itemIcons with items and
                    // index it directly by block id, so every id stored in either map needs an
                    // entry there.
                    if (fgId <= 0) continue;
                    gfx.drawImage(wc.itemIcons[fgId], (col << 4) - wc.cameraX, (row << 4) - wc.cameraY, 0);
                }
            }
            // The break overlay hudIcons[breakStage] is drawn at the target tile in every screen
            // mode, including mode 0. breakStage must stay a valid index; the key handlers reset
            // it to 0 whenever the target or the held tool changes.
            graphics.drawImage(this.game.hudIcons[this.game.breakStage], -this.game.cameraX + (this.game.targetX << 4), -this.game.cameraY + (this.game.targetY << 4), 0);
            // Only mode 1, the free target cursor, adds the selector frame on top of the break
            // overlay.
            if (this.game.screenMode == 1) {
                graphics.drawImage(this.game.selectorImage, -this.game.cameraX + (this.game.targetX << 4), -this.game.cameraY + (this.game.targetY << 4), 0);
            }
            WorldCanvas world2 = this.game;
            Graphics gfx2 = graphics;
            WorldCanvas wc2 = world2;
            // Directions 1 and 3 choose the body image and the leg frame offset (-10 or -2 px);
            // any other direction draws no body or legs. Leg frames come from frameCount while
            // pendingX is 1 or 2, otherwise from walkSpeed while isSwinging is set.
            if (wc2.player.direction == 1) {
                gfx2.drawImage(wc2.charBody, -wc2.cameraX + wc2.player.pixelX - 4, -wc2.cameraY + wc2.player.pixelY, 0);
                if (wc2.pendingX == 1 || wc2.pendingX == 2) {
                    gfx2.drawImage(wc2.charLegFrames[wc2.frameCount], -wc2.cameraX + wc2.player.pixelX - 10, -wc2.cameraY + wc2.player.pixelY + 8, 0);
                } else if (wc2.isSwinging) {
                    gfx2.drawImage(wc2.charLegFrames[wc2.walkSpeed], -wc2.cameraX + wc2.player.pixelX - 10, -wc2.cameraY + wc2.player.pixelY + 8, 0);
                }
            } else if (wc2.player.direction == 3) {
                gfx2.drawImage(wc2.charHead, -wc2.cameraX + wc2.player.pixelX - 4, -wc2.cameraY + wc2.player.pixelY, 0);
                if (wc2.pendingX == 1 || wc2.pendingX == 2) {
                    gfx2.drawImage(wc2.charLegFramesAlt[wc2.frameCount], -wc2.cameraX + wc2.player.pixelX - 2, -wc2.cameraY + wc2.player.pixelY + 8, 0);
                } else if (wc2.isSwinging) {
                    gfx2.drawImage(wc2.charLegFramesAlt[wc2.walkSpeed], -wc2.cameraX + wc2.player.pixelX - 2, -wc2.cameraY + wc2.player.pixelY + 8, 0);
                }
            }
            // The lower frame charFrames[clockTicks] is drawn for every direction, 6 px left of
            // and 20 px below the player's position. It is drawn after the upper part, so it
            // overlaps it. keyReleased and the screen-opening keys reset clockTicks to 0.
            gfx2.drawImage(wc2.charFrames[wc2.clockTicks], -wc2.cameraX + wc2.player.pixelX - 6, -wc2.cameraY + wc2.player.pixelY + 20, 0);
            // Three item poses follow. Walking with pendingX 0 and no swing uses
            // mobFrames[ticksSinceSave] with a per-frame item offset. pendingX 1 or 2, or a swing,
            // uses frameCount. Standing with pendingX 0 and no swing uses the fixed pose further
            // down. A walking player who is also acting takes the second branch.
            if (wc2.isWalking && wc2.pendingX == 0 && !wc2.isSwinging) {
                gfx2.drawImage(wc2.mobFrames[wc2.ticksSinceSave], -wc2.cameraX + wc2.player.pixelX - 8, -wc2.cameraY + wc2.player.pixelY + 8, 0);
                // Walk frames 0 to 5 each shift the held item a little, so it bobs with the
                // stride: frame 0 puts it at -8,+18 and frame 1 at -10,+16. Other frame numbers
                // draw the walk image but no item.
                switch (wc2.ticksSinceSave) {
                    case 0: {
                        // Row 0 of inventory.slots is the hotbar, and hotbarIndex picks the held
                        // column. An id of 0 or below means an empty hand and no item image; the
                        // same test guards every item draw below.
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX - 8, -wc2.cameraY + wc2.player.pixelY + 18, 0);
                        break;
                    }
                    case 1: {
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX - 10, -wc2.cameraY + wc2.player.pixelY + 16, 0);
                        break;
                    }
                    case 2: {
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX - 8, -wc2.cameraY + wc2.player.pixelY + 18, 0);
                        break;
                    }
                    case 3: {
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX, -wc2.cameraY + wc2.player.pixelY + 18, 0);
                        break;
                    }
                    case 4: {
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX + 2, -wc2.cameraY + wc2.player.pixelY + 16, 0);
                        break;
                    }
                    case 5: {
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX, -wc2.cameraY + wc2.player.pixelY + 18, 0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (wc2.pendingX == 1 || wc2.pendingX == 2 || wc2.isSwinging) {
                // During an action, frames 0 to 2 hold the item 15 px left of the player when
                // facing direction 1 and 7 px right otherwise. The item drops one pixel per frame:
                // +6, +7, then +8. Any other frameCount draws no item.
                switch (wc2.frameCount) {
                    case 0: {
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        if (wc2.player.direction == 1) {
                            gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX - 15, -wc2.cameraY + wc2.player.pixelY + 6, 0);
                            break;
                        }
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX + 7, -wc2.cameraY + wc2.player.pixelY + 6, 0);
                        break;
                    }
                    case 1: {
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        if (wc2.player.direction == 1) {
                            gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX - 15, -wc2.cameraY + wc2.player.pixelY + 7, 0);
                            break;
                        }
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX + 7, -wc2.cameraY + wc2.player.pixelY + 7, 0);
                        break;
                    }
                    case 2: {
                        if (wc2.inventory.slots[0][wc2.hotbarIndex] <= 0) break;
                        if (wc2.player.direction == 1) {
                            gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX - 15, -wc2.cameraY + wc2.player.pixelY + 8, 0);
                            break;
                        }
                        gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX + 7, -wc2.cameraY + wc2.player.pixelY + 8, 0);
                    }
                }
            }
            // The idle pose draws the held item first and charArm after it, so the arm covers the
            // item's top. charArm is drawn even with an empty hand.
            if (!wc2.isWalking && wc2.pendingX == 0 && !wc2.isSwinging) {
                if (wc2.inventory.slots[0][wc2.hotbarIndex] > 0) {
                    gfx2.drawImage(wc2.itemIconsSmall[wc2.inventory.slots[0][wc2.hotbarIndex]], -wc2.cameraX + wc2.player.pixelX - 4, -wc2.cameraY + wc2.player.pixelY + 20, 0);
                }
                gfx2.drawImage(wc2.charArm, -wc2.cameraX + wc2.player.pixelX - 2, -wc2.cameraY + wc2.player.pixelY + 8, 0);
            }
            WorldCanvas world3 = this.game;
            Graphics gfx3 = graphics;
            WorldCanvas wc3 = world3;
            // Mobs that isNearPlayerX rejects are skipped. A burning mob gets
            // particleFrames[burnFrame] drawn getHeight above it, and with drawMobHealth set its
            // health is written at its position.
            for (int idx = 0; idx < wc3.mobs.size(); ++idx) {
                // Every element of mobs is cast to Mob, so the vector may hold only Mob objects.
                Mob entity = (Mob) wc3.mobs.elementAt(idx);
                if (!wc3.isNearPlayerX(entity.pixelX)) continue;
                // anchorX and anchorY are subtracted, so a mob's pixelX and pixelY mark its anchor
                // point rather than the image corner. stepTimer indexes frames for direction 1 and
                // mirroredFrames for direction 3. Any other direction draws no body, though the
                // fire and health below still appear.
                if (entity.direction == 1) {
                    gfx3.drawImage(entity.frames[entity.stepTimer], -wc3.cameraX + entity.pixelX - entity.anchorX, -wc3.cameraY + entity.pixelY - entity.anchorY, 0);
                } else if (entity.direction == 3) {
                    gfx3.drawImage(entity.mirroredFrames[entity.stepTimer], -wc3.cameraX + entity.pixelX - entity.anchorX, -wc3.cameraY + entity.pixelY - entity.anchorY, 0);
                }
                if (entity.burning) {
                    gfx3.drawImage(wc3.particleFrames[entity.burnFrame], -wc3.cameraX + entity.pixelX - 8, -wc3.cameraY + entity.pixelY - entity.getHeight(), 0);
                }
                if (!wc3.drawMobHealth) continue;
                wc3.drawText(gfx3, -wc3.cameraX + entity.pixelX, -wc3.cameraY + entity.pixelY, String.valueOf(entity.health));
            }
            // Thrown items are Mob objects too, but only their direction matters: direction 1
            // draws slotHighlight and 3 draws slotHighlightRed. Both are placed at the item's own
            // position with no anchor offset, and any other direction draws nothing.
            for (int idx = 0; idx < wc3.thrownItems.size(); ++idx) {
                Mob entity = (Mob) wc3.thrownItems.elementAt(idx);
                if (!wc3.isNearPlayerX(entity.pixelX)) continue;
                if (entity.direction == 1) {
                    gfx3.drawImage(wc3.slotHighlight, -wc3.cameraX + entity.pixelX, -wc3.cameraY + entity.pixelY, 0);
                    continue;
                }
                if (entity.direction != 3) continue;
                gfx3.drawImage(wc3.slotHighlightRed, -wc3.cameraX + entity.pixelX, -wc3.cameraY + entity.pixelY, 0);
            }
            WorldCanvas world6 = this.game;
            Graphics gfx6 = graphics;
            WorldCanvas wc6 = world6;
            for (int idx = 0; idx < wc6.dropItems.size(); ++idx) {
                // For drops, the Mob's index field is the item id, so it must be a valid index
                // into itemIconsSmall. The icon's top-left corner sits at the drop's position.
                Mob entity = (Mob) wc6.dropItems.elementAt(idx);
                if (!wc6.isNearPlayerX(entity.pixelX)) continue;
                gfx6.drawImage(wc6.itemIconsSmall[entity.index], -wc6.cameraX + entity.pixelX, -wc6.cameraY + entity.pixelY, 0);
            }
            // Debug level 1 draws a red vertical line at the left edge of three chunks around the
            // player, each labelled with its chunk number. The chunk is found as in the weather
            // code, but the upper clamp is a fixed 29, which equals mapWidth / 16 - 3 only when
            // mapWidth is 512 tiles.
            if (this.game.scrollOffset == 1) {
                world6 = this.game;
                gfx6 = graphics;
                int startCol;
                if ((startCol = (world6.player.pixelX / 16 / 16 - 1)) < 0) {
                    startCol = 0;
                }
                if (startCol > 29) {
                    startCol = 29;
                }
                for (int col = startCol; col < startCol + 3; ++col) {
                    gfx6.setColor(0xff0000);
                    gfx6.drawLine(-world6.cameraX + (col << 8), 0, -world6.cameraX + (col << 8), 320);
                    world6.drawText(gfx6, -world6.cameraX + (col << 8), 0, String.valueOf(col));
                }
            }
            // The HUD is drawn after all world layers, so tiles and mobs never cover it. Only the
            // debug text and the death menu go on top of it.
            this.game.drawHud(graphics);
            // scrollOffset is the debug level set by key 7. Level 0 shows nothing extra, 1 shows
            // four lines of readouts at the top, and 2 shows only the two numbers at the bottom,
            // at y 308.
            if (this.game.scrollOffset > 0) {
                WorldCanvas world7 = this.game;
                Graphics gfx7 = graphics;
                WorldCanvas wc7 = world7;
                if (world7.scrollOffset == 1) {
                    // The fps and cps labels print selectedSlot and cursorFrame as they stand;
                    // this class never computes either value.
                    wc7.drawText(gfx7, 0, 0, "fps:" + wc7.selectedSlot + "," + "cps:" + wc7.cursorFrame);
                    wc7.drawText(gfx7, 0, 15, "x,y:" + wc7.player.pixelX / 16 + "," + wc7.player.pixelY / 16);
                    wc7.drawText(gfx7, 0, 30, "chunks range:" + wc7.minSpawnChunk + "," + wc7.maxSpawnChunk);
                    // The id line depends on the mode. Modes 0, 1, 4 and 5 read both maps at the
                    // target tile. The inventory modes turn the cursor into a slot with the same
                    // row and column shifts the FIRE handlers use, so the shown id is the one FIRE
                    // would pick.
                    if (wc7.screenMode == 0 || wc7.screenMode == 1 || wc7.screenMode == 4 || wc7.screenMode == 5) {
                        wc7.drawText(gfx7, 0, 45, "id:" + wc7.foregroundMap[wc7.targetY][wc7.targetX] + ",back:" + wc7.backgroundMap[wc7.targetY][wc7.targetX]);
                    } else if ((wc7.screenMode == 2 || wc7.screenMode == 3) && wc7.inventory.cursorX >= 0) {
                        if (wc7.inventory.cursorY >= 0) {
                            if (wc7.inventory.cursorY < 5) {
                                wc7.drawText(gfx7, 0, 45, "id:" + wc7.inventory.slots[wc7.inventory.cursorY][wc7.inventory.cursorX]);
                            } else if (wc7.inventory.cursorY == 5) {
                                wc7.drawText(gfx7, 0, 45, "id:" + wc7.inventory.slots[wc7.inventory.cursorY][wc7.inventory.cursorX + 4]);
                            }
                        } else if (wc7.screenMode == 2) {
                            if (wc7.inventory.cursorY < -2) {
                                int slot;
                                // Adding 6 turns creative rows -6 to -3 into 0 to 3, giving 4 rows
                                // of 9, or 36 ids per page. The offset of 1 makes ids start at 1.
                                // Page 1, row -5, column 2 gives 36 + 2 + 9 + 1 = 48.
                                if ((slot = wc7.creativePage * 36 + wc7.inventory.cursorX + (wc7.inventory.cursorY + 6) * 9 + 1) <= wc7.constants.offsetX) {
                                    wc7.drawText(gfx7, 0, 45, "id:" + slot);
                                } else {
                                    wc7.drawText(gfx7, 0, 45, "id:block not exists");
                                }
                            } else {
                                wc7.drawText(gfx7, 0, 45, "id:" + wc7.inventory.slots[wc7.inventory.cursorY + 7][wc7.inventory.cursorX]);
                            }
                        } else if (wc7.screenMode == 3) {
                            // Mode 3 shifts its grid rows by 8, so rows -3 to -1 become slot rows
                            // 5 to 7, the nine cells the '3' key empties.
                            wc7.drawText(gfx7, 0, 45, "id:" + wc7.inventory.slots[wc7.inventory.cursorY + 8][wc7.inventory.cursorX]);
                        }
                    }
                } else if (world7.scrollOffset == 2) {
                    wc7.drawText(gfx7, 0, 308, String.valueOf(wc7.selectedSlot) + "," + wc7.cursorFrame);
                }
            }
            // Mode 4, the death menu, draws two buttons 20 px apart at y 140 and 160. tickCount
            // holds the chosen option, which gets buttonDown while the other gets buttonUp. Labels
            // sit 12 px right of and 3 px below each button's corner.
            if (this.game.screenMode == 4) {
                for (int option = 0; option < 2; ++option) {
                    if (option == this.game.tickCount) {
                        graphics.drawImage(this.game.buttonDown, 64, 140 + option * 20, 0);
                    } else {
                        graphics.drawImage(this.game.buttonUp, 64, 140 + option * 20, 0);
                    }
                    // The default branch serves option 0, so only option 1 needs its own case.
                    switch (option) {
                        default: {
                            this.game.drawText(graphics, 76, 143, "Respawn");
                            break;
                        }
                        case 1: {
                            this.game.drawText(graphics, 76, 163, "Main menu");
                        }
                    }
                }
            }
        }
        // Counts every paint call, including those that draw nothing because inMenu is true.
        this.game.tickCounter++;
    }

    /**
     * Both switches below run on every press: the first on the game action for the current
     * screenMode, the second on the raw key code. A key whose game action and key code both match
     * a case triggers both handlers, in that order. Mode 5 has no game-action handling, and modes
     * outside 0 to 6 skip the first switch entirely.
     */
    public final void keyPressed(int keyCode) {
        // The MIDP game actions used here are UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8. A key with
        // no game action gives 0 and falls through every inner switch.
        int gameAction = getGameAction(keyCode);
        switch (this.game.screenMode) {
            case 0: {
                switch (gameAction) {
                    case 1: {
                        // UP in gameMode 0 hands the player to updateMobFall. In gameMode 1 it
                        // sets selectedItem 2 and isLoading, which keyReleased clears when UP is
                        // let go. Other game modes ignore UP.
                        if (this.game.gameMode == 0) {
                            this.game.updateMobFall(this.game.player);
                            break;
                        }
                        if (this.game.gameMode != 1) break;
                        this.game.selectedItem = 2;
                        this.game.isLoading = true;
                        break;
                    }
                    case 2: {
                        // Ignored while dead (health 0 or below) or while isSwinging is set.
                        // keyReleased clears isWalking when the key for the faced direction
                        // comes up.
                        if (this.game.player.health <= 0 || this.game.isSwinging) break;
                        // LEFT sets direction 1 and RIGHT sets direction 3. paint and the FIRE
                        // handler read the same two values to choose sprites and which side to
                        // reach.
                        this.game.player.direction = 1;
                        this.game.isWalking = true;
                        break;
                    }
                    case 5: {
                        if (this.game.player.health <= 0 || this.game.isSwinging) break;
                        this.game.player.direction = 3;
                        this.game.isWalking = true;
                        break;
                    }
                    case 6: {
                        // DOWN in gameMode 1 starts the held action selectedItem 4 unless a swing
                        // is on; releasing DOWN stops it. In gameMode 0 it aims at the tile three
                        // rows below the player's top tile and places item 0 there if that cell is
                        // empty; pixel y 160 gives tile 10 and target row 13. The target moves
                        // even when nothing is placed. The row is not clamped, so it must exist in
                        // the map.
                        if (this.game.gameMode == 1 && !this.game.isSwinging) {
                            this.game.selectedItem = 4;
                            this.game.isLoading = true;
                            break;
                        }
                        if (this.game.gameMode != 0) break;
                        this.game.targetX = this.game.player.pixelX / 16;
                        this.game.targetY = this.game.player.pixelY / 16 + 3;
                        if (this.game.foregroundMap[this.game.targetY][this.game.targetX] != 0) break;
                        this.game.placeItem(0);
                        break;
                    }
                    case 8: {
                        boolean canMove;
                        // Only the first FIRE while isSwinging is clear moves cursorSprite one
                        // tile (16 px) ahead and 8 px down, and only if a tile exists on that side
                        // of the map. isSwinging is never cleared in this class.
                        if (!this.game.isSwinging) {
                            this.game.isSwinging = true;
                            canMove = false;
                            // The check uses tile columns: facing direction 1 needs a column left
                            // of the player's, and facing 3 needs one to the right. At the map
                            // edges the swing still starts, but cursorSprite does not move.
                            if (this.game.player.direction == 1 && this.game.player.pixelX / 16 > 0) {
                                canMove = true;
                            } else if (this.game.player.direction == 3 && this.game.player.pixelX / 16 < this.game.mapWidth - 1) {
                                canMove = true;
                            }
                            if (canMove) {
                                if (this.game.player.direction == 1) {
                                    this.game.cursorSprite.setRefPixelPosition(this.game.player.pixelX - 16, this.game.player.pixelY + 8);
                                } else {
                                    this.game.cursorSprite.setRefPixelPosition(this.game.player.pixelX + 16, this.game.player.pixelY + 8);
                                }
                                // walkSpeed indexes the leg frames paint shows while isSwinging is
                                // set, so zeroing it starts that animation from its first frame.
                                this.game.walkSpeed = 0;
                            }
                        }
                        // pendingX becomes 1, the break action held with FIRE, only when no action
                        // is pending and the player is not jumping. keyReleased resets it when
                        // FIRE comes up.
                        if (this.game.pendingX != 0 || this.game.isJumping) break;
                        this.game.pendingX = 1;
                        break;
                    }
                }
                break;
            }
            case 1: {
                // Reach limits how far the target may stray from the player's tile: 4 tiles each
                // way in gameMode 0, and 999 in any other mode. With 999 the map edge is the bound
                // unless the map is wider or taller than that.
                int reachX = 999;
                int reachY = 999;
                if (this.game.gameMode == 0) {
                    reachX = 4;
                    reachY = 4;
                }
                switch (gameAction) {
                    case 8: {
                        // FIRE on an occupied target starts the held break action, pendingX 1,
                        // which keyReleased cancels. On an empty target it places item 0 at once.
                        if (this.game.foregroundMap[this.game.targetY][this.game.targetX] != 0) {
                            this.game.pendingX = 1;
                            break;
                        }
                        this.game.placeItem(0);
                        break;
                    }
                    case 6: {
                        // Each move keeps the target inside the map and within reach of the
                        // player's top tile. The comparisons are strict, so with reach 4 and the
                        // player on row 10 the target can go down to row 14. Any successful move
                        // resets breakStage and breakTicks, so progress never carries over to a
                        // new tile. RIGHT, LEFT and UP follow the same pattern.
                        if (this.game.targetY < this.game.mapHeight - 1 && this.game.targetY < this.game.player.pixelY / 16 + reachY) {
                            ++this.game.targetY;
                            this.game.breakStage = 0;
                            this.game.breakTicks = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.game.targetX < this.game.mapWidth - 1 && this.game.targetX < this.game.player.pixelX / 16 + reachX) {
                            ++this.game.targetX;
                            this.game.breakStage = 0;
                            this.game.breakTicks = 0;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.game.targetX > 0 && this.game.targetX > this.game.player.pixelX / 16 - reachX) {
                            --this.game.targetX;
                            this.game.breakStage = 0;
                            this.game.breakTicks = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.game.targetY > 0 && this.game.targetY > this.game.player.pixelY / 16 - reachY) {
                            --this.game.targetY;
                            this.game.breakStage = 0;
                            this.game.breakTicks = 0;
                        }
                    }
                }
                break;
            }
            case 2: {
                switch (gameAction) {
                    // A move takes two FIRE presses: the first records the pick cell (-1/-1 means
                    // none), the second records the drop cell and commits. Cursor rows 0..4 are
                    // slot rows 0..4. Rows -2..-1 are slot rows 5..6 (+7). Row 5 uses slot row 5
                    // from column 4 on. Rows below -2 are creative ids. cursorX -1 is off the
                    // grid and clears the crafting slot instead.
                    case 8: {
                        if (this.game.inventory.cursorX >= 0) {
                            if (this.game.inventory.cursorY >= 0 && this.game.inventory.cursorY < 5) {
                                // endDrag performs the recorded move, and refreshHudLayers(1) then
                                // redraws the layers for this screen. The FIRE handlers for modes
                                // 3 and 6 follow the same two-press pattern.
                                if (this.game.inventory.srcX == -1 && this.game.inventory.srcY == -1) {
                                    this.game.inventory.srcX = this.game.inventory.cursorX;
                                    this.game.inventory.srcY = this.game.inventory.cursorY;
                                } else {
                                    this.game.inventory.dstX = this.game.inventory.cursorX;
                                    this.game.inventory.dstY = this.game.inventory.cursorY;
                                    this.game.inventory.endDrag();
                                    this.game.refreshHudLayers(1);
                                }
                            } else if (this.game.inventory.cursorY < 0 && this.game.inventory.cursorY >= -2) { // crafting
                                if (this.game.inventory.srcX == -1 && this.game.inventory.srcY == -1) {
                                    this.game.inventory.srcX = this.game.inventory.cursorX;
                                    this.game.inventory.srcY = this.game.inventory.cursorY + 7;
                                } else {
                                    this.game.inventory.dstX = this.game.inventory.cursorX;
                                    this.game.inventory.dstY = this.game.inventory.cursorY + 7;
                                    this.game.inventory.endDrag();
                                    this.game.refreshHudLayers(1);
                                }
                            } else if (this.game.inventory.cursorY < -2) {
                                int slot = this.game.creativePage * 36 + this.game.inventory.cursorX + (this.game.inventory.cursorY + 6) * 9 + 1; // creative
                                if (slot <= this.game.constants.offsetX) {
                                    // A creative non-tool goes in as one item through
                                    // addItem(slot, -1, -1); a tool goes in through
                                    // placeStack(slot, 1). Ids above offsetX do nothing.
                                    if (!this.game.isToolItem(slot)) {
                                        this.game.inventory.addItem(slot, -1, -1);
                                    } else {
                                        this.game.inventory.placeStack(slot, 1);
                                    }
                                }
                                // The HUD is refreshed after every creative click, even when the
                                // id was above offsetX and nothing was added.
                                this.game.refreshHudLayers(1);
                            } else if (this.game.inventory.cursorY == 5) {
                                if (this.game.inventory.srcX == -1 && this.game.inventory.srcY == -1) {
                                    this.game.inventory.srcX = this.game.inventory.cursorX + 4;
                                    this.game.inventory.srcY = this.game.inventory.cursorY;
                                } else {
                                    this.game.inventory.dstX = this.game.inventory.cursorX + 4;
                                    this.game.inventory.dstY = this.game.inventory.cursorY;
                                    this.game.inventory.endDrag();
                                    this.game.refreshHudLayers(1);
                                }
                            }
                        } else {
                            this.game.clearCraftingSlot();
                        }
                        // Every FIRE in mode 2 ends by re-matching the crafting grid and
                        // recomputing tool bonuses, whether or not anything moved, so both follow
                        // the grid after each click.
                        this.game.matchCraftingRecipe();
                        this.game.updateToolBonuses();
                        break;
                    }
                    case 6: {
                        // In gameMode 0 the creative rows are out of reach. DOWN from row 5 wraps
                        // to crafting row -2, and UP from -2 wraps back to 5; in these handlers
                        // that is the only way to reach row 5. The column is clamped to 1 because
                        // the crafting grid is two cells wide.
                        if (this.game.gameMode == 0 && this.game.inventory.cursorY == 5) {
                            this.game.inventory.cursorY = -2;
                            if (this.game.inventory.cursorX > 1) {
                                this.game.inventory.cursorX = 1;
                            }
                            break;
                        }
                        // Vertical moves need cursorX of 0 or more, so the off-grid cell at -1
                        // locks the row, and row 4 is the lowest row. Entering crafting row -2
                        // from above clamps the column to 1, so from row -3, column 6, DOWN lands
                        // on row -2, column 1.
                        if (this.game.inventory.cursorY < 4 && this.game.inventory.cursorX >= 0) {
                            ++this.game.inventory.cursorY;
                        }
                        if (this.game.inventory.cursorY < -2 || this.game.inventory.cursorY >= 0 || this.game.inventory.cursorX <= 1) break;
                        this.game.inventory.cursorX = 1;
                        break;
                    }
                    case 5: {
                        // Inventory rows and creative rows span columns 0 to 8. In the crafting
                        // rows the column can only step from -1 to 0 or from 0 to 1. Row 5 can
                        // reach column 3, which FIRE maps to slot column 7.
                        if (this.game.inventory.cursorY >= 0 && this.game.inventory.cursorY < 5 || this.game.inventory.cursorY < -2) {
                            if (this.game.inventory.cursorX >= 8) break;
                            ++this.game.inventory.cursorX;
                            break;
                        }
                        if (this.game.inventory.cursorX <= 0) {
                            ++this.game.inventory.cursorX;
                            break;
                        }
                        if (this.game.inventory.cursorY != 5 || this.game.inventory.cursorX >= 3) break;
                        ++this.game.inventory.cursorX;
                        break;
                    }
                    case 2: {
                        // LEFT can go one past column 0 to -1, the off-grid cell in every
                        // inventory mode.
                        if (this.game.inventory.cursorX < 0) break;
                        --this.game.inventory.cursorX;
                        break;
                    }
                    case 1: {
                        if (this.game.gameMode == 0 && this.game.inventory.cursorY == -2) {
                            this.game.inventory.cursorY = 5;
                            break;
                        }
                        // UP stops at row -6, the top creative row, and does nothing from row 5.
                        // gameMode 0 then pulls anything above -2 back to -2. Entering the
                        // crafting rows clamps the column to 1, as DOWN does.
                        if (this.game.inventory.cursorY > -6 && this.game.inventory.cursorX >= 0 && this.game.inventory.cursorY != 5) {
                            --this.game.inventory.cursorY;
                        }
                        if (this.game.gameMode == 0 && this.game.inventory.cursorY < -2) {
                            this.game.inventory.cursorY = -2;
                        }
                        if (this.game.inventory.cursorY >= 0 || this.game.inventory.cursorY < -2 || this.game.inventory.cursorX < 2) break;
                        this.game.inventory.cursorX = 1;
                    }
                }
                break;
            }
            case 3: {
                switch (gameAction) {
                    // Mode 3 uses the 3x3 grid: its rows -3 to -1 add 8 to reach slot rows 5 to 7,
                    // and any row of 0 or above is an inventory row used as is. Unlike mode 2, it
                    // redraws with refreshHudLayers(2) and does not call updateToolBonuses.
                    case 8: {
                        if (this.game.inventory.cursorX >= 0) {
                            if (this.game.inventory.cursorY >= 0) {
                                if (this.game.inventory.srcX == -1 && this.game.inventory.srcY == -1) {
                                    this.game.inventory.srcX = this.game.inventory.cursorX;
                                    this.game.inventory.srcY = this.game.inventory.cursorY;
                                } else {
                                    this.game.inventory.dstX = this.game.inventory.cursorX;
                                    this.game.inventory.dstY = this.game.inventory.cursorY;
                                    this.game.inventory.endDrag();
                                    this.game.refreshHudLayers(2);
                                }
                            } else if (this.game.inventory.srcX == -1 && this.game.inventory.srcY == -1) {
                                this.game.inventory.srcX = this.game.inventory.cursorX;
                                this.game.inventory.srcY = this.game.inventory.cursorY + 8;
                            } else {
                                this.game.inventory.dstX = this.game.inventory.cursorX;
                                this.game.inventory.dstY = this.game.inventory.cursorY + 8;
                                this.game.inventory.endDrag();
                                this.game.refreshHudLayers(2);
                            }
                        } else {
                            this.game.clearCraftingSlot();
                        }
                        this.game.matchCraftingRecipe();
                        break;
                    }
                    case 6: {
                        // Rows run from -3 to 4. Moving down never changes the column, because
                        // grid columns 0 to 2 also exist in the inventory rows.
                        if (this.game.inventory.cursorY < 4 && this.game.inventory.cursorX >= 0) {
                            ++this.game.inventory.cursorY;
                        }
                        break;
                    }
                    case 5: {
                        // Inventory rows allow columns up to 8, and the grid rows allow columns up
                        // to 2.
                        if (this.game.inventory.cursorY >= 0) {
                            if (this.game.inventory.cursorX >= 8) break;
                            ++this.game.inventory.cursorX;
                            break;
                        }
                        if (this.game.inventory.cursorX >= 2) break;
                        ++this.game.inventory.cursorX;
                        break;
                    }
                    case 2: {
                        if (this.game.inventory.cursorX < 0) break;
                        --this.game.inventory.cursorX;
                        break;
                    }
                    case 1: {
                        // UP stops at row -3, the top grid row, and clamps the column to 2 on
                        // entering the grid.
                        if (this.game.inventory.cursorY > -3 && this.game.inventory.cursorX >= 0) {
                            --this.game.inventory.cursorY;
                        }
                        if (this.game.inventory.cursorY >= 0 || this.game.inventory.cursorX <= 2) break;
                        this.game.inventory.cursorX = 2;
                    }
                }
                break;
            }
            case 4: {
                switch (gameAction) {
                    case 8: {
                        // Option 0 respawns the player and returns to the world. Option 1 sets
                        // inMenu, which stops paint from drawing, sets commandHandler's
                        // selectedItem to 1 and resets the selection.
                        switch (this.game.tickCount) {
                            case 0: {
                                this.game.respawnPlayer();
                                this.game.screenMode = 0;
                                break;
                            }
                            case 1: {
                                this.game.inMenu = true;
                                this.game.commandHandler.selectedItem = 1;
                                this.game.tickCount = 0;
                            }
                        }
                        break;
                    }
                    // tickCount doubles as the selected option here: DOWN moves to 1, UP moves
                    // back to 0, and neither goes past the two options.
                    case 6: {
                        if (this.game.tickCount > 0) break;
                        ++this.game.tickCount;
                        break;
                    }
                    case 1: {
                        if (this.game.tickCount <= 0) break;
                        --this.game.tickCount;
                    }
                }
                break;
            }
            case 6: {
                switch (gameAction) {
                    case 8: {
                        // matchFurnaceRecipe runs after every FIRE here. Grid rows -2..-1 map to
                        // slot rows 5..6 in column 0 only (UP clamps to it). RIGHT moves only
                        // within the inventory rows.
                        if (this.game.inventory.cursorX >= 0) {
                            if (this.game.inventory.cursorY >= 0) {
                                if (this.game.inventory.srcX == -1 && this.game.inventory.srcY == -1) {
                                    this.game.inventory.srcX = this.game.inventory.cursorX;
                                    this.game.inventory.srcY = this.game.inventory.cursorY;
                                } else {
                                    this.game.inventory.dstX = this.game.inventory.cursorX;
                                    this.game.inventory.dstY = this.game.inventory.cursorY;
                                    this.game.inventory.endDrag();
                                    this.game.refreshHudLayers(1);
                                }
                            } else if (this.game.inventory.cursorY < 0 && this.game.inventory.cursorY >= -2) {
                                if (this.game.inventory.srcX == -1 && this.game.inventory.srcY == -1) {
                                    this.game.inventory.srcX = this.game.inventory.cursorX;
                                    this.game.inventory.srcY = this.game.inventory.cursorY + 7;
                                } else {
                                    this.game.inventory.dstX = this.game.inventory.cursorX;
                                    this.game.inventory.dstY = this.game.inventory.cursorY + 7;
                                    this.game.inventory.endDrag();
                                    this.game.refreshHudLayers(1);
                                }
                            }
                        } else {
                            this.game.clearCraftingSlot();
                        }
                        this.game.matchFurnaceRecipe();
                        break;
                    }
                    case 6: {
                        if (this.game.inventory.cursorY < 4 && this.game.inventory.cursorX >= 0) {
                            ++this.game.inventory.cursorY;
                        }
                        if (this.game.inventory.cursorY < -2 || this.game.inventory.cursorY >= 0 || this.game.inventory.cursorX <= 1) break;
                        this.game.inventory.cursorX = 1;
                        break;
                    }
                    case 2: {
                        if (this.game.inventory.cursorX < 0) break;
                        --this.game.inventory.cursorX;
                        break;
                    }
                    case 5: {
                        if (this.game.inventory.cursorY < 0 || this.game.inventory.cursorX >= 8) break;
                        ++this.game.inventory.cursorX;
                        break;
                    }
                    case 1: {
                        // UP stops at row -2, the upper input cell, and moves only from a column
                        // of 0 or more.
                        if (this.game.inventory.cursorY > -2 && this.game.inventory.cursorX >= 0) {
                            --this.game.inventory.cursorY;
                        }
                        if (this.game.inventory.cursorY >= 0 || this.game.inventory.cursorY < -2 || this.game.inventory.cursorX <= 0) break;
                        this.game.inventory.cursorX = 0;
                    }
                }
            }
        }
        // MIDP raw key codes are the keypad character codes: 42 is '*', 35 is '#', and 48 to 57
        // are the digits '0' to '9'. These cases run after the game-action switch for the same
        // press.
        switch (keyCode) {
            case 42: {
                // '*' in modes 0 and 1 while alive selects the previous hotbar column, wrapping
                // from 0 to 8, and resets break progress because the tool changed. Otherwise, in
                // the creative inventory, it turns back a page.
                if (this.game.player.health > 0 && (this.game.screenMode == 0 || this.game.screenMode == 1)) {
                    if (this.game.hotbarIndex > 0) {
                        --this.game.hotbarIndex;
                    } else {
                        this.game.hotbarIndex = 8;
                    }
                    this.game.breakStage = 0;
                    this.game.breakTicks = 0;
                    break;
                }
                if (this.game.gameMode != 1 || this.game.screenMode != 2) break;
                if (this.game.creativePage > 0) {
                    this.game.creativePage--; //back page
                    this.game.refreshHudLayers(1);
                }
                break;
            }
            case 35: {
                if (this.game.player.health > 0 && (this.game.screenMode == 0 || this.game.screenMode == 1)) {
                    // '#' steps right and wraps from 8 to 0.
                    if (this.game.hotbarIndex < 8) {
                        ++this.game.hotbarIndex;
                    } else {
                        this.game.hotbarIndex = 0;
                    }
                    this.game.breakStage = 0;
                    this.game.breakTicks = 0;
                    break;
                }
                if (this.game.gameMode != 1 || this.game.screenMode != 2) break;
                // The last page is offsetX / 36. With offsetX 160 the pages run 0..4, and
                // page 4 covers ids 145..180, where those above 160 show as not existing.
                if (this.game.creativePage < this.game.constants.offsetX / 36) {
                    this.game.creativePage++; //next page
                    this.game.refreshHudLayers(1);
                }
                break;
            }
            case 48: {
                // '0' closes whatever screen is open, or switches between modes 0 and 1. The
                // cursor returns to the top-left inventory cell only when leaving modes 2 or 3.
                if (this.game.screenMode == 2 || this.game.screenMode == 3) {
                    this.game.inventory.cursorX = 0;
                    this.game.inventory.cursorY = 0;
                }
                if (this.game.screenMode == 3) {
                    // drop what is left in the 3x3 grid at the cursor
                    for (int row = 5; row < 8; ++row) {
                        for (int col = 0; col < 3; ++col) {
                            // Before the grid closes, every item in rows 5 to 7, columns 0 to 2,
                            // is dropped at the target tile. Non-tools become one entity per item
                            // with count -1, and a tool becomes a single entity carrying its
                            // count. The loops end only once removeItem has brought
                            // counts[row][col] to 0. A non-tool cell with count 0 spawns nothing.
                            if (!this.game.isToolItem(this.game.inventory.slots[row][col])) {
                                while (this.game.inventory.counts[row][col] > 0) {
                                    this.game.spawnItemEntity(this.game.inventory.slots[row][col], -1, this.game.targetX, this.game.targetY);
                                    this.game.inventory.removeItem(col, row);
                                }
                            } else {
                                this.game.spawnItemEntity(this.game.inventory.slots[row][col], this.game.inventory.counts[row][col], this.game.targetX, this.game.targetY);
                                while (this.game.inventory.counts[row][col] > 0) {
                                    this.game.inventory.removeItem(col, row);
                                }
                            }
                        }
                    }
                }
                if (this.game.screenMode == 6) {
                    // Mode 6 does the same for its two input cells, rows 5 and 6 of column 0.
                    for (int row = 5; row < 7; ++row) {
                        if (!this.game.isToolItem(this.game.inventory.slots[row][0])) {
                            while (this.game.inventory.counts[row][0] > 0) {
                                this.game.spawnItemEntity(this.game.inventory.slots[row][0], -1, this.game.targetX, this.game.targetY);
                                this.game.inventory.removeItem(0, row);
                            }
                        } else {
                            this.game.spawnItemEntity(this.game.inventory.slots[row][0], this.game.inventory.counts[row][0], this.game.targetX, this.game.targetY);
                            while (this.game.inventory.counts[row][0] > 0) {
                                this.game.inventory.removeItem(0, row);
                            }
                        }
                    }
                }
                // Leaving any non-zero mode needs a living player, so '0' cannot close the death
                // menu, mode 4. The exit restores inventory.originY to 304, against 237 for the
                // open screens, and stops any held action. It also clears both drag cells to -1,
                // so a half-made pick does not carry over.
                if (this.game.screenMode != 0 && this.game.player.health > 0) {
                    this.game.screenMode = 0;
                    this.game.inventory.originY = 304;
                    this.game.breakStage = 0;
                    this.game.breakTicks = 0;
                    this.game.pendingX = 0;
                    this.game.inventory.srcX = -1;
                    this.game.inventory.srcY = -1;
                    this.game.inventory.dstX = -1;
                    this.game.inventory.dstY = -1;
                    this.game.refreshHudLayers(1);
                    break;
                }
                if (this.game.player.health > 0) {
                    this.game.screenMode = 1;
                    // Entering mode 1 puts the target on the player's top tile, clamped into the
                    // map. It also stops walking, so the arrow keys then steer the target instead.
                    this.game.targetX = this.game.player.pixelX / 16;
                    this.game.targetY = this.game.player.pixelY / 16;
                    if (this.game.targetX < 0) {
                        this.game.targetX = 0;
                    }
                    if (this.game.targetX > this.game.mapWidth - 1) {
                        this.game.targetX = this.game.mapWidth - 1;
                    }
                    if (this.game.targetY < 0) {
                        this.game.targetY = 0;
                    }
                    if (this.game.targetY > this.game.mapHeight - 1) {
                        this.game.targetY = this.game.mapHeight - 1;
                    }
                    this.game.isWalking = false;
                }
                break;
            }
            case 49: {
                // '1' toggles the mode 2 inventory. From mode 2 it closes with the same cursor,
                // originY and drag cleanup as '0', but leaves break progress and pendingX alone.
                // From modes 0 or 1 it opens with a fresh recipe match and originY 237, with every
                // held action stopped. It does nothing in other modes or while dead.
                if (this.game.screenMode == 2 && this.game.player.health > 0) {
                    this.game.inventory.cursorX = 0;
                    this.game.inventory.cursorY = 0;
                    this.game.screenMode = 0;
                    this.game.inventory.originY = 304;
                    this.game.inventory.srcX = -1;
                    this.game.inventory.srcY = -1;
                    this.game.inventory.dstX = -1;
                    this.game.inventory.dstY = -1;
                    this.game.refreshHudLayers(1);
                    break;
                }
                if (this.game.player.health > 0 && (this.game.screenMode == 0 || this.game.screenMode == 1)) {
                    this.game.matchCraftingRecipe();
                    this.game.screenMode = 2;
                    this.game.inventory.originY = 237;
                    this.game.breakStage = 0;
                    this.game.breakTicks = 0;
                    this.game.pendingX = 0;
                    this.game.isWalking = false;
                    this.game.clockTicks = 0;
                    this.game.refreshHudLayers(1);
                }
                break;
            }
            case 51: {
                // '3' does one of four things. In mode 2 or 3 with a result waiting, it takes that
                // result, which is handled after this block. Otherwise mode 1 uses the targeted
                // block, mode 0 consumes or fires the held item, and mode 6 with a result takes
                // that result. Every path inside this block ends with a break.
                if (this.game.screenMode != 2 && this.game.screenMode != 3 || this.game.craftResult <= 0) {
                    if (this.game.screenMode == 1 && this.game.player.health > 0) {
                        int id = this.game.foregroundMap[this.game.targetY][this.game.targetX];
                        // The foreground block is used when its blockUseAction is positive or it is
                        // solid; otherwise the background block decides. Value 1 opens mode 3,
                        // value 2 opens mode 5 only after phase 180, and value 3 opens mode 6.
                        int action = this.game.blockUseAction[id] > 0 ? this.game.blockUseAction[id] : 0;
                        if (action == 0 && !this.game.isSolid(id)) {
                            id = this.game.backgroundMap[this.game.targetY][this.game.targetX];
                        }
                        switch (this.game.blockUseAction[id]) {
                            case 1: {
                                this.game.screenMode = 3;
                                this.game.inventory.originY = 237;
                                this.game.breakStage = 0;
                                this.game.breakTicks = 0;
                                this.game.pendingX = 0;
                                this.game.isWalking = false;
                                this.game.clockTicks = 0;
                                this.game.matchCraftingRecipe();
                                this.game.refreshHudLayers(2);
                                break;
                            }
                            case 2: {
                                if (this.game.celestialPhase <= 180) break;
                                // Mode 5, unlike modes 3 and 6, leaves originY alone and does not
                                // refresh the HUD layers.
                                this.game.screenMode = 5;
                                this.game.breakStage = 0;
                                this.game.breakTicks = 0;
                                this.game.pendingX = 0;
                                this.game.isWalking = false;
                                this.game.clockTicks = 0;
                                break;
                            }
                            case 3: {
                                this.game.screenMode = 6;
                                this.game.inventory.originY = 237;
                                this.game.breakStage = 0;
                                this.game.breakTicks = 0;
                                this.game.pendingX = 0;
                                this.game.isWalking = false;
                                this.game.clockTicks = 0;
                                this.game.matchFurnaceRecipe();
                                this.game.refreshHudLayers(2);
                            }
                        }
                        break;
                    } else if (this.game.screenMode == 0) {
                        // In mode 0, '3' acts on the held hotbar item. Ids 103, 104, 120, 118 and
                        // 119 heal 3, 8, 6, 4 and 2, and one is used up only when healPlayer
                        // returns true. Any other id except 90 does nothing.
                        switch (this.game.inventory.slots[0][this.game.hotbarIndex]) {
                            case 103: {
                                if (this.game.healPlayer(3)) {
                                    this.game.inventory.removeItem(this.game.hotbarIndex, 0);
                                }
                                break;
                            }
                            case 104: {
                                if (this.game.healPlayer(8)) {
                                    this.game.inventory.removeItem(this.game.hotbarIndex, 0);
                                }
                                break;
                            }
                            case 120: {
                                if (this.game.healPlayer(6)) {
                                    this.game.inventory.removeItem(this.game.hotbarIndex, 0);
                                }
                                break;
                            }
                            case 118: {
                                if (this.game.healPlayer(4)) {
                                    this.game.inventory.removeItem(this.game.hotbarIndex, 0);
                                }
                                break;
                            }
                            case 119: {
                                if (this.game.healPlayer(2)) {
                                    this.game.inventory.removeItem(this.game.hotbarIndex, 0);
                                }
                                break;
                            }
                            case 90: {
                                // needs item 91 somewhere in the inventory to fire
                                int found = 0;
                                int sx = 0;
                                int sy = 0;
                                // The scan runs row by row over rows 0 to 4 and keeps the first 91
                                // it meets; found stops later matches. With 91 in row 0 column 5
                                // and in row 2 column 3, the row 0 cell is used.
                                for (int row = 0; row < 5; ++row) {
                                    for (int col = 0; col < 9; ++col) {
                                        if (found != 0 || this.game.inventory.slots[row][col] != 91) continue;
                                        found = 1;
                                        sx = col;
                                        sy = row;
                                    }
                                }
                                if (found != 0) {
                                    // The thrown item starts at the player's pixel position and
                                    // takes the player's direction, which later picks its image in
                                    // paint. Only gameMode 0 uses up one 91 and the held 90; other
                                    // modes fire without cost.
                                    this.game.spawnThrownItem(this.game.player.pixelX, this.game.player.pixelY, this.game.player.direction);
                                    if (this.game.gameMode == 0) {
                                        this.game.inventory.removeItem(sx, sy);
                                        this.game.inventory.removeItem(this.game.hotbarIndex, 0);
                                    }
                                }
                            }
                        }
                        break;
                    } else if (this.game.screenMode == 6 && this.game.craftResult > 0) {
                        if (this.game.craftResult > 0) {
                            // One item is taken from each input cell, then one result is added
                            // anywhere in the inventory. If addItem fails, the result is dropped
                            // as a single item at the player's tile.
                            if (this.game.inventory.slots[5][0] > 0) {
                                this.game.inventory.removeItem(0, 5);
                            }
                            if (this.game.inventory.slots[6][0] > 0) {
                                this.game.inventory.removeItem(0, 6);
                            }
                            if (!this.game.inventory.addItem(this.game.craftResult, -1, -1)) {
                                this.game.spawnItemEntity(this.game.craftResult, -1, this.game.player.pixelX / 16, this.game.player.pixelY / 16);
                            }
                            if (this.game.screenMode == 2) {
                                this.game.refreshHudLayers(1);
                            } else if (this.game.screenMode == 3) {
                                this.game.refreshHudLayers(2);
                            }
                        }
                        // matchFurnaceRecipe runs again after the inputs shrink, before any
                        // further press reads craftResult.
                        this.game.matchFurnaceRecipe();
                        break;
                    }
                    break;
                }
                // With a carried result in mode 2 or 3, one item is taken from each of the nine
                // grid cells and then the result is stored. Non-tools go in one at a time, and
                // each failed addItem drops one item at the player's tile. Tools go in as a
                // single stack through placeStack. In the non-tool case craftResultCount is counted down
                // to zero.
                if (this.game.craftResult > 0) {
                    // Each of the nine cells in rows 5 to 7, columns 0 to 2, loses one item if it
                    // holds an id above 0. The mode 2 grid uses only rows 5 and 6, columns 0 and
                    // 1, so there the other cells are skipped when empty.
                    if (this.game.inventory.slots[5][0] > 0) {
                        this.game.inventory.removeItem(0, 5);
                    }
                    if (this.game.inventory.slots[5][1] > 0) {
                        this.game.inventory.removeItem(1, 5);
                    }
                    if (this.game.inventory.slots[5][2] > 0) {
                        this.game.inventory.removeItem(2, 5);
                    }
                    if (this.game.inventory.slots[6][0] > 0) {
                        this.game.inventory.removeItem(0, 6);
                    }
                    if (this.game.inventory.slots[6][1] > 0) {
                        this.game.inventory.removeItem(1, 6);
                    }
                    if (this.game.inventory.slots[6][2] > 0) {
                        this.game.inventory.removeItem(2, 6);
                    }
                    if (this.game.inventory.slots[7][0] > 0) {
                        this.game.inventory.removeItem(0, 7);
                    }
                    if (this.game.inventory.slots[7][1] > 0) {
                        this.game.inventory.removeItem(1, 7);
                    }
                    if (this.game.inventory.slots[7][2] > 0) {
                        this.game.inventory.removeItem(2, 7);
                    }
                    if (!this.game.isToolItem(this.game.craftResult)) {
                        while (this.game.craftResultCount > 0) {
                            --this.game.craftResultCount;
                            if (this.game.inventory.addItem(this.game.craftResult, -1, -1)) continue;
                            this.game.spawnItemEntity(this.game.craftResult, -1, this.game.player.pixelX / 16, this.game.player.pixelY / 16);
                        }
                    } else if (!this.game.inventory.placeStack(this.game.craftResult, this.game.craftResultCount)) {
                        this.game.spawnItemEntity(this.game.craftResult, this.game.craftResultCount, this.game.player.pixelX / 16, this.game.player.pixelY / 16);
                    }
                    if (this.game.screenMode == 2) {
                        this.game.refreshHudLayers(1);
                    } else if (this.game.screenMode == 3) {
                        this.game.refreshHudLayers(2);
                    }
                }
                // The grid is matched again after taking a result, so the next press sees the
                // recipe for what remains.
                this.game.matchCraftingRecipe();
                break;
            }
            case 57: {
                // Column -1, the off-grid cell, has nothing to split.
                if ((this.game.screenMode == 2 || this.game.screenMode == 3 || this.game.screenMode == 6) && this.game.inventory.cursorX >= 0) {
                    // Only inventory rows 0 and up are split in place. Grid rows below 0 use the
                    // picked cell and moveItem instead.
                    if (this.game.inventory.cursorY >= 0) {
                        // Splitting a non-tool stack above 1 removes total / 2 items one by one,
                        // then places total / 2 through addItem at the cursor cell; for 7 both
                        // loops run 3 times. The id and count are read before the loops because
                        // removeItem changes the cell. As in FIRE, row 5 starts at column 4.
                        int col = this.game.inventory.cursorY == 5 ? this.game.inventory.cursorX + 4 : this.game.inventory.cursorX;
                        if (!this.game.isToolItem(this.game.inventory.slots[this.game.inventory.cursorY][col]) && this.game.inventory.counts[this.game.inventory.cursorY][col] > 1) {
                            int id = this.game.inventory.slots[this.game.inventory.cursorY][col];
                            int total = this.game.inventory.counts[this.game.inventory.cursorY][col];
                            int moveA = total / 2;
                            int moveB = total / 2;
                            while (moveA > 0) {
                                --moveA;
                                this.game.inventory.removeItem(col, this.game.inventory.cursorY);
                            }
                            while (moveB > 0) {
                                --moveB;
                                this.game.inventory.addItem(id, col, this.game.inventory.cursorY);
                            }
                        }
                    } else if (this.game.inventory.srcX >= 0 && this.game.inventory.srcY >= 0 && !this.game.isToolItem(this.game.inventory.slots[this.game.inventory.srcY][this.game.inventory.srcX])) {
                        if (this.game.screenMode == 2 && this.game.inventory.cursorY >= -2) {
                            this.game.inventory.moveItem(this.game.inventory.srcX, this.game.inventory.srcY, this.game.inventory.cursorX, this.game.inventory.cursorY + 7);
                        } else if (this.game.screenMode == 3 && this.game.inventory.cursorY >= -3) {
                            this.game.inventory.moveItem(this.game.inventory.srcX, this.game.inventory.srcY, this.game.inventory.cursorX, this.game.inventory.cursorY + 8);
                        }
                        if (this.game.screenMode == 2) {
                            this.game.refreshHudLayers(1);
                        } else if (this.game.screenMode == 3) {
                            this.game.refreshHudLayers(2);
                        }
                    }
                    // This refresh and recipe match run after every '9' on a grid cell in modes 2,
                    // 3 and 6, whatever happened above.
                    this.game.refreshHudLayers(1);
                    this.game.matchCraftingRecipe();
                    break;
                }

                // In mode 0, '9' sets inMenu, which stops paint from drawing, and sets
                // commandHandler's selectedItem to 2.
                if (this.game.screenMode == 0) {
                    this.game.inMenu = true;
                    this.game.commandHandler.selectedItem = 2;
                    break;
                }
                if (this.game.screenMode != 1) break;
                // In mode 1, '9' works on the background layer. An occupied background cell starts
                // the held action pendingX 2, which releasing '9' cancels, and an empty one gets
                // placeItem(1). The argument matches the map just checked: 0 after foregroundMap
                // in the FIRE handler, and 1 after backgroundMap here.
                if (this.game.backgroundMap[this.game.targetY][this.game.targetX] != 0) {
                    this.game.pendingX = 2;
                } else {
                    this.game.placeItem(1);
                }
                break;
            }
            case 55: {
                // '7' cycles the debug level that paint reads: 0, 1, 2, then back to 0.
                ++this.game.scrollOffset;
                if (this.game.scrollOffset < 3) break;
                this.game.scrollOffset = 0;
            }
        }
    }

    /**
     * Ends held actions. Only releasing the key for the faced direction stops isWalking, so
     * letting go of the opposite key leaves it set. isLoading is cleared only by the key that
     * matches selectedItem, and isSwinging is not touched here.
     */
    public final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Releasing LEFT matters only while facing direction 1, and RIGHT only while facing 3,
        // matching what the press set. clockTicks 0 restarts the lower player frame.
        if (gameAction == 2 && this.game.player.direction == 1 || gameAction == 5 && this.game.player.direction == 3) {
            this.game.isWalking = false;
            this.game.clockTicks = 0;
        }
        // The isLoading release applies only in gameMode 1, the only mode whose UP and DOWN
        // presses set it.
        if (this.game.gameMode == 1) {
            if (gameAction == 1 && this.game.selectedItem == 2 || gameAction == 6 && this.game.selectedItem == 4) {
                this.game.isLoading = false;
            }
        }
        // Releasing FIRE cancels the break action and discards its progress, so breaking a block
        // takes FIRE held throughout. A later press starts again from breakStage 0.
        if (gameAction == 8 && this.game.pendingX == 1) {
            this.game.pendingX = 0;
            this.game.breakTicks = 0;
            this.game.breakStage = 0;
        }
        // '9' is checked by raw key code, as it was on press, and cancels only pendingX 2, the
        // background action.
        if (keyCode == 57 && this.game.pendingX == 2) {
            this.game.pendingX = 0;
            this.game.breakTicks = 0;
            this.game.breakStage = 0;
        }
    }
}
