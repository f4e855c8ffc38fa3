/*
 * Adds one randomly placed particle to the menu canvas on each run while it holds fewer than
 * three.
 */
package ixteren;

import java.util.TimerTask;

final class SpawnTask extends TimerTask {

    private final MenuCanvas owner;

    SpawnTask(MenuCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.particles.size() < 3) {
            Rect particle;
            (particle = new Rect(owner)).left = MenuCanvas.getGame(owner).blockTable.random.nextInt(240);
            particle.top = MenuCanvas.getGame(owner).blockTable.random.nextInt(320);
            particle.bottom = MenuCanvas.getGame(owner).blockTable.random.nextInt(5);
            owner.particles.addElement(particle);
        }
    }
}
