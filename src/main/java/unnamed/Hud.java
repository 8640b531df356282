/*
 * Draws the 30 px status strip at the bottom and the small overlays the role uses: hints, gauges,
 * coloured text and the cast bar, all on GameCanvas.graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The status strip at the bottom, the cast bar, hints and gauges.
 */
public class Hud {
	/** The tile under the touch point, or -1 outside the map. */
	public int pickTile() {
		return MapView.tileAt(GameCanvas.touchX, GameCanvas.touchY);
	}

	public void drawHint(int x, int y, String text, int anchor) {
		Graphics g = GameCanvas.graphics;
		int w = TextMetrics.width(text) + 6;
		g.setColor(0x202040);
		g.fillRect(x - w / 2, y, w, GameCanvas.fontHeight + 2);
		GameCanvas.drawText(text, x, y + 1, 0xFFFFFF, 0, anchor, false);
	}

	/** A vertical gauge, size pixels wide, filled from the bottom at y. */
	public void drawGauge(int x, int y, int size, int value, int max) {
		Graphics g = GameCanvas.graphics;
		int h = GameCanvas.fontHeight;
		g.setColor(0);
		g.drawRect(x, y - h, size, h);
		g.setColor(0xFFC000);
		// The fill height scales by value over max, capped at max; for example, fontHeight 14 and
		// value 7 of 14 fills 7 px.
		int fill = h * Math.min(value, max) / max;
		g.fillRect(x + 1, y - fill + 1, size - 1, fill - 1);
	}

	public void drawColoredText(String text, int x, int y, int anchor, int color) {
		// Outlined only when Palette.outline is 1.
		GameCanvas.drawText(text, x, y, color, 0, anchor, Palette.outline == 1);
	}

	/** Drawn over the role at the point markRole keeps. */
	public void drawCastBar(int progress, int duration) {
		Graphics g = GameCanvas.graphics;
		int x = GameCanvas.roleX - 20;
		int y = GameCanvas.roleY - 62;
		g.setColor(0);
		g.fillRect(x, y, 40, 5);
		g.setColor(0x40A0FF);
		// The inner bar is up to 38 px inside the 40 px frame; progress 1 of 2 fills 19.
		g.fillRect(x + 1, y + 1, 38 * progress / duration, 3);
	}

	/** Avatar, level, hp, mana and the last message. */
	public void draw(Graphics g, GameRole role, String message, int messageColor) {
		// Matches the 30 px that setClipping and isOnScreen keep free.
		int top = GameCanvas.screenHeight - 30;
		g.setColor(0x202020);
		g.fillRect(0, top, GameCanvas.screenWidth, 30);
		if (role.avatarImage != null) {
			Painter.draw(g, role.avatarImage, 3, top + 3, 20);
		}
		GameCanvas.drawText("Lv" + role.level + " HP " + role.hp + "/" + role.maxHp, 30, top + 1, 0xFF6060, 0, 20, false);
		GameCanvas.drawText("MP " + role.mana + "/" + role.magic, 30, top + 15, 0x60A0FF, 0, 20, false);
		if (message != null) {
			// Anchor 33 (HCENTER | BOTTOM) places the message just above the strip, outlined.
			GameCanvas.drawText(message, GameCanvas.screenWidth / 2, top - 2, messageColor, 0, 33, true);
		}
	}
}
